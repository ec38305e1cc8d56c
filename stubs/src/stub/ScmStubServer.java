/*
 * STUB: a small working stand-in for the SCM server's REST service, which cannot be had here.
 * It serves the paths that com.ca.endevor.service.EndevorServiceRest calls, on 127.0.0.1, and does
 * the real work on state held in memory, loaded at start from stubs/inventory.json.
 * Start: see README ("Stub server"). Settings: --port (9090), --user (USER1), --password (secret),
 * --inventory (stubs/inventory.json). Base URL: http://127.0.0.1:PORT/EndevorService/api/v2
 */
package stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScmStubServer {

	public static final String BASE = "/EndevorService/api/v2"; //$NON-NLS-1$

	private static final ObjectMapper JSON = new ObjectMapper();

	private final String user;
	private final String password;
	private HttpServer server;

	private final List<Map<String, Object>> configurations;
	private final List<Map<String, Object>> stages;
	private final List<Map<String, Object>> systems;
	private final List<Map<String, Object>> subsystems;
	private final List<Map<String, Object>> types;
	private final List<Map<String, Object>> elements;
	private final Map<String, Map<String, String>> datasets;
	private final Map<String, String> ussFiles;
	private final List<Map<String, Object>> packages;

	/** An answer: HTTP status, content type and body. */
	private static final class Answer {
		final int code;
		final String type;
		final String body;

		Answer(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** Thrown to end a request with an error envelope. */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String rc;

		Failure(int code, String rc, String message) {
			super(message);
			this.code = code;
			this.rc = rc;
		}
	}

	@SuppressWarnings("unchecked")
	public ScmStubServer(File inventory, String user, String password) throws IOException {
		Map<String, Object> inv = JSON.readValue(inventory, Map.class);
		this.user = user;
		this.password = password;
		configurations = (List<Map<String, Object>>) inv.get("configurations");
		stages = (List<Map<String, Object>>) inv.get("stages");
		systems = (List<Map<String, Object>>) inv.get("systems");
		subsystems = (List<Map<String, Object>>) inv.get("subsystems");
		types = (List<Map<String, Object>>) inv.get("types");
		elements = (List<Map<String, Object>>) inv.get("elements");
		datasets = (Map<String, Map<String, String>>) inv.get("datasets");
		ussFiles = (Map<String, String>) inv.get("ussFiles");
		packages = (List<Map<String, Object>>) inv.get("packages");
		for (Map<String, Object> e : elements) {
			e.putIfAbsent("baseVVLL", e.get("vvll"));
			e.putIfAbsent("elmBaseDate", e.get("elmLastLLDate"));
			List<Map<String, Object>> levels = new ArrayList<>();
			levels.add(level(e, (String) e.get("lastActCcid"), (String) e.get("elmLastLLDate")));
			e.put("levels", levels);
			e.put("compLevels", new ArrayList<>());
		}
	}

	/** Starts serving on 127.0.0.1:port (0 picks a free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); //$NON-NLS-1$
		server.createContext("/", this::handle); //$NON-NLS-1$
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> opts = new LinkedHashMap<>();
		opts.put("--port", "9090");
		opts.put("--user", "USER1");
		opts.put("--password", "secret");
		opts.put("--inventory", "stubs/inventory.json");
		for (int i = 0; i + 1 < args.length; i += 2) {
			opts.put(args[i], args[i + 1]);
		}
		ScmStubServer stub = new ScmStubServer(new File(opts.get("--inventory")), opts.get("--user"), opts.get("--password"));
		int port = stub.start(Integer.parseInt(opts.get("--port")));
		System.out.println("SCM stub server on http://127.0.0.1:" + port + BASE + " (user " + opts.get("--user") + ")");
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			synchronized (this) {
				a = route(ex);
			}
		} catch (Failure f) {
			a = new Answer(f.code, "application/json", envelope(f.rc, List.of(f.getMessage()), List.of(), null));
		} catch (RuntimeException e) {
			a = new Answer(500, "application/json", envelope("0012", List.of("Stub error: " + e), List.of(), null));
		}
		byte[] bytes = a.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", a.type + "; charset=UTF-8");
		ex.sendResponseHeaders(a.code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Answer route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (!path.startsWith(BASE)) {
			throw new Failure(404, "0012", "Unknown path " + path);
		}
		List<String> seg = new ArrayList<>();
		for (String s : path.substring(BASE.length()).split("/")) {
			if (!s.isEmpty()) {
				seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
			}
		}
		Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
		String method = ex.getRequestMethod();
		if (seg.isEmpty()) {
			return ok("0000", List.of(), configurations);
		}
		String caller = authenticate(ex);
		Map<String, Object> config = configurations.stream().filter(c -> seg.get(0).equalsIgnoreCase((String) c.get("name")))
				.findFirst().orElseThrow(() -> new Failure(404, "0012", "Configuration " + seg.get(0) + " is not defined"));
		byte[] body = ex.getRequestBody().readAllBytes();
		// A configuration that is down answers, as a server's front end does, with 503 and no body.
		if ("Unavailable".equals(config.get("status"))) {
			return new Answer(503, "text/plain", "");
		}
		String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
		if (seg.size() >= 2 && seg.get(1).equals("packages")) {
			return packages(method, seg, q, body, ex, caller);
		}
		if (seg.size() == 2 && seg.get(1).equals("scl") && method.equals("POST")) {
			Map<String, String[]> parts = multipart(ex, body);
			List<String> msgs = runScl(part(parts, "sclString"), caller, false);
			return ok("0000", msgs, List.of());
		}
		if (seg.size() < 5 || !seg.get(1).equals("env") || !seg.get(3).equals("stgnum")) {
			throw new Failure(404, "0012", "Unknown path " + path);
		}
		String env = seg.get(2), stg = seg.get(4);
		if (seg.size() == 5) {
			return ok("0000", List.of(), filter(stages, Map.of("envName", env, "stgNum", stg)));
		}
		if (!seg.get(5).equals("sys")) {
			throw new Failure(404, "0012", "Unknown path " + path);
		}
		if (seg.size() <= 7) {
			return ok("0000", List.of(), systemRows(env, stg, seg.size() == 7 ? seg.get(6) : "*"));
		}
		String sys = seg.get(6);
		if (seg.get(7).equals("type")) {
			String type = seg.size() > 8 ? seg.get(8) : "*";
			List<Map<String, Object>> rows = typeRows(env, stg, sys, type);
			if (seg.size() > 9 && seg.get(9).equals("pgrp")) {
				List<Map<String, Object>> groups = new ArrayList<>();
				for (Map<String, Object> t : rows) {
					for (Object g : (List<?>) t.get("procGroups")) {
						if (seg.size() == 10 || match(seg.get(10), (String) g)) {
							groups.add(row("envName", t.get("envName"), "stgNum", t.get("stgNum"), "sysName", t.get("sysName"),
									"typeName", t.get("typeName"), "procGroupName", g, "description", "Processor group " + g));
						}
					}
				}
				return ok("0000", List.of(), groups);
			}
			return ok("0000", List.of(), rows);
		}
		if (!seg.get(7).equals("subsys")) {
			throw new Failure(404, "0012", "Unknown path " + path);
		}
		if (seg.size() <= 9) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> sysRow : systemRows(env, stg, sys)) {
				for (Map<String, Object> s : subsystems) {
					if (s.get("envName").equals(sysRow.get("envName")) && s.get("sysName").equals(sysRow.get("sysName"))
							&& (seg.size() == 8 || match(seg.get(8), (String) s.get("sbsName")))) {
						Map<String, Object> r = new LinkedHashMap<>(s);
						r.put("stgNum", sysRow.get("stgNum"));
						rows.add(r);
					}
				}
			}
			return ok("0000", List.of(), rows);
		}
		if (seg.size() < 12 || !seg.get(9).equals("type") || !seg.get(11).equals("ele")) {
			throw new Failure(404, "0012", "Unknown path " + path);
		}
		String[] loc = { env, stg, sys, seg.get(8), seg.get(10) };
		String ele = seg.size() > 12 ? seg.get(12) : "*";
		switch (method) {
		case "GET":
			if (seg.size() > 12 && one(q, "print") != null) {
				return new Answer(200, "text/plain", printComponents(find(loc, ele)));
			}
			if (seg.size() > 12 && (accept.contains("octet-stream") || one(q, "toDSN") != null || one(q, "toPath") != null)) {
				return retrieve(loc, ele, q, caller);
			}
			return listElements(loc, ele, q);
		case "POST":
		case "PUT":
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				return addOrUpdate(loc, ele, multipart(ex, body), method.equals("POST"), caller);
			}
			return action(loc, ele, JSON.readValue(body, Map.class), caller);
		case "DELETE":
			Map<String, Object> e = find(loc, ele);
			checkSignout(e, caller, "yes".equalsIgnoreCase(one(q, "oveSign")));
			elements.remove(e);
			return ok("0000", List.of("Element " + ele + " deleted"), List.of());
		default:
			throw new Failure(405, "0012", "Method " + method + " is not supported here");
		}
	}

	private String authenticate(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			// Only the single user and password given at start are accepted, compared against
			// those fixed values. The SCM service itself checks the user against the host system's
			// security instead.
			if (up.length == 2 && up[0].equalsIgnoreCase(user) && up[1].equals(password)) {
				return user.toUpperCase();
			}
		}
		throw new Failure(401, "0020", "Invalid credentials: the user name or password is not valid");
	}

	// ---------------------------------------------------------------- inventory

	private List<Map<String, Object>> systemRows(String env, String stg, String sys) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> st : filter(stages, Map.of("envName", env, "stgNum", stg))) {
			for (Map<String, Object> s : systems) {
				if (s.get("envName").equals(st.get("envName")) && match(sys, (String) s.get("sysName"))) {
					Map<String, Object> r = new LinkedHashMap<>(s);
					r.put("stgNum", st.get("stgNum"));
					r.put("stgId", st.get("stgId"));
					rows.add(r);
				}
			}
		}
		return rows;
	}

	private List<Map<String, Object>> typeRows(String env, String stg, String sys, String type) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : systemRows(env, stg, sys)) {
			for (Map<String, Object> t : types) {
				if (match((String) t.get("envName"), (String) s.get("envName")) && t.get("sysName").equals(s.get("sysName"))
						&& match(type, (String) t.get("typeName"))) {
					Map<String, Object> r = new LinkedHashMap<>(t);
					r.put("envName", s.get("envName"));
					r.put("stgNum", s.get("stgNum"));
					r.put("stgId", s.get("stgId"));
					rows.add(r);
				}
			}
		}
		return rows;
	}

	private Map<String, Object> stage(String env, String stgNum) {
		for (Map<String, Object> s : stages) {
			if (s.get("envName").equals(env) && s.get("stgNum").equals(stgNum)) {
				return s;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- elements

	private List<Map<String, Object>> matching(String[] loc, String ele, boolean search, boolean all) {
		List<Map<String, Object>> found = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Map<String, Object> st : filter(stages, Map.of("envName", loc[0], "stgNum", loc[1]))) {
			Map<String, Object> s = st;
			while (s != null) {
				for (Map<String, Object> e : elements) {
					if (e.get("envName").equals(s.get("envName")) && e.get("stgNum").equals(s.get("stgNum"))
							&& match(loc[2], (String) e.get("sysName")) && match(loc[3], (String) e.get("sbsName"))
							&& match(loc[4], (String) e.get("typeName")) && match(ele, (String) e.get("elmName"))) {
						String key = e.get("sysName") + "/" + e.get("sbsName") + "/" + e.get("typeName") + "/" + e.get("elmName");
						if ((all || !seen.contains(key)) && !found.contains(e)) {
							seen.add(key);
							found.add(e);
						}
					}
				}
				s = search ? stage((String) s.get("nextEnv"), (String) s.get("nextStgNum")) : null;
			}
		}
		return found;
	}

	private Map<String, Object> find(String[] loc, String ele) {
		List<Map<String, Object>> found = matching(loc, ele, false, false);
		if (found.isEmpty()) {
			throw new Failure(404, "0008", "Element " + ele + " not found at " + String.join("/", loc));
		}
		return found.get(0);
	}

	@SuppressWarnings("unchecked")
	private Answer listElements(String[] loc, String ele, Map<String, List<String>> q) {
		String data = one(q, "data") == null ? "BAS" : one(q, "data").toUpperCase();
		List<Map<String, Object>> found = matching(loc, ele, "SEA".equalsIgnoreCase(one(q, "search")), "ALL".equalsIgnoreCase(one(q, "return")));
		String ccid = one(q, "ccid");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> e : found) {
			if (ccid != null && !ccid.isEmpty() && !ccid.equalsIgnoreCase((String) e.get("lastActCcid"))) {
				continue;
			}
			if (data.equals("ELE") || data.equals("COMP")) {
				for (Object l : (List<?>) e.get(data.equals("ELE") ? "levels" : "compLevels")) {
					rows.add(new LinkedHashMap<>((Map<String, Object>) l));
				}
			} else {
				rows.add(elementRow(e));
			}
		}
		return ok(rows.isEmpty() ? "0004" : "0000", rows.isEmpty() ? List.of("No matching elements found") : List.of(), rows);
	}

	private Map<String, Object> elementRow(Map<String, Object> e) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : List.of("envName", "stgNum", "sysName", "sbsName", "typeName", "elmName", "baseVVLL", "elmLastLLDate",
				"elmBaseDate", "lastActCcid", "signoutId", "generateDate", "endevorRC", "procRC", "procGrpName")) {
			r.put(k, e.get(k));
		}
		r.put("stgId", stage((String) e.get("envName"), (String) e.get("stgNum")).get("stgId"));
		r.put("fullElmName", e.get("elmName"));
		r.put("elmVVLL", e.get("vvll"));
		r.put("cmpntVVLL", e.get("vvll"));
		List<Map<String, Object>> type = typeRows((String) e.get("envName"), (String) e.get("stgNum"), (String) e.get("sysName"),
				(String) e.get("typeName"));
		r.put("fileExt", type.isEmpty() ? "" : type.get(0).get("fileExt"));
		return r;
	}

	private Map<String, Object> level(Map<String, Object> e, String ccid, String date) {
		return row("envName", e.get("envName"), "stgNum", e.get("stgNum"), "sysName", e.get("sysName"), "sbsName", e.get("sbsName"),
				"typeName", e.get("typeName"), "fullElmName", e.get("elmName"), "chgVVLL", e.get("vvll"), "chgDate", date,
				"chgUser", e.getOrDefault("lastUser", "USER1"), "chgCcid", ccid, "cmpntVVLL", e.get("vvll"),
				"signoutId", e.get("signoutId"));
	}

	private void checkSignout(Map<String, Object> e, String caller, boolean override) {
		String so = (String) e.get("signoutId");
		if (so != null && !so.isEmpty() && !so.equalsIgnoreCase(caller) && !override) {
			throw new Failure(409, "0008", "Element " + e.get("elmName") + " is signed out to " + so);
		}
	}

	private Answer retrieve(String[] loc, String ele, Map<String, List<String>> q, String caller) {
		List<Map<String, Object>> found = matching(loc, ele, "SEA".equalsIgnoreCase(one(q, "search")), false);
		if (found.isEmpty()) {
			throw new Failure(404, "0008", "Element " + ele + " not found at " + String.join("/", loc));
		}
		Map<String, Object> e = found.get(0);
		if (!"yes".equalsIgnoreCase(one(q, "noSignout"))) {
			checkSignout(e, caller, "yes".equalsIgnoreCase(one(q, "oveSign")));
			e.put("signoutId", caller);
		}
		String text = (String) e.get("text");
		if (one(q, "toDSN") != null) {
			Map<String, String> ds = datasets.get(one(q, "toDSN").toUpperCase());
			if (ds == null) {
				throw new Failure(404, "0008", "Data set " + one(q, "toDSN") + " not found");
			}
			String member = one(q, "toMember") == null ? ele : one(q, "toMember");
			if (ds.containsKey(member.toUpperCase()) && "no".equalsIgnoreCase(one(q, "replace"))) {
				throw new Failure(409, "0008", "Member " + member + " exists in " + one(q, "toDSN"));
			}
			ds.put(member.toUpperCase(), text);
			return ok("0000", List.of("Element " + ele + " retrieved to " + one(q, "toDSN") + "(" + member.toUpperCase() + ")"), List.of());
		}
		if (one(q, "toPath") != null) {
			String file = one(q, "toPath") + "/" + (one(q, "toFileName") == null ? ele.toLowerCase() : one(q, "toFileName"));
			ussFiles.put(file, text);
			return ok("0000", List.of("Element " + ele + " retrieved to " + file), List.of());
		}
		return new Answer(200, "application/octet-stream", text);
	}

	private String printComponents(Map<String, Object> e) {
		StringBuilder sb = new StringBuilder("COMPONENT LIST OF ELEMENT " + e.get("elmName") + " VVLL " + e.get("vvll") + "\n\n");
		for (String kind : List.of("inputs", "outputs")) {
			sb.append(kind.equals("inputs") ? "INPUT COMPONENTS\n" : "OUTPUT COMPONENTS\n");
			Object list = e.get(kind);
			if (list != null) {
				for (Object c : (List<?>) list) {
					List<?> comp = (List<?>) c;
					sb.append("  ").append(comp.get(0)).append(' ').append(comp.get(1)).append(' ').append(e.get("envName"))
							.append(' ').append(e.get("stgNum")).append(' ').append(e.get("sysName")).append(' ')
							.append(e.get("sbsName")).append(' ').append(e.get("vvll")).append('\n');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private Answer addOrUpdate(String[] loc, String ele, Map<String, String[]> parts, boolean add, String caller) {
		String text = part(parts, "fromFile");
		if (text == null && part(parts, "fromDSN") != null) {
			Map<String, String> ds = datasets.get(part(parts, "fromDSN").toUpperCase());
			text = ds == null ? null : ds.get(String.valueOf(part(parts, "fromMember")).toUpperCase());
		} else if (text == null && part(parts, "fromPath") != null) {
			text = ussFiles.get(part(parts, "fromPath") + "/" + part(parts, "fromFileName"));
		}
		if (text == null) {
			throw new Failure(400, "0012", "No source given for element " + ele);
		}
		if (typeRows(loc[0], loc[1], loc[2], loc[4]).isEmpty()) {
			throw new Failure(404, "0012", "Type " + loc[4] + " is not defined at " + loc[0] + "/" + loc[1] + "/" + loc[2]);
		}
		List<Map<String, Object>> here = matching(loc, ele, false, false);
		if (add && !here.isEmpty()) {
			throw new Failure(409, "0008", "Element " + ele + " already exists; use update");
		}
		Map<String, Object> e;
		String date = now();
		if (here.isEmpty()) {
			// A new element at this stage: its base is the level found up the map, if any.
			List<Map<String, Object>> up = matching(loc, ele, true, false);
			e = new LinkedHashMap<>();
			e.put("envName", loc[0]);
			e.put("stgNum", loc[1]);
			e.put("sysName", loc[2]);
			e.put("sbsName", loc[3]);
			e.put("typeName", loc[4]);
			e.put("elmName", ele.toUpperCase());
			e.put("vvll", up.isEmpty() ? "0100" : up.get(0).get("vvll"));
			e.put("baseVVLL", up.isEmpty() ? "0100" : up.get(0).get("vvll"));
			e.put("elmBaseDate", up.isEmpty() ? date : up.get(0).get("elmLastLLDate"));
			e.put("generateDate", "");
			e.put("endevorRC", "");
			e.put("procRC", "");
			e.put("levels", new ArrayList<>());
			e.put("compLevels", new ArrayList<>());
			elements.add(e);
			if (!up.isEmpty()) {
				e.put("vvll", nextLevel((String) e.get("vvll")));
			}
		} else {
			e = here.get(0);
			checkSignout(e, caller, "yes".equalsIgnoreCase(part(parts, "oveSign")));
			e.put("vvll", nextLevel((String) e.get("vvll")));
		}
		e.put("text", text);
		e.put("signoutId", caller);
		e.put("elmLastLLDate", date);
		e.put("lastActCcid", part(parts, "ccid") == null ? "" : part(parts, "ccid"));
		e.put("lastUser", caller);
		if (part(parts, "procGroup") != null) {
			e.put("procGrpName", part(parts, "procGroup"));
		}
		@SuppressWarnings("unchecked")
		List<Object> levels = (List<Object>) e.get("levels");
		levels.add(level(e, (String) e.get("lastActCcid"), date));
		if ("yes".equalsIgnoreCase(part(parts, "generate"))) {
			generate(e, date);
		}
		boolean sync = "yes".equalsIgnoreCase(part(parts, "sync"));
		Map<String, Object> reports = row("C1MSGS1", "ELEMENT " + e.get("elmName") + " VVLL " + e.get("vvll") + "\nSYNC IN PLACE: "
				+ (sync ? "Y" : "N") + "\nSYNC FEATURE: N\n");
		return new Answer(200, "application/json", envelope("0000", List.of("Element " + e.get("elmName") + " "
				+ (here.isEmpty() ? "added" : "updated") + " at level " + e.get("vvll")), List.of(), reports));
	}

	private static String nextLevel(String vvll) {
		int vv = Integer.parseInt(vvll.substring(0, 2)), ll = Integer.parseInt(vvll.substring(2)) + 1;
		return String.format("%02d%02d", vv, ll);
	}

	@SuppressWarnings("unchecked")
	private void generate(Map<String, Object> e, String date) {
		e.put("generateDate", date);
		e.put("endevorRC", "0000");
		e.put("procRC", "0000");
		((List<Object>) e.get("compLevels")).add(row("envName", e.get("envName"), "stgNum", e.get("stgNum"), "sysName",
				e.get("sysName"), "sbsName", e.get("sbsName"), "typeName", e.get("typeName"), "fullElmName", e.get("elmName"),
				"chgVVLL", e.get("vvll"), "chgDate", date, "chgUser", e.get("lastUser"), "cmpntVVLL", e.get("vvll"),
				"signoutId", e.get("signoutId")));
	}

	private Answer action(String[] loc, String ele, Map<?, ?> body, String caller) {
		Map<String, Object> e = find(loc, ele);
		String action = String.valueOf(body.get("action"));
		boolean override = Boolean.TRUE.equals(body.get("overrideSignout"));
		switch (action) {
		case "generate":
			checkSignout(e, caller, override);
			generate(e, now());
			return ok("0000", List.of("Element " + ele + " generated"), List.of());
		case "signin":
			checkSignout(e, caller, override);
			Object to = body.get("signoutTo");
			e.put("signoutId", to == null ? "" : to.toString().toUpperCase());
			return ok("0000", List.of("Element " + ele + " signed in"), List.of());
		case "move":
			checkSignout(e, caller, override);
			return ok("0000", List.of(move(e, body, caller)), List.of());
		default:
			throw new Failure(400, "0012", "Unknown action " + action);
		}
	}

	@SuppressWarnings("unchecked")
	private String move(Map<String, Object> e, Map<?, ?> opts, String caller) {
		Map<String, Object> st = stage((String) e.get("envName"), (String) e.get("stgNum"));
		Map<String, Object> next = st == null ? null : stage((String) st.get("nextEnv"), (String) st.get("nextStgNum"));
		if (next == null) {
			throw new Failure(409, "0008", "Element " + e.get("elmName") + " is at the last stage of the map");
		}
		String[] to = { (String) next.get("envName"), (String) next.get("stgNum"), (String) e.get("sysName"),
				(String) e.get("sbsName"), (String) e.get("typeName") };
		if (systemRows(to[0], to[1], to[2]).isEmpty()) {
			throw new Failure(409, "0008", "System " + to[2] + " is not defined at " + to[0] + "/" + to[1]);
		}
		List<Map<String, Object>> there = matching(to, (String) e.get("elmName"), false, false);
		elements.removeAll(there);
		Map<String, Object> copy = new LinkedHashMap<>(e);
		copy.put("envName", to[0]);
		copy.put("stgNum", to[1]);
		copy.put("levels", new ArrayList<>((List<Object>) e.get("levels")));
		copy.put("compLevels", new ArrayList<>((List<Object>) e.get("compLevels")));
		copy.put("baseVVLL", e.get("vvll"));
		copy.put("elmBaseDate", e.get("elmLastLLDate"));
		Object signoutTo = opts.get("signoutTo");
		if (!Boolean.TRUE.equals(opts.get("retainSignout"))) {
			copy.put("signoutId", signoutTo == null ? "" : signoutTo.toString().toUpperCase());
		}
		if (opts.get("ccid") != null) {
			copy.put("lastActCcid", opts.get("ccid"));
		}
		elements.add(copy);
		if (!Boolean.TRUE.equals(opts.get("bypassElementDelete"))) {
			elements.remove(e);
		}
		return "Element " + e.get("elmName") + " moved to " + to[0] + "/" + to[1];
	}

	// ---------------------------------------------------------------- packages and SCL

	private Map<String, Object> pkg(String name) {
		for (Map<String, Object> p : packages) {
			if (name.equalsIgnoreCase((String) p.get("pkgId"))) {
				return p;
			}
		}
		throw new Failure(404, "0008", "Package " + name + " not found");
	}

	@SuppressWarnings("unchecked")
	private Answer packages(String method, List<String> seg, Map<String, List<String>> q, byte[] body, HttpExchange ex,
			String caller) throws IOException {
		if (seg.size() == 2 && method.equals("GET")) {
			List<String> statuses = new ArrayList<>();
			for (String s : q.getOrDefault("status", List.of())) {
				statuses.addAll(Arrays.asList(s.toUpperCase().split(",")));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> p : packages) {
				String approver = one(q, "approver");
				if ((statuses.isEmpty() || statuses.contains(p.get("status")))
						&& (one(q, "package") == null || match(one(q, "package"), (String) p.get("pkgId")))
						&& (one(q, "type") == null || one(q, "type").equalsIgnoreCase((String) p.get("pkgType")))
						&& (approver == null || ("INAPPROVAL".equals(p.get("status"))
								&& ((List<String>) p.get("approvers")).stream().anyMatch(approver::equalsIgnoreCase)))) {
					Map<String, Object> r = new LinkedHashMap<>(p);
					r.remove("scl");
					r.remove("notes");
					rows.add(r);
				}
			}
			return ok("0000", List.of(), rows);
		}
		if (seg.size() == 3 && method.equals("POST")) {
			Map<String, String[]> parts = multipart(ex, body);
			define(seg.get(2), part(parts, "description"), part(parts, "type"), part(parts, "fromFile"), caller);
			if ("yes".equalsIgnoreCase(part(parts, "cast"))) {
				pkg(seg.get(2)).put("status", "INAPPROVAL");
			}
			return ok("0000", List.of("Package " + seg.get(2).toUpperCase() + " defined"), List.of());
		}
		if (seg.size() != 4) {
			throw new Failure(404, "0012", "Unknown package path");
		}
		Map<String, Object> p = pkg(seg.get(2));
		String action = seg.get(3).toUpperCase();
		if (method.equals("GET") && action.equals("SCL")) {
			return new Answer(200, "text/plain", (String) p.get("scl"));
		}
		String status = (String) p.get("status");
		String to;
		switch (action) {
		case "CAST": to = need(p, "INEDIT", "INAPPROVAL"); break;
		case "APPROVE":
			need(p, "INAPPROVAL", null);
			((List<String>) p.get("notes")).addAll(q.getOrDefault("notes", List.of()));
			((List<String>) p.get("approvers")).removeIf(caller::equalsIgnoreCase);
			to = "APPROVED";
			break;
		case "DENY":
			need(p, "INAPPROVAL", null);
			((List<String>) p.get("notes")).addAll(q.getOrDefault("notes", List.of()));
			to = "DENIED";
			break;
		case "EXECUTE":
			to = need(p, "APPROVED", "EXECUTED");
			runScl((String) p.get("scl"), caller, true);
			break;
		case "COMMIT": to = need(p, "EXECUTED", "COMMITTED"); break;
		case "RESET":
			if (status.equals("COMMITTED")) {
				throw new Failure(409, "0008", "Package " + p.get("pkgId") + " is COMMITTED and cannot be reset");
			}
			to = "INEDIT";
			break;
		case "SHIP":
			need(p, "EXECUTED", null);
			p.put("shipment", one(q, "destination") + "/" + one(q, "option") + "/" + one(q, "prefix"));
			return ok("0000", List.of("Package " + p.get("pkgId") + " shipped to " + one(q, "destination")), List.of());
		default:
			throw new Failure(400, "0012", "Unknown package action " + action);
		}
		p.put("status", to);
		p.put("updateDate", now());
		return ok("0000", List.of("Package " + p.get("pkgId") + " is now " + to), List.of());
	}

	private static String need(Map<String, Object> p, String status, String to) {
		if (!status.equals(p.get("status"))) {
			throw new Failure(409, "0008", "Package " + p.get("pkgId") + " is " + p.get("status") + ", not " + status);
		}
		return to;
	}

	private void define(String name, String description, String type, String scl, String caller) {
		for (Map<String, Object> p : packages) {
			if (name.equalsIgnoreCase((String) p.get("pkgId"))) {
				throw new Failure(409, "0008", "Package " + name.toUpperCase() + " already exists");
			}
		}
		packages.add(row("pkgId", name.toUpperCase(), "description", description == null ? "" : description, "pkgType",
				type == null ? "S" : type, "stgId", "", "status", "INEDIT", "promotion", "N", "enterprise", "X", "createUser",
				caller, "createDate", now(), "approvers", new ArrayList<>(List.of(caller)), "notes", new ArrayList<>(),
				"scl", scl == null ? "" : scl));
	}

	/**
	 * Only GENERATE, DELETE and MOVE ELEMENT statements in exactly this abbreviated FROM ENV ...
	 * STA NUM form are recognised, and any other statement in the text is skipped. SCL for the SCM
	 * service also accepts the full keywords, such as ENVIRONMENT, and many other actions.
	 */
	private static final Pattern STATEMENT = Pattern.compile(
			"(GENERATE|DELETE|MOVE) ELEMENT '([^']+)'\\s+FROM ENV (\\S+) SYS (\\S+) SUB (\\S+) TYP (\\S+) STA NUM (\\S+)(.*?)\\s\\.",
			Pattern.DOTALL);
	private static final Pattern DEFINE = Pattern.compile(
			"DEFINE PACKAGE '([^']+)'(.*?)(?:DESCRIPTION|DES) '([^']*)'(.*?)\\s\\.(?=\\s|$)", Pattern.DOTALL);

	/**
	 * Runs the element and package statements of an SCL text; returns a message per statement. An
	 * approved package's SCL runs whoever has the elements signed out.
	 */
	private List<String> runScl(String scl, String caller, boolean approved) {
		List<String> msgs = new ArrayList<>();
		if (scl == null) {
			throw new Failure(400, "0012", "No SCL given");
		}
		Matcher d = DEFINE.matcher(scl);
		while (d.find()) {
			define(d.group(1), d.group(3), d.group(2).contains("EMERGENCY") ? "E" : "S", d.group(4).replaceFirst("(?s)^.*?IMPORT SCL FROM\\s*", ""), caller);
			msgs.add("Package " + d.group(1).toUpperCase() + " defined");
		}
		Matcher m = STATEMENT.matcher(scl);
		while (m.find()) {
			String[] loc = { m.group(3), m.group(7), m.group(4), m.group(5), m.group(6) };
			Map<String, Object> e = find(loc, m.group(2));
			String opts = m.group(8);
			boolean override = approved || opts.contains("OVE SIGNO");
			Map<String, Object> o = row("overrideSignout", override, "bypassElementDelete",
					opts.contains("BYP ELE DEL"), "retainSignout", opts.contains("RETA SIGNO"));
			switch (m.group(1)) {
			case "GENERATE":
				checkSignout(e, caller, override);
				generate(e, now());
				msgs.add("Element " + m.group(2) + " generated");
				break;
			case "DELETE":
				checkSignout(e, caller, override);
				elements.remove(e);
				msgs.add("Element " + m.group(2) + " deleted");
				break;
			default:
				msgs.add(move(e, o, caller));
			}
		}
		if (msgs.isEmpty()) {
			throw new Failure(400, "0012", "No SCL statement recognised");
		}
		return msgs;
	}

	// ---------------------------------------------------------------- helpers

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static boolean match(String pattern, String value) {
		if (pattern == null || value == null) {
			return pattern == null;
		}
		String regex = ("\\Q" + pattern.toUpperCase() + "\\E").replace("*", "\\E.*\\Q").replace("%", "\\E.\\Q");
		return value.toUpperCase().matches(regex);
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Map<String, String> patterns) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (patterns.entrySet().stream().allMatch(p -> match(p.getValue(), String.valueOf(r.get(p.getKey()))))) {
				out.add(r);
			}
		}
		return out;
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static String one(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	private static String part(Map<String, String[]> parts, String name) {
		String[] p = parts.get(name);
		return p == null ? null : p[0];
	}

	/** Parses a multipart/form-data body into name → {content, filename}. */
	private static Map<String, String[]> multipart(HttpExchange ex, byte[] body) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			throw new Failure(400, "0012", "Multipart body expected");
		}
		Map<String, String[]> parts = new LinkedHashMap<>();
		String text = new String(body, StandardCharsets.UTF_8);
		for (String chunk : text.split("--" + Pattern.quote(b.group(1)))) {
			int split = chunk.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = chunk.substring(0, split);
			String content = chunk.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(headers);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				parts.put(n.group(1), new String[] { content, f.find() ? f.group(1) : null });
			}
		}
		return parts;
	}

	private static Answer ok(String rc, List<String> messages, List<Map<String, Object>> data) {
		return new Answer(200, "application/json", envelope(rc, messages, data, null));
	}

	private static String envelope(String rc, List<String> messages, List<? extends Map<String, Object>> data,
			Map<String, Object> reports) {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("returnCode", rc);
		env.put("reasonCode", "0000");
		env.put("reports", reports == null ? Map.of() : reports);
		env.put("messages", messages);
		env.put("data", data);
		try {
			return JSON.writeValueAsString(env);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

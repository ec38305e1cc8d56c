/*
 * Builds typed handles on the SCM server's REST paths and sends requests through them. A caller
 * makes a Jersey client with newClient, registers authentication on it, then constructs a resource
 * from a base target; each resource keeps that client and an immutable target, and its methods
 * derive child targets with path and query before calling Resource.request. That call swaps in the
 * bundle's class loader, sends, buffers the body and turns a non-2xx status into a
 * WebApplicationException. Resources made from one another share one client, so closing it through
 * any of them ends them all.
 */
package com.ca.endevor.service;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * REST client of the SCM server. Each nested resource class is named after its path below the base
 * URL ({ds} = the connection's configuration, {@code *} allowed as a wildcard in location segments):
 * <pre>
 * /                                                      configurations (no authentication)
 * /{ds}/env/{env}/stgnum/{stg}                           stages
 * /{ds}/env/{env}/stgnum/{stg}/sys[/{sys}]               systems
 * /{ds}/env/{env}/stgnum/{stg}/sys/{sys}/subsys[/{sbs}]  subsystems
 * /{ds}/env/{env}/stgnum/{stg}/sys/{sys}/type[/{type}[/pgrp]]  types (?path,search,return), processor groups
 * /{ds}/env/{env}/stgnum/{stg}/sys/{sys}/subsys/{sbs}/type/{type}/ele[/{ele}]
 *     GET json: list (?data=BAS|ALL|ELE|COMP,path,search,return,ccid); GET octet-stream: retrieve
 *     (?search,noSignout,oveSign,ccid,comment; to a data set or USS file: toDSN,toMember|toPath,toFileName, replace);
 *     GET text ?print=COMPONENTS: component listing; POST multipart: add; PUT multipart: update;
 *     PUT json {"action":"generate"|"move"|"signin",...}; DELETE ?oveSign,ccid,comment,onlyComponents
 * /{ds}/packages?status,type,enterprise,promotion,absolute,approver,package   package list
 * /{ds}/packages/{pkg}  POST multipart: define;  /{ds}/packages/{pkg}/SCL  GET text
 * /{ds}/packages/{pkg}/{Cast|Approve|Deny|Execute|Commit|Reset|Ship}  PUT (?notes repeated; Ship ?destination,option,prefix)
 * /{ds}/scl  POST multipart: submit SCL
 * </pre>
 * Every JSON answer is the envelope {"returnCode","reasonCode","reports","messages","data"}. Each call
 * returns the body read as the class asked for (null without a body) and throws
 * WebApplicationException, carrying the buffered error response, on an error status. HTTP basic
 * authentication with the connection's user and password.
 */
public class EndevorServiceRest {

	private static final String JSON = MediaType.APPLICATION_JSON;
	/**
	 * One mapper is shared by every putJson call; a configured Jackson ObjectMapper may be used
	 * from many threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private EndevorServiceRest() {
	}

	/**
	 * Creates a Jersey client for multipart (the caller registers the authentication).
	 */
	public static Client newClient() {
		// MultiPartFeature lets FormDataMultiPart bodies be written; connecting gives up after
		// 30000 ms, that is 30 seconds. The build runs under the bundle's class loader so Jersey
		// finds its providers.
		return withBundleLoader(() -> new JerseyClientBuilder().register(MultiPartFeature.class)
				.property(ClientProperties.CONNECT_TIMEOUT, 30000).build());
	}

	/** Jersey finds its providers through the context class loader: use this bundle's one. */
	private static <T> T withBundleLoader(java.util.function.Supplier<T> call) {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The previous loader is saved first and put back in the finally block, so the thread
		// keeps its own loader even when the call throws.
		thread.setContextClassLoader(EndevorServiceRest.class.getClassLoader());
		try {
			return call.get();
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	/** Appends path segments, each encoded as one segment. */
	static WebTarget path(WebTarget target, String... segments) {
		for (String segment : segments) {
			// resolveTemplate percent-encodes the value, slashes included, so a name containing
			// "/" stays one segment; WebTarget is immutable, hence the reassignment. For example,
			// path(base, "DS", "packages") ends in /DS/packages. A null segment makes
			// resolveTemplate throw.
			target = target.path("{s}").resolveTemplate("s", segment); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return target;
	}

	/** Adds a query parameter unless its value is null. */
	static WebTarget query(WebTarget target, String name, Object value) {
		// queryParam returns a new target; a null value returns the target unchanged, which lets
		// every optional parameter of the callers be passed as null.
		return value == null ? target : target.queryParam(name, value);
	}

	/**
	 * A path of the service: the client and the target it was built on.
	 */
	public abstract static class Resource {
		/**
		 * Shared with every resource derived from this one through the child methods, so one close
		 * ends them all.
		 */
		protected final Client client;
		/**
		 * Fixed at construction; child resources get new targets built from it.
		 */
		protected final WebTarget target;

		protected Resource(Client client, WebTarget target) {
			this.client = client;
			this.target = target;
		}

		/** Closes the Jersey client, which every sub-resource of this one shares. */
		public void closeClient() {
			client.close();
		}

		/**
		 * Sends a request and reads the (buffered) body as the given class.
		 * @throws WebApplicationException with the response on an error status
		 */
		protected <T> T request(WebTarget t, String accept, String method, Entity<?> entity, Class<T> type,
				IProgressMonitor monitor) {
			if (monitor != null) {
				// Shows the method and full URI as the monitor's sub-task; a null monitor skips
				// it.
				monitor.subTask(method + ' ' + t.getUri());
			}
			return withBundleLoader(() -> {
				Invocation.Builder builder = t.request(accept);
				// Without an entity the request has no body, as for GET and DELETE; with one it is
				// sent as the body.
				Response response = entity == null ? builder.method(method) : builder.method(method, entity);
				if (response.hasEntity()) {
					// Buffering reads the whole body into memory so it can be read after this
					// returns or from the thrown exception's response, and an InputStream result
					// is already complete.
					response.bufferEntity();
				}
				// Any status outside the 2xx family becomes a WebApplicationException holding the
				// response.
				if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
					throw new WebApplicationException(response);
				}
				// A response without a body, such as 204, gives null instead of an empty read.
				return response.hasEntity() ? response.readEntity(type) : null;
			});
		}

		protected <T> T getJson(WebTarget t, Class<T> type, IProgressMonitor monitor) {
			// A JSON GET with no body; every Listing and most getAsJson methods go through here.
			return request(t, JSON, "GET", null, type, monitor); //$NON-NLS-1$
		}

		protected static Entity<FormDataMultiPart> multipart(FormDataMultiPart form) {
			// Sent as multipart/form-data, which needs the MultiPartFeature that newClient
			// registers.
			return Entity.entity(form, MediaType.MULTIPART_FORM_DATA_TYPE);
		}
	}

	/**
	 * A path answered by a JSON list (GET).
	 */
	public static class Listing extends Resource {
		Listing(Client client, WebTarget target) {
			super(client, target);
		}

		/** GET the JSON answer. */
		public <T> T getAsJson(Class<T> type, IProgressMonitor monitor) {
			// Sends a GET to this resource's target with no query parameters.
			return getJson(target, type, monitor);
		}
	}

	/** {base}/ : the configurations (datasources) of the server. */
	public static class Root extends Listing {
		public Root(Client client, WebTarget base) {
			// The base target is used as is, with no datasource segment.
			super(client, base);
		}
	}

	/** {ds}/env/{env}/stgnum/{stg} : stages. */
	public static class DatasourceEnvEnvironmentStgnumStage extends Listing {
		public DatasourceEnvEnvironmentStgnumStage(Client client, WebTarget base, String ds, String env, String stg) {
			// Example: ds "DS", env "PRD", stg "1" give base/DS/env/PRD/stgnum/1; "*" may stand
			// for any stage.
			super(client, path(base, ds, "env", env, "stgnum", stg)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys : systems. */
	public static class DatasourceEnvEnvironmentStgnumStageSys extends Listing {
		public DatasourceEnvEnvironmentStgnumStageSys(Client client, WebTarget base, String ds, String env, String stg) {
			// Same stage path plus a literal "sys" segment.
			super(client, path(base, ds, "env", env, "stgnum", stg, "sys")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return {@code .../sys/{name}} */
		public Listing system(String name) {
			// The child keeps the same client and appends the system name as one encoded segment.
			return new Listing(client, path(target, name));
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys/{sys}/subsys : subsystems. */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsys extends Listing {
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(Client client, WebTarget base, String ds, String env,
				String stg, String sys) {
			// Ten segments in fixed order; each argument is encoded as one segment, so none may be
			// null.
			super(client, path(base, ds, "env", env, "stgnum", stg, "sys", sys, "subsys")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/** @return {@code .../subsys/{name}} */
		public Listing subsystem(String name) {
			return new Listing(client, path(target, name));
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys/{sys}/type : types. */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemType extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemType(Client client, WebTarget base, String ds, String env,
				String stg, String sys) {
			// Ends at the literal "type" segment; type() adds the name below it.
			super(client, path(base, ds, "env", env, "stgnum", stg, "sys", sys, "type")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/**
		 * Takes an already built target; used by the one-type subclass.
		 */
		DatasourceEnvEnvironmentStgnumStageSysSystemType(Client client, WebTarget target) {
			super(client, target);
		}

		/** GET the types, path LOG|PHY, search SEA|NOS, ret FIR|ALL (null: not sent). */
		public <T> T getAsJson(String path, String search, String ret, Class<T> type, IProgressMonitor monitor) {
			// Parameters are added in path, search, return order and a null one is left out, e.g.
			// only path "LOG" gives ?path=LOG.
			return getJson(query(query(query(target, "path", path), "search", search), "return", ret), type, monitor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return {@code .../type/{name}} */
		public DatasourceEnvEnvironmentStgnumStageSysSystemTypeType type(String name) {
			// The result extends this class, so it inherits the same getAsJson, now sent to
			// .../type/{name}.
			return new DatasourceEnvEnvironmentStgnumStageSysSystemTypeType(client, path(target, name));
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys/{sys}/type/{type} : one type and its processor groups. */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemTypeType
			extends DatasourceEnvEnvironmentStgnumStageSysSystemType {
		DatasourceEnvEnvironmentStgnumStageSysSystemTypeType(Client client, WebTarget target) {
			super(client, target);
		}

		/** @return {@code .../type/{type}/pgrp}: the processor groups of the type */
		public Listing pgrp() {
			// A literal segment needs no template encoding, so target.path is used directly.
			return new Listing(client, target.path("pgrp")); //$NON-NLS-1$
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys/{sys}/subsys/{sbs}/type/{type}/ele : elements. */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(Client client, WebTarget base,
				String ds, String env, String stg, String sys, String subsys, String typeName) {
			// Twelve segments: six arguments each encoded as one segment between the literals env,
			// stgnum, sys, subsys, type and ele.
			super(client, path(base, ds, "env", env, "stgnum", stg, "sys", sys, "subsys", subsys, "type", typeName, "ele")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}

		DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(Client client, WebTarget target) {
			// For the one-element subclass, whose target already ends in the element name.
			super(client, target);
		}

		/**
		 * GET the elements (or their change levels): data BAS|ALL|ELE|COMP, path LOG|PHY, search SEA|NOS,
		 * ret FIR|ALL, ccid = last action CCID (null: not sent).
		 */
		public <T> T getAsJson(String data, String path, String search, String ret, String ccid, Class<T> type,
				IProgressMonitor monitor) {
			// Five optional parameters are chained across two statements; each null one is left
			// out, so calling with all null lists with no query string.
			WebTarget t = query(query(query(target, "data", data), "path", path), "search", search); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return getJson(query(query(t, "return", ret), "ccid", ccid), type, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** @return {@code .../ele/{name}} */
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElement element(String name) {
			// Appends the element name as one segment and keeps the client.
			return new DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElement(client,
					path(target, name));
		}
	}

	/** {ds}/env/{env}/stgnum/{stg}/sys/{sys}/subsys/{sbs}/type/{type}/ele/{ele} : one element. */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElement
			extends DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle {
		DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElement(Client client, WebTarget target) {
			super(client, target);
		}

		private WebTarget retrieveQuery(String search, String noSignout, String oveSign, String ccid, String comment) {
			// Shared by both retrieve calls so they send the same five parameters; a null one is
			// left out.
			WebTarget t = query(query(query(target, "search", search), "noSignout", noSignout), "oveSign", oveSign); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return query(query(t, "ccid", ccid), "comment", comment); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Retrieves the element's text: search SEA|NOS, noSignout yes|no (no: signed out to the caller),
		 * oveSign yes|no, ccid, comment (null: not sent).
		 * @return the text, read fully
		 */
		public InputStream getAsOctetStream(String search, String noSignout, String oveSign, String ccid, String comment,
				IProgressMonitor monitor) {
			// Accepting octet-stream asks for the element text; request buffers it, so the stream
			// is read from memory.
			return request(retrieveQuery(search, noSignout, oveSign, ccid, comment), MediaType.APPLICATION_OCTET_STREAM,
					"GET", null, InputStream.class, monitor); //$NON-NLS-1$
		}

		/**
		 * Retrieves the element into a data set member (toDSN, toMember) or a USS file (toPath, toFileName);
		 * replace (member) yes|no. Other parameters as {@link #getAsOctetStream}.
		 * @return the JSON answer
		 */
		public <T> T getAsJsonToFile(String search, String noSignout, String oveSign, String ccid, String comment,
				String toDSN, String toMember, String toPath, String toFileName, String replaceMember, Class<T> type,
				IProgressMonitor monitor) {
			// A data set target uses toDSN and toMember and a USS target toPath and toFileName;
			// the caller passes null for the other pair so it is left out.
			WebTarget t = query(query(retrieveQuery(search, noSignout, oveSign, ccid, comment), "toDSN", toDSN), "toMember", toMember); //$NON-NLS-1$ //$NON-NLS-2$
			t = query(query(query(t, "toPath", toPath), "toFileName", toFileName), "replace", replaceMember); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Unlike getAsOctetStream this asks for JSON, since the text goes to the target and
			// only the envelope returns.
			return getJson(t, type, monitor);
		}

		/**
		 * Prints the element: print = COMPONENTS for the component listing; search SEA|NOS.
		 * @return the listing text, read fully
		 */
		public InputStream getAsTextPlain(String print, String search, IProgressMonitor monitor) {
			// Plain text is accepted; with print COMPONENTS the answer is the component listing.
			return request(query(query(target, "print", print), "search", search), MediaType.TEXT_PLAIN, "GET", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					InputStream.class, monitor);
		}

		/** PUT a JSON action (a String, or a bean written with Jackson). */
		public <T> T putJson(Object json, Class<T> type, IProgressMonitor monitor) {
			String body;
			try {
				// A String is sent unchanged, so prebuilt JSON is not quoted again; any other
				// object is written by Jackson.
				body = json instanceof String ? (String) json : MAPPER.writeValueAsString(json);
			} catch (JsonProcessingException e) {
				// The checked Jackson exception is wrapped as unchecked, keeping it as the cause.
				throw new IllegalArgumentException(e);
			}
			// Entity.json marks the body as application/json.
			return request(target, JSON, "PUT", Entity.json(body), type, monitor); //$NON-NLS-1$
		}

		/** PUT multipart: update the element (a new level; created when it does not exist). */
		public <T> T putMultipartFormDataAsJson(FormDataMultiPart form, Class<T> type, IProgressMonitor monitor) {
			return request(target, JSON, "PUT", multipart(form), type, monitor); //$NON-NLS-1$
		}

		/** POST multipart: add a new element. */
		public <T> T postMultipartFormDataAsJson(FormDataMultiPart form, Class<T> type, IProgressMonitor monitor) {
			return request(target, JSON, "POST", multipart(form), type, monitor); //$NON-NLS-1$
		}

		/**
		 * DELETE the element: oveSign yes|no, ccid, comment, onlyComponents yes|no; the other query
		 * parameters (search SEA|NOS, path LOG|PHY, return FIR|ALL, whereCcid, procGroup) are sent when not null.
		 */
		public <T> T deleteAsJson(String oveSign, String ccid, String comment, String onlyComponents, String search,
				String path, String ret, String whereCcid, String procGroup, Class<T> type, IProgressMonitor monitor) {
			// Eleven optional parameters are added in three chained steps in the documented order;
			// each null is left out, and the DELETE carries no body.
			WebTarget t = query(query(query(target, "oveSign", oveSign), "ccid", ccid), "comment", comment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			t = query(query(query(t, "onlyComponents", onlyComponents), "search", search), "path", path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			t = query(query(query(t, "return", ret), "whereCcid", whereCcid), "procGroup", procGroup); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return request(t, JSON, "DELETE", null, type, monitor); //$NON-NLS-1$
		}
	}

	/** {ds}/packages : packages. */
	public static class DatasourcePackages extends Resource {
		public DatasourcePackages(Client client, WebTarget base, String ds) {
			// Ends at the literal packages segment below the datasource.
			super(client, path(base, ds, "packages")); //$NON-NLS-1$
		}

		/**
		 * GET the packages: status = comma-separated statuses, type S|E, enterprise A|E|X, promotion A|P|X,
		 * absolute yes|no, approver = a user still to approve, packageName = name pattern (null: not sent).
		 */
		public <T> T getAsJson(String status, String type, String enterprise, String promotion, String absolute,
				String approver, String packageName, Class<T> cls, IProgressMonitor monitor) {
			// Seven filters, each left out when null; packageName is sent under the query name
			// "package".
			WebTarget t = query(query(query(target, "status", status), "type", type), "enterprise", enterprise); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			t = query(query(query(t, "promotion", promotion), "absolute", absolute), "approver", approver); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return getJson(query(t, "package", packageName), cls, monitor); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}} (POST multipart: define) */
		public DatasourcePackagesPackagename packagename(String name) {
			// The name is encoded as one segment; the same handle type serves define, SCL and
			// actions.
			return new DatasourcePackagesPackagename(client, path(target, name));
		}

		/** @return {@code packages/{name}/SCL} */
		public DatasourcePackagesPackagename packagenameSCL(String name) {
			// Two segments, the name then the literal SCL, for getAsTextPlain.
			return new DatasourcePackagesPackagename(client, path(target, name, "SCL")); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Approve?notes=...} */
		public DatasourcePackagesPackagename packagenameApprove(String name, List<String> notes) {
			// Approve and Deny accept notes; the other actions pass none.
			return action(name, "Approve", notes); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Deny?notes=...} */
		public DatasourcePackagesPackagename packagenameDeny(String name, List<String> notes) {
			return action(name, "Deny", notes); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Cast} */
		public DatasourcePackagesPackagename packagenameCast(String name) {
			return action(name, "Cast", null); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Commit} */
		public DatasourcePackagesPackagename packagenameCommit(String name) {
			return action(name, "Commit", null); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Execute} */
		public DatasourcePackagesPackagename packagenameExecute(String name) {
			return action(name, "Execute", null); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Reset} */
		public DatasourcePackagesPackagename packagenameReset(String name) {
			return action(name, "Reset", null); //$NON-NLS-1$
		}

		/** @return {@code packages/{name}/Ship} */
		public DatasourcePackagesPackagename packagenameShip(String name) {
			return action(name, "Ship", null); //$NON-NLS-1$
		}

		private DatasourcePackagesPackagename action(String name, String action, List<String> notes) {
			// The name and the action word are each encoded as one segment, e.g. PKG1 and Cast
			// give packages/PKG1/Cast.
			WebTarget t = path(target, name, action);
			if (notes != null && !notes.isEmpty()) {
				// An array sends one notes pair per entry: ["a", "b"] gives ?notes=a&notes=b; a
				// null or empty list sends none.
				t = t.queryParam("notes", notes.toArray()); //$NON-NLS-1$
			}
			// The handle shares this client, so closeClient on it closes this one too.
			return new DatasourcePackagesPackagename(client, t);
		}
	}

	/** {ds}/packages/{pkg}[/{Action}|/SCL] : one package, its SCL or an action on it. */
	public static class DatasourcePackagesPackagename extends Resource {
		DatasourcePackagesPackagename(Client client, WebTarget target) {
			super(client, target);
		}

		/** PUT the action. */
		public <T> T putAsJson(Class<T> type, IProgressMonitor monitor) {
			// The PUT carries an empty text body; the action is named by the path alone.
			return request(target, JSON, "PUT", Entity.text(""), type, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** PUT the Ship action to the destination with the option and prefix (null: not sent). */
		public <T> T putAsJson(String destination, String option, String prefix, Class<T> type,
				IProgressMonitor monitor) {
			// Used for Ship; each null option is left out before the same empty-body PUT.
			WebTarget t = query(query(query(target, "destination", destination), "option", option), "prefix", prefix); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return request(t, JSON, "PUT", Entity.text(""), type, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET the text (the package's SCL). */
		public <T> T getAsTextPlain(Class<T> type, IProgressMonitor monitor) {
			// Accepts plain text, as the packagenameSCL target answers.
			return request(target, MediaType.TEXT_PLAIN, "GET", null, type, monitor); //$NON-NLS-1$
		}

		/** POST multipart: define the package. */
		public <T> T postMultipartFormDataAsJson(FormDataMultiPart form, Class<T> type, IProgressMonitor monitor) {
			// POSTs the form to packages/{name} to define it.
			return request(target, JSON, "POST", multipart(form), type, monitor); //$NON-NLS-1$
		}
	}

	/** {ds}/scl : SCL submit. */
	public static class DatasourceScl extends Resource {
		public DatasourceScl(Client client, WebTarget base, String ds) {
			// Ends at the literal scl segment below the datasource.
			super(client, path(base, ds, "scl")); //$NON-NLS-1$
		}

		/** POST the SCL form; the JSON answer read as the given class. */
		public <T> T postMultipartFormDataAs(FormDataMultiPart form, Class<T> type, IProgressMonitor monitor) {
			// The SCL form is POSTed as multipart with a JSON answer.
			return request(target, JSON, "POST", multipart(form), type, monitor); //$NON-NLS-1$
		}
	}
}

/*
 * Builds REST resource objects for each level of the repository tree (stages, systems, subsystems,
 * types, elements, packages, SCL) from a Connection's URL and datasource, and logs the outcome of
 * calls. Every resource method creates a new client, so the caller owns it and must call
 * closeClient when finished, as authenticationCallForPassTicket does in its finally block.
 * Credentials are added by a request filter rather than fixed when the resource is made. The
 * logResult overloads choose a log level from the answer's return code and any exception.
 */
package com.ca.endevor.model;

import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;

/**
 * Makes the REST resources of a connection, each on its own Jersey client (server URL, HTTP basic
 * with the connection's user and password, read at each request) that the job closes when done,
 * and logs call results.
 */
public final class EndevorRestManager {

	/**
	 * Created eagerly; the class holds no state, so the one instance can be shared by all threads.
	 */
	private static final EndevorRestManager INSTANCE = new EndevorRestManager();

	private EndevorRestManager() {
	}

	/**
	 * @return the single instance
	 */
	public static EndevorRestManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A client whose requests carry the connection's user and password as they are when sent: a
	 * job may be made before the credentials are asked for.
	 */
	private static Client client(Connection conn) {
		// The filter runs on every request. With no user name, no Authorization header is sent at
		// all. A null password is sent as empty, so user "u" with a null password is encoded as
		// "u:".
		return EndevorServiceRest.newClient().register((ClientRequestFilter) request -> {
			String user = conn.getUserName();
			if (user != null && !user.isEmpty()) {
				String password = conn.getPassword() == null ? "" : conn.getPassword(); //$NON-NLS-1$
				request.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder() //$NON-NLS-1$
						.encodeToString((user + ':' + password).getBytes(StandardCharsets.UTF_8)));
			}
		});
	}

	/** The server's base URL, without a trailing slash. */
	private static WebTarget base(Client client, String url) {
		String trimmed = url.trim();
		while (trimmed.endsWith("/")) { //$NON-NLS-1$
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return client.target(trimmed);
	}

	/**
	 * @return the configurations of the server at the URL (no authentication)
	 */
	public EndevorServiceRest.Root configurationAPIResource(String url) {
		// No credential filter is registered here, unlike the resources made from a connection.
		Client client = EndevorServiceRest.newClient();
		return new EndevorServiceRest.Root(client, base(client, url).path("/")); //$NON-NLS-1$
	}

	/**
	 * @return the stages of the environment ({@code *} for all)
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStage stageAPIResource(Connection conn, String env,
			String stg) {
		// A new client is made for each resource, so nothing is shared between calls and each
		// caller closes its own client.
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStage(client, base(client, conn.getUrl()),
				conn.getDatasource(), env, stg);
	}

	/**
	 * @return the systems of the environment and stage
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys systemAPIResource(Connection conn, String env,
			String stg) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys(client, base(client, conn.getUrl()),
				conn.getDatasource(), env, stg);
	}

	/**
	 * @return the subsystems of the system
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys subsystemAPIResource(Connection conn,
			String env, String stg, String sys) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(client,
				base(client, conn.getUrl()), conn.getDatasource(), env, stg, sys);
	}

	/**
	 * @return the types of the system (and through a type, its processor groups)
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType typeAPIResource(Connection conn,
			String env, String stg, String sys) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType(client,
				base(client, conn.getUrl()), conn.getDatasource(), env, stg, sys);
	}

	/**
	 * @return the elements at the location
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle eleAPIResource(
			Connection conn, String env, String stg, String sys, String subsys, String type) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(client,
				base(client, conn.getUrl()), conn.getDatasource(), env, stg, sys, subsys, type);
	}

	/**
	 * @return the packages of the connection
	 */
	public EndevorServiceRest.DatasourcePackages packageAPIResource(Connection conn) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourcePackages(client, base(client, conn.getUrl()), conn.getDatasource());
	}

	/**
	 * @return the SCL submit resource of the connection
	 */
	public EndevorServiceRest.DatasourceScl submitSCLAPIResource(Connection conn) {
		Client client = client(conn);
		return new EndevorServiceRest.DatasourceScl(client, base(client, conn.getUrl()), conn.getDatasource());
	}

	/**
	 * Checks the connection's credentials with a light authenticated call (the stage list).
	 * @return the server's answer (return code 0020 for wrong credentials), or null when there is no
	 *         user yet or no answer
	 */
	public ProcessedActionResponse authenticationCallForPassTicket(Connection conn) {
		// Without a user, the probe would go out with no Authorization header, so no request is
		// made at all.
		if (conn.getUserName() == null || conn.getUserName().isEmpty()) {
			return null;
		}
		// "*" for both environment and stage asks for every stage, which needs no knowledge of the
		// server's locations.
		EndevorServiceRest.DatasourceEnvEnvironmentStgnumStage stages = stageAPIResource(conn, "*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return new ProcessedActionResponse(stages.getAsJson(String.class, null));
		} catch (WebApplicationException e) {
			// An HTTP error that carries a body is still parsed as an answer, so the caller can
			// read its return code, for example to detect wrong credentials. An error with no body
			// gives null.
			return e.getResponse().hasEntity() ? new ProcessedActionResponse(e.getResponse().readEntity(String.class)) : null;
		} catch (RuntimeException e) {
			// Any other runtime failure, with no HTTP answer, is logged at error level together
			// with the exception.
			logResult(conn.getConnectionName(), Messages.EndevorService, e);
			return null;
		} finally {
			// Runs on every path, including the early returns in both catch blocks, so the client
			// is always closed.
			stages.closeClient();
		}
	}

	/**
	 * Logs the result of a call: the return code and messages of the answer, at error level for an
	 * error answer or an exception, warning for a warning, info otherwise.
	 * @param response the answer, or null when none came
	 * @param connName the connection's name
	 * @param action what was done
	 * @param e the exception that ended the call, or null
	 */
	public static void logResult(ProcessedActionResponse response, String connName, String action, Exception e) {
		// With no answer, a call without an exception is only a warning, while one with an
		// exception goes to the overload that logs it with its stack trace.
		if (response == null) {
			if (e == null) {
				UIPlugin.logWarning("[" + connName + "] - " + action + " - " + Messages.EndevorRestManager_NoResponse); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				logResult(connName, action, e);
			}
			return;
		}
		// The text is the connection name in brackets, then the action, then "RC" and the code.
		// When there are messages, a colon and the messages joined by " / " follow.
		String text = "[" + connName + "] - " + action + " - RC " + response.getReturnCode() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (response.getMessages().isEmpty() ? "" : ": " + String.join(" / ", response.getMessages())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An exception makes the entry an error even when the answer itself is not one. Otherwise
		// a positive numeric return code gives a warning, and zero or less gives info.
		if (response.isError() || e != null) {
			UIPlugin.logError(text);
		} else if (response.getIntReturnCode() > 0) {
			UIPlugin.logWarning(text);
		} else {
			UIPlugin.logInfo(text);
		}
	}

	/**
	 * Logs the end of a call without an answer: info, or error with the exception.
	 */
	public static void logResult(String connName, String action, Exception e) {
		String text = "[" + connName + "] - " + action; //$NON-NLS-1$ //$NON-NLS-2$
		if (e == null) {
			UIPlugin.logInfo(text);
		} else {
			UIPlugin.logError(text, e);
		}
	}
}

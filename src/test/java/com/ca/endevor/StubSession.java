/*
 * Sets up a stub with its connection registered in RepositoryController and a test project on it.
 * The constructor snapshots connections.xml first, and close() removes the connection, stops the
 * stub and restores that snapshot. Every constructed session must be closed, or the registration
 * and stub stay behind.
 */
package com.ca.endevor;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import stub.ScmStubServer;

/**
 * A started stub whose connection is registered in RepositoryController (its state file is put back as it
 * was on close), and a project P&lt;port&gt; at DEV/1 FINANCE/ACCTPAY made as NewProjectWizard makes it.
 */
public final class StubSession {

	public final StubFixture stub;
	public final Connection conn;
	public final Project project;
	private final File state = new File(RepositoryController.getStateFolder(), "connections.xml"); //$NON-NLS-1$
	private final byte[] saved;

	public StubSession() throws Exception {
		// Read before addConnection, so close restores the file as it was before this session;
		// null records that there was no file.
		saved = state.isFile() ? Files.readAllBytes(state.toPath()) : null;
		stub = new StubFixture();
		conn = stub.connection();
		RepositoryController.getInstance().addConnection(conn, false);
		// The port makes the project name differ between sessions on different stubs.
		project = new Project("P" + stub.port, conn.getConnectionName(), "DEV", "1", "FINANCE", "ACCTPAY", "*", "*", 0); //$NON-NLS-1$
		project.setCCID("CCID9"); //$NON-NLS-1$
		project.setDescription("test"); //$NON-NLS-1$
	}

	/** @return a service URL on a loopback port where nothing listens */
	public static String deadUrl() throws Exception {
		// try-with-resources closes the socket before the URL is used, so nothing listens on that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + ScmStubServer.BASE; //$NON-NLS-1$
		}
	}

	public void close() throws Exception {
		RepositoryController.getInstance().removeConnection(conn);
		stub.stop();
		// With no earlier file, any file written during the session is deleted.
		if (saved == null) {
			Files.deleteIfExists(state.toPath());
		} else {
			Files.write(state.toPath(), saved);
		}
	}
}

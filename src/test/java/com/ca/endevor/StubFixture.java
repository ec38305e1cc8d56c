/*
 * Starts ScmStubServer on a loopback port chosen by the system, with the inventory file and the
 * USER1/secret credentials. connection() builds a Connection to it and waits for its inventory
 * job. Callers must call stop() when done.
 */
package com.ca.endevor;

import com.ca.endevor.jobs.InventoryRetrieveJob;
import com.ca.endevor.model.Connection;

import java.io.File;

import stub.ScmStubServer;

/**
 * Starts the stub SCM server on a free loopback port with a fresh copy of stubs/inventory.json, and
 * gives a connection to it with the inventory loaded.
 */
public final class StubFixture {

	public final ScmStubServer server;
	public final int port;

	public StubFixture() throws Exception {
		server = new ScmStubServer(new File("stubs/inventory.json"), "USER1", "secret"); //$NON-NLS-1$
		// start(0) returns the port actually bound, which url() and the connection name use.
		port = server.start(0);
	}

	public String url() {
		return "http://127.0.0.1:" + port + ScmStubServer.BASE; //$NON-NLS-1$
	}

	/** A connection to the stub's CONFIG1 as USER1, with its inventory loaded by InventoryRetrieveJob. */
	public Connection connection() throws Exception {
		Connection conn = new Connection();
		conn.setConnectionName("stub" + port); //$NON-NLS-1$
		conn.setUrl(url());
		conn.setDatasource("CONFIG1"); //$NON-NLS-1$
		conn.setUserName("USER1"); //$NON-NLS-1$
		conn.setPassword("secret"); //$NON-NLS-1$
		InventoryRetrieveJob job = new InventoryRetrieveJob(conn);
		job.schedule();
		// join blocks until the job ends, so the inventory is loaded (or has failed) before the
		// connection is returned. The job's result is not checked.
		job.join();
		return conn;
	}

	public void stop() {
		server.stop();
	}
}

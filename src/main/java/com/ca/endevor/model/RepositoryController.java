/*
 * Keeps the connections by name as a lazily made singleton, backed by an XMLMemento file in a
 * state folder. The file is read once when the instance is created and rewritten as a whole on
 * each add or remove, after which "connections" is fired. Changes to the list happen under this
 * object's lock, and readers get a copy from getConnections. Projects find their connection here
 * by name on every use.
 */
package com.ca.endevor.model;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.InventoryRetrieveJob;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Holds the connections (singleton) and keeps them in an XMLMemento file in the plug-in's state
 * location (a temporary folder outside a running platform). Passwords are not stored. Listeners get
 * "connections" when a connection is added or removed.
 */
public final class RepositoryController {

	private static final String FILE_NAME = "connections.xml"; //$NON-NLS-1$
	private static final String ROOT = "Connections"; //$NON-NLS-1$
	/** Name of the event fired when a connection was added or removed. */
	public static final String P_CONNECTIONS = "connections"; //$NON-NLS-1$

	private static RepositoryController instance;

	/**
	 * A plain list guarded by this object's lock; getConnections hands out copies.
	 */
	private final List<Connection> connections = new ArrayList<Connection>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private RepositoryController() {
	}

	/**
	 * @return the single instance, with the connections saved before
	 */
	public static synchronized RepositoryController getInstance() {
		if (instance == null) {
			instance = new RepositoryController();
			// The load runs inside the synchronized getInstance, so no caller sees the instance
			// before its connections are read.
			instance.load();
		}
		return instance;
	}

	/**
	 * @return the plug-in's state location; outside a running platform, the folder com.ca.endevor in
	 *         the temporary folder (java.io.tmpdir). It is created when missing.
	 */
	public static File getStateFolder() {
		File folder = null;
		try {
			Bundle bundle = FrameworkUtil.getBundle(RepositoryController.class);
			// The platform's state location is used only when the class has a bundle and the
			// platform is running; otherwise the temp folder is used.
			if (bundle != null && Platform.isRunning()) {
				folder = Platform.getStateLocation(bundle).toFile();
			}
		} catch (RuntimeException | LinkageError e) {
			// not in a running platform
		}
		if (folder == null) {
			folder = new File(java.lang.System.getProperty("java.io.tmpdir"), "com.ca.endevor"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Called on every use of the folder; it creates the folder when missing and leaves an
		// existing one as it is.
		folder.mkdirs();
		return folder;
	}

	/**
	 * @param name the connection name
	 * @return the connection of that name, or null
	 */
	public synchronized Connection getConnection(String name) {
		for (Connection conn : connections) {
			// Exact, case-sensitive match; a connection without a name never matches, and a null
			// name finds nothing.
			if (conn.getConnectionName() != null && conn.getConnectionName().equals(name)) {
				return conn;
			}
		}
		return null;
	}

	/**
	 * @return a copy of the list of connections
	 */
	public synchronized List<Connection> getConnections() {
		return new ArrayList<Connection>(connections);
	}

	/**
	 * Adds the connection, in place of a connection of the same name, and saves the connections.
	 * @param conn the connection
	 * @param refresh true to load its inventory now (in a job); otherwise it is loaded when a project
	 *            first needs it
	 */
	public void addConnection(Connection conn, boolean refresh) {
		synchronized (this) {
			Connection old = getConnection(conn.getConnectionName());
			if (old == null) {
				connections.add(conn);
			} else {
				// The replacement keeps the list position of the old connection.
				connections.set(connections.indexOf(old), conn);
			}
		}
		// Saving and firing happen outside the block; save takes the lock again itself.
		save();
		support.firePropertyChange(P_CONNECTIONS, null, null);
		if (refresh) {
			// The inventory job is only scheduled here, not waited for. Without refresh,
			// fetchMapElements loads the inventory when it finds the connection empty.
			EndevorPluginJobManager.getInstance().schedule(new InventoryRetrieveJob(conn));
		}
	}

	/**
	 * Removes the connection and saves the connections.
	 * @param conn the connection
	 */
	public void removeConnection(Connection conn) {
		synchronized (this) {
			// Removal uses equals on the given object; the file is saved and the event fires even
			// when nothing was removed.
			connections.remove(conn);
		}
		save();
		support.firePropertyChange(P_CONNECTIONS, null, null);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Writes the connections (with their package filters) to the state file.
	 */
	public synchronized void save() {
		XMLMemento root = XMLMemento.createWriteRoot(ROOT);
		for (Connection conn : connections) {
			conn.saveToMemento(root);
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(getStateFolder(), FILE_NAME)),
				StandardCharsets.UTF_8)) {
			root.save(writer);
		} catch (Exception e) {
			// Every exception is logged rather than thrown, so the in-memory list stays as
			// changed.
			UIPlugin.logError(e);
		}
	}

	/** Reads the connections from the state file, when there is one. */
	private synchronized void load() {
		File file = new File(getStateFolder(), FILE_NAME);
		if (!file.isFile()) {
			return;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			// Each "Connection" child becomes a new Connection filled by its own loadFromMemento.
			for (IMemento child : XMLMemento.createReadRoot(reader).getChildren("Connection")) { //$NON-NLS-1$
				Connection conn = new Connection();
				conn.loadFromMemento(child);
				connections.add(conn);
			}
		} catch (Exception e) {
			// On a read error, the connections read before it stay in the list.
			UIPlugin.logError(e);
		}
	}
}

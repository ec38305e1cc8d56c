/*
 * Holds one connection's settings (name, URL, datasource, user, MFA flag and an in-memory
 * password) and the inventory read from the server, and saves the settings to an Eclipse memento.
 * The inventory is built in order. setStages starts it from the stage list, grouping stages into
 * environments, linking them into a map route and dropping types. setSubSystems hangs systems and
 * subsystems under those environments. Types are then added per environment and system, by
 * setTypes or on demand by loadTypes, which runs a blocking list job. Inventory state is guarded
 * by the instance lock, and type lookups are case-insensitive.
 */
package com.ca.endevor.model;

import com.ca.endevor.core.IStorableInMemento;
import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ListTypesJob;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.entities.TypeSequenceItem;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.StageJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IMemento;

/**
 * A connection to one configuration (datasource) of an SCM server: where it is, who signs in, and
 * the inventory loaded from it (environments with their stages and systems, subsystems, types),
 * its packages and their filter. The password is kept in memory only.
 */
public class Connection implements IStorableInMemento {

	private String connectionName;
	private String url;
	private String datasource;
	private String userName;
	private String password;
	private boolean mfaEnabled;
	/**
	 * Never null, since setPackageFilter and loadFromMemento both replace null with an empty
	 * filter.
	 */
	private PackageFilter packageFilter = new PackageFilter();
	/**
	 * Created on first use by getPackageList under the lock, so there is one package list per
	 * connection.
	 */
	private PackageList packageList;

	// The inventory
	private List<Environment> environments = new ArrayList<Environment>();
	/** The stages on the map route, in order. */
	private List<Stage> mapRoute = new ArrayList<Stage>();
	/**
	 * Every known type, whether loaded (with a bean) or made by name only in getOrCreateType;
	 * setTypes replaces them per environment|system key.
	 */
	private final List<Type> types = new ArrayList<Type>();
	/** Environment|system pairs whose types have been loaded. */
	private final Set<String> typesLoaded = new HashSet<String>();
	/**
	 * Set by the first setTypes call, even one with an empty list, and cleared only by setStages.
	 */
	private boolean typeSequenceLoaded;

	/**
	 * An empty connection, filled by the setters or {@link #loadFromMemento}.
	 */
	public Connection() {
	}

	/**
	 * @return the name of the connection
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @param connectionName the name of the connection
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	/**
	 * @return the server's base URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the server's base URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the configuration (datasource) name
	 */
	public String getDatasource() {
		return datasource;
	}

	/**
	 * @param datasource the configuration (datasource) name
	 */
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	/**
	 * @return the user name, "" when none is set
	 */
	public String getUserName() {
		return (userName == null) ? "" : userName; //$NON-NLS-1$
	}

	/**
	 * @param userName the user name
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password (memory only), or null
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password (kept in memory only)
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Forgets the password, so that it is asked for again. The user name is kept.
	 */
	public void clearCredentials() {
		password = null;
	}

	/**
	 * @return true when the server asks for multi-factor passcodes (false unless set)
	 */
	public boolean isMfaEnabled() {
		return mfaEnabled;
	}

	/**
	 * @param mfaEnabled true when the server asks for multi-factor passcodes
	 */
	public void setMfaEnabled(boolean mfaEnabled) {
		this.mfaEnabled = mfaEnabled;
	}

	/**
	 * Nothing keeps a session alive for a connection (no heartbeat is started), so there is nothing
	 * to stop.
	 */
	public void stopHeartBeat() {
		// no heartbeat
	}

	/**
	 * @return the packages of the connection
	 */
	public synchronized PackageList getPackageList() {
		if (packageList == null) {
			packageList = new PackageList(this);
		}
		return packageList;
	}

	/**
	 * @return the filter of the connection's packages view
	 */
	public PackageFilter getPackageFilter() {
		return packageFilter;
	}

	/**
	 * @param filter the filter of the connection's packages view; null resets it to no filter
	 */
	public void setPackageFilter(PackageFilter filter) {
		this.packageFilter = (filter == null) ? new PackageFilter() : filter;
	}

	/**
	 * The folder of the connection's package SCL files, under the plug-in's state location (a
	 * temporary folder outside a running platform). The folder and its files are plain file-system
	 * handles, not workspace resources: they answer getLocation, getName, getFullPath, exists,
	 * delete and (the folder) getFile; other calls throw UnsupportedOperationException.
	 * @return the folder, created when missing
	 */
	public IFolder getPackagePath() {
		// The connection name becomes a folder name: every character other than a letter, digit,
		// underscore, dot or hyphen turns into "_", so "My Conn/1" gives "My_Conn_1".
		// connectionName must not be null.
		File folder = new File(RepositoryController.getStateFolder(),
				"packages" + File.separator + connectionName.replaceAll("[^\\w.-]", "_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		folder.mkdirs();
		return fileSystemHandle(IFolder.class, folder);
	}

	/**
	 * Builds a JDK dynamic proxy of the given Eclipse resource interface that answers from the
	 * File alone; calls are dispatched by method name, so overloads share one branch.
	 */
	private static <T> T fileSystemHandle(Class<T> kind, File file) {
		return kind.cast(Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {kind},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocation": case "getRawLocation": case "getFullPath": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// A new Path of the absolute file path answers all three location calls,
						// so getFullPath here gives a file-system path, not a workspace one.
						return new Path(file.getAbsolutePath());
					case "getName": return file.getName(); //$NON-NLS-1$
					case "exists": return file.exists(); //$NON-NLS-1$
					// Only the first argument is used, through toString, as the child name; the
					// child is itself a proxied IFile handle.
					case "getFile": return fileSystemHandle(IFile.class, new File(file, args[0].toString())); //$NON-NLS-1$
					case "delete": //$NON-NLS-1$
						// Deleting a missing file does nothing, while one that exists but cannot
						// be deleted throws CoreException. Only a file or an empty folder can be
						// removed, since File.delete does not recurse.
						if (file.exists() && !file.delete()) {
							throw new CoreException(new Status(IStatus.ERROR, "com.ca.endevor", //$NON-NLS-1$
									"Cannot delete " + file)); //$NON-NLS-1$
						}
						return null;
					// Equality is identity of the proxy, so two handles of the same file are not
					// equal even though their hash codes match.
					case "equals": return proxy == args[0]; //$NON-NLS-1$
					case "hashCode": return file.hashCode(); //$NON-NLS-1$
					case "toString": return file.getPath(); //$NON-NLS-1$
					default: throw new UnsupportedOperationException(method.getName());
					}
				}));
	}

	// ---------------------------------------------------------------- inventory

	/**
	 * @return true when no inventory is loaded (no environment known)
	 */
	public synchronized boolean isEmpty() {
		return environments.isEmpty();
	}

	/**
	 * @return the environments of the inventory, in the order the server listed their stages
	 */
	public synchronized List<Environment> getEnvironments() {
		// The list is a copy, so callers can iterate without the lock, but the Environment objects
		// themselves are shared.
		return new ArrayList<Environment>(environments);
	}

	/**
	 * Starts a new inventory from the server's stages (all environments): the environments and
	 * their stages, the map route between stages. Systems, subsystems and types are dropped; add
	 * them with {@link #setSubSystems} and {@link #setTypes}.
	 * @param stageBeans the stages as the server lists them
	 */
	public synchronized void setStages(List<StageJsonBean> stageBeans) {
		List<Environment> envs = new ArrayList<Environment>();
		// Environments are created in the order their first stage appears, and stages are appended
		// in bean order.
		for (StageJsonBean bean : stageBeans) {
			Environment env = find(envs, bean.getEnvName());
			if (env == null) {
				env = new Environment(bean.getEnvName(), this);
				envs.add(env);
			}
			env.getStages().add(new Stage(bean, env));
		}
		// link each stage to the next one on the map
		for (Environment env : envs) {
			for (Stage stage : env.getStages()) {
				// This second pass runs once all environments exist, so a next stage in another
				// environment can be found. The next stage number is turned into a sequence number
				// through a Stage built from it. A missing next environment or number leaves the
				// stage without a next stage.
				Environment nextEnv = find(envs, stage.getBean().getNextEnv());
				if (nextEnv != null && stage.getBean().getNextStgNum() != null) {
					stage.setNextStage(nextEnv.findStage(new Stage(stage.getBean().getNextStgNum()).getSequenceNumber()));
				}
			}
		}
		// the map route: from each entry stage that no stage leads to, follow the next stages
		Set<Stage> reached = new HashSet<Stage>();
		for (Environment env : envs) {
			for (Stage stage : env.getStages()) {
				// Collects every stage that some stage leads to (null when a stage leads nowhere),
				// so a head is an entry stage missing from this set.
				reached.add(stage.getNextStage());
			}
		}
		List<Stage> route = new ArrayList<Stage>();
		for (Environment env : envs) {
			for (Stage stage : env.getStages()) {
				boolean head = stage.isEntryStage() && !reached.contains(stage);
				// For example, DEV stage 1 → DEV stage 2 → QA stage 1 → QA stage 2, with DEV stage
				// 1 the only unreached entry stage, gives the route DEV1, DEV2, QA1, QA2. The
				// contains check stops a loop in the next links and keeps a stage reached by two
				// paths only once.
				for (Stage s = stage; head && s != null && !route.contains(s); s = s.getNextStage()) {
					route.add(s);
				}
			}
		}
		// The new inventory is swapped in only once it is complete. All types are forgotten, so
		// they must be loaded again after each setStages.
		environments = envs;
		mapRoute = route;
		types.clear();
		typesLoaded.clear();
		typeSequenceLoaded = false;
	}

	/**
	 * Adds subsystems to the inventory, each under its system (made when the environment does not
	 * hold it yet). Subsystems of an environment that is not in the inventory are skipped.
	 * @param subsystems the subsystems as the server lists them (see ListSubSystemsJob)
	 */
	public synchronized void setSubSystems(List<SubSystem> subsystems) {
		for (SubSystem sub : subsystems) {
			Environment env = find(environments, sub.getBean().getEnvName());
			if (env == null) {
				// Subsystems of unknown environments are dropped without notice; systems are made
				// only from subsystems, so a system without subsystems never appears.
				continue;
			}
			System sys = env.findSystem(sub.getBean().getSysName());
			if (sys == null) {
				sys = new System(sub.getBean().getSysName());
				sys.setEnvironment(env);
				env.getSystems().add(sys);
			}
			// A subsystem already under its system by name is skipped, so repeated calls do not
			// duplicate it.
			if (sys.findSubSystem(sub.getName()) == null) {
				sub.setSystem(sys);
				sys.getSubSystems().add(sub);
			}
		}
	}

	/**
	 * Adds types to the inventory (with their place in the type sequence). They replace the types
	 * known for the same environment and system, which then count as loaded.
	 * @param loadedTypes the types as the server lists them (see ListTypesJob)
	 */
	public synchronized void setTypes(List<Type> loadedTypes) {
		Set<String> keys = new HashSet<String>();
		for (Type type : loadedTypes) {
			// For example, types from DEV/SYS1 and QA/SYS1 give the keys "DEV|SYS1" and "QA|SYS1",
			// and every type under those keys, name-only ones included, is removed before the new
			// ones are added. An empty list removes nothing and marks no key loaded.
			keys.add(typesKey(type));
		}
		types.removeIf(t -> keys.contains(typesKey(t)));
		types.addAll(loadedTypes);
		typesLoaded.addAll(keys);
		typeSequenceLoaded = true;
	}

	/**
	 * @param envName the environment name
	 * @return the environment, or null
	 */
	public synchronized Environment findEnvironment(String envName) {
		return find(environments, envName);
	}

	/**
	 * @return the system of the environment, or null
	 */
	public synchronized System findSystem(String envName, String sysName) {
		Environment env = find(environments, envName);
		return (env == null) ? null : env.findSystem(sysName);
	}

	/**
	 * @return the subsystem of the system of the environment, or null
	 */
	public synchronized SubSystem findSubSystem(String envName, String sysName, String subsysName) {
		System sys = findSystem(envName, sysName);
		return (sys == null) ? null : sys.findSubSystem(subsysName);
	}

	/**
	 * @param envName the environment name
	 * @param stageNumber the stage number (1 or 2)
	 * @return the stage of the environment, or null
	 */
	public synchronized Stage findStage(String envName, int stageNumber) {
		Environment env = find(environments, envName);
		return (env == null) ? null : env.findStage(stageNumber);
	}

	/**
	 * The map route of the inventory: a location (environment and stage) for each stage reached
	 * from an entry stage by following the next stages, in that order.
	 * @return a new list of the mapped locations
	 */
	public synchronized LinkedList<LocationDescriptor> getMappedLocations() {
		LinkedList<LocationDescriptor> result = new LinkedList<LocationDescriptor>();
		for (Stage stage : mapRoute) {
			result.add(new LocationDescriptor(stage.getEnvironment(), null, null, stage));
		}
		return result;
	}

	/**
	 * @return true once types, which carry their place in the type sequence, have been loaded
	 */
	public synchronized boolean isTypeSequenceLoaded() {
		return typeSequenceLoaded;
	}

	/**
	 * @param type a type (loaded, or known by name at a system and stage)
	 * @return its place in the type sequence; last (position 0) when the type is not loaded
	 */
	public synchronized TypeSequenceItem getTypeSequenceItem(Type type) {
		// A name-only type is looked up among the loaded types by name, environment, stage name
		// and system; a stage without an environment never matches, so such a type gets position
		// 0.
		Type loaded = (type.getBean() != null) ? type : findType(type.getName(),
				type.getStage().getEnvironment() == null ? null : type.getStage().getEnvironment().getName(),
				type.getStage().getName(), type.getSystem().getName(), true);
		return new TypeSequenceItem(loaded == null ? 0 : loaded.getTypeSequenceNumber());
	}

	/**
	 * Loads the types of a system (all stages of the environment) from the server in a job and
	 * waits for it, unless they are loaded already and no reload is forced.
	 * @param env the environment
	 * @param sys the system
	 * @param force true to reload them
	 * @return the types of the system at the stages of the environment (empty when none or on error)
	 */
	public List<Type> loadTypes(Environment env, System sys, boolean force) {
		if (env == null || sys == null) {
			return new ArrayList<Type>();
		}
		String key = typesKey(env.getName(), sys.getName());
		boolean loaded;
		synchronized (this) {
			// The lock is held only to read the flag and is released before the job is scheduled
			// and waited for, so other synchronized calls on this connection are not blocked
			// during the request.
			loaded = typesLoaded.contains(key);
		}
		if (force || !loaded) {
			ListActionOptions options = new ListActionOptions();
			// returnall is set, and the location has no stage, so the job lists the system's types
			// for the whole environment.
			options.setReturnall(true);
			ListTypesJob job = new ListTypesJob(this, new LocationDescriptor(env, sys, null, null),
					options, true);
			Job done = EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, this);
			// A failed or canceled job, or a different job returned, changes nothing and leaves
			// the key unloaded, so the next call tries again.
			if (done instanceof ListTypesJob && done.getResult() != null && done.getResult().isOK()) {
				synchronized (this) {
					// This system's types are removed first, because setTypes clears only the keys
					// present in the new list. The key is then marked loaded even when no types
					// came back, so an empty system is not asked again unless the reload is
					// forced.
					types.removeIf(t -> key.equals(typesKey(t)));
					setTypes(((ListTypesJob) done).getTypeList());
					typesLoaded.add(key);
				}
			}
		}
		List<Type> result = new ArrayList<Type>();
		synchronized (this) {
			for (Type type : types) {
				// Only types with a bean are returned; name-only types of the same system are left
				// out.
				if (type.getBean() != null && key.equals(typesKey(type))) {
					result.add(type);
				}
			}
		}
		if (result.isEmpty()) {
			UIPlugin.logInfo("[" + connectionName + "] - " + Messages.Connection_NoTypes + " " + key); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * Gets a loaded type; when it is missing and the types of that system have not been loaded yet,
	 * loads them first (see {@link #loadTypes}).
	 * @param stageNum the stage number
	 * @return the type, or null when the server does not know it
	 */
	public Type loadAndGetType(String typeName, String envName, String stageNum, String sysName) {
		Type type = findLoadedType(typeName, envName, stageNum, sysName);
		if (type == null) {
			// The load is not forced, so a system already loaded is not asked again, and a type it
			// lacks stays null.
			loadTypes(findEnvironment(envName), findSystem(envName, sysName), false);
			type = findLoadedType(typeName, envName, stageNum, sysName);
		}
		return type;
	}

	/**
	 * Gets a type like {@link #loadAndGetType}; when the server does not know it, a type known by
	 * name only (no bean) is made at that system and stage and kept.
	 * @param stageNum the stage number
	 * @return the type
	 */
	public Type getOrCreateType(String typeName, String envName, String stageNum, String sysName) {
		Type type = loadAndGetType(typeName, envName, stageNum, sysName);
		if (type != null) {
			return type;
		}
		synchronized (this) {
			// The lookup includes name-only types, so each name-only type is made only once and
			// then reused.
			type = findType(typeName, envName, stageNum, sysName, false);
			if (type == null) {
				Environment env = find(environments, envName);
				if (env == null) {
					// The environment, system and stage made here are attached to the type only;
					// they are not added to environments or to each other's lists.
					env = new Environment(envName, this);
				}
				System sys = env.findSystem(sysName);
				if (sys == null) {
					sys = new System(sysName);
					sys.setEnvironment(env);
				}
				Stage stage = env.findStage(new Stage(stageNum).getSequenceNumber());
				if (stage == null) {
					stage = new Stage(stageNum);
					stage.setEnvironment(env);
				}
				type = new Type(typeName, sys, stage);
				types.add(type);
			}
			return type;
		}
	}

	private synchronized Type findLoadedType(String typeName, String envName, String stageNum, String sysName) {
		return findType(typeName, envName, stageNum, sysName, true);
	}

	/** Finds a type by its names; a stage number "*" (or null) matches any stage. */
	private Type findType(String typeName, String envName, String stageNum, String sysName, boolean loadedOnly) {
		// For example, "*" or null matches a type at any stage, while " 2" matches a type whose
		// stage name trims to "2".
		boolean anyStage = stageNum == null || "*".equals(stageNum.trim()); //$NON-NLS-1$
		for (Type type : types) {
			Stage stage = type.getStage();
			// Types whose stage has no environment never match; names compare case-insensitively,
			// and stage names compare exactly after trimming.
			if ((!loadedOnly || type.getBean() != null) && type.getName().equalsIgnoreCase(typeName)
					&& stage.getEnvironment() != null && stage.getEnvironment().getName().equalsIgnoreCase(envName)
					&& type.getSystem().getName().equalsIgnoreCase(sysName)
					&& (anyStage || stage.getName().trim().equals(stageNum.trim()))) {
				return type;
			}
		}
		return null;
	}

	private static String typesKey(String envName, String sysName) {
		// The key is upper-cased so that it matches whatever case the names came in: "Dev" and
		// "sys1" give "DEV|SYS1".
		return (envName + "|" + sysName).toUpperCase(); //$NON-NLS-1$
	}

	private static String typesKey(Type type) {
		// The type's stage must have an environment; a null environment throws here.
		return typesKey(type.getStage().getEnvironment().getName(), type.getSystem().getName());
	}

	private static Environment find(List<Environment> envs, String envName) {
		for (Environment env : envs) {
			if (env.getName().equalsIgnoreCase(envName)) {
				return env;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- persistence

	@Override
	public void saveToMemento(IMemento memento) {
		// Only settings are saved, never the password or the inventory. They go into a new
		// "Connection" child of the given memento, while loadFromMemento expects that child
		// itself.
		IMemento child = memento.createChild("Connection"); //$NON-NLS-1$
		child.putString("name", connectionName); //$NON-NLS-1$
		child.putString("url", url); //$NON-NLS-1$
		child.putString("datasource", datasource); //$NON-NLS-1$
		child.putString("user", userName); //$NON-NLS-1$
		child.putBoolean("mfa", mfaEnabled); //$NON-NLS-1$
		packageFilter.saveToMemento(child);
	}

	@Override
	public void loadFromMemento(IMemento memento) {
		if (memento == null) {
			return;
		}
		connectionName = memento.getString("name"); //$NON-NLS-1$
		url = memento.getString("url"); //$NON-NLS-1$
		datasource = memento.getString("datasource"); //$NON-NLS-1$
		userName = memento.getString("user"); //$NON-NLS-1$
		// getBoolean gives null for a missing key, so an absent flag reads as false.
		mfaEnabled = Boolean.TRUE.equals(memento.getBoolean("mfa")); //$NON-NLS-1$
		packageFilter = new PackageFilter();
		// Only the first "PackageFilter" child is read; without one, the empty filter stays.
		IMemento[] filter = memento.getChildren("PackageFilter"); //$NON-NLS-1$
		if (filter.length > 0) {
			packageFilter.loadFromMemento(filter[0]);
		}
	}
}

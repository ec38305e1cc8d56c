/*
 * Ties one workspace project to a location of a named connection and keeps the elements listed
 * there. fetchMapElements first loads the connection's inventory once, under a lock shared by all
 * projects. It then runs a blocking list job and hands the listed elements to setMapElements,
 * which publishes a new list and fires "map". setRetrieveJobCanceling cancels the listing in
 * progress through listJob, and the result of a cancelled listing is dropped. addElementFromLocal
 * posts a local file as a multipart add, updates the file's mapper entry and schedules a
 * background refresh through refreshElementsInViews. saveToMemento and loadFromMemento use the
 * same keys, so a project survives a restart.
 */
package com.ca.endevor.model;

import com.ca.endevor.core.IStorableInMemento;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.ElementTableRetrieveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.InventoryRetrieveJob;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;

import javax.ws.rs.core.MediaType;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

/**
 * A project maps one workspace project of the same name to a location of a connection
 * (environment, stage, system, subsystem, type and element filter) and holds the elements found
 * there (its element map). The element views listen to its "map" event.
 */
public class Project implements IProject, IStorableInMemento {

	/** Name of the event fired when the element map changed; new value: this project. */
	public static final String P_MAP = "map"; //$NON-NLS-1$
	/** Held while a listing loads a connection's inventory, so that one load serves all. */
	private static final Object INVENTORY_LOCK = new Object();
	/** Memento node of one project. */
	static final String TAG_PROJECT = "Project"; //$NON-NLS-1$

	/**
	 * Together with connection, this is the project's identity: isSameProject compares both, and
	 * ProjectController looks projects up by name only.
	 */
	private String name;
	/**
	 * Only the connection's name is kept; getConnectionObject resolves it on every call, so a
	 * connection replaced under the same name is picked up.
	 */
	private String connection;
	private String environment;
	private String stage;
	private String system;
	private String subsystem;
	private String type;
	private String element;
	/**
	 * The setters turn null into "", and loadFromMemento goes through them, so this field and the
	 * two below stay non-null.
	 */
	private String ccid = ""; //$NON-NLS-1$
	/** Description of the project, also the default comment of its actions. */
	private String description = ""; //$NON-NLS-1$
	private String contextPackage = ""; //$NON-NLS-1$
	/** 2 = search project, 1 = a location kept by names that may hold '*'. */
	private int projectType;
	/** true: list the elements at the project's location only, without search up the map. */
	private boolean projctLocnFilter;
	/** For a search project, the project it was searched from. */
	private String originalSearchProjectName;

	/**
	 * Null until setLocationDescriptor is called; guarded by this object's lock, and
	 * getLocationDescriptor only ever hands out new objects built from it.
	 */
	private LocationDescriptor locationDescriptor;
	/**
	 * Created lazily by getProjectNode, so there is one node per project.
	 */
	private ProjectTreeNode projectNode;
	/**
	 * Replaced as a whole by setMapElements and never changed in place, so readers can keep
	 * iterating an old list; null means not fetched yet, which isActive reports.
	 */
	private volatile LinkedList<Element> mapElements;
	/**
	 * Set by setRetrieveJobCanceling and reset at the start of each fetch; fetchMapElements reads
	 * it after the blocking listing returns.
	 */
	private volatile boolean retrieveCanceling;
	/**
	 * The listing job of the fetch in progress, null otherwise; it is volatile so a cancel from
	 * another thread sees it.
	 */
	private volatile Job listJob;
	/**
	 * The last background refresh, kept so that the next call to refreshElementsInViews can cancel
	 * it.
	 */
	private Job refreshJob;
	/**
	 * Fires P_MAP to the element views.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/** Used when the project is loaded from a memento. */
	Project() {
	}

	/**
	 * @param name - project name, the same as its workspace project
	 * @param connection - connection name
	 * @param environment - environment name (may hold '*' for project type 1)
	 * @param stage - stage number
	 * @param system - system name
	 * @param subsystem - subsystem name
	 * @param type - type name filter
	 * @param element - element name filter, null or empty for all
	 * @param projectType - 2 = search project, 1 = a location kept by names that may hold '*'
	 */
	public Project(String name, String connection, String environment, String stage, String system,
			String subsystem, String type, String element, int projectType) {
		// Nothing is fetched here: the map stays null and isActive is false until fetchMapElements
		// succeeds.
		this.name = name;
		this.connection = connection;
		this.environment = environment;
		this.stage = stage;
		this.system = system;
		this.subsystem = subsystem;
		this.type = type;
		this.element = element;
		this.projectType = projectType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getConnection() {
		return connection;
	}

	@Override
	public Connection getConnectionObject() {
		// Null when no connection of that name exists; callers such as fetchMapElements and
		// getEntryStage check for that.
		return RepositoryController.getInstance().getConnection(connection);
	}

	public String getEnvironmentName() {
		return environment;
	}

	public String getStageNum() {
		return stage;
	}

	public String getSystemName() {
		return system;
	}

	public String getSubsystemName() {
		return subsystem;
	}

	/**
	 * @return the type name filter of the project
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the element name filter, null or empty for all elements
	 */
	public String getElement() {
		return element;
	}

	public String getCCID() {
		return ccid;
	}

	public void setCCID(String ccid) {
		// Null is stored as "", so a saved and reloaded project always has a non-null CCID.
		this.ccid = ccid == null ? "" : ccid; //$NON-NLS-1$
	}

	/**
	 * @return the description, also the default comment of actions
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description; //$NON-NLS-1$
	}

	@Override
	public String getContextPackage() {
		return contextPackage;
	}

	public void setContextPackage(String contextPackage) {
		this.contextPackage = contextPackage == null ? "" : contextPackage; //$NON-NLS-1$
	}

	/**
	 * @return 2 = search project, 1 = a location kept by names that may hold '*'
	 */
	public int getProjectType() {
		return projectType;
	}

	public boolean isSearchProject() {
		// Type 1 and the 0 given by loadFromMemento to a memento without a type are not search
		// projects.
		return projectType == 2;
	}

	/**
	 * @return for a search project, the name of the project it was searched from
	 */
	public String getOriginalSearchProjectName() {
		return originalSearchProjectName;
	}

	public void setOriginalSearchProjectName(String originalName) {
		this.originalSearchProjectName = originalName;
	}

	/**
	 * @return true when the elements are listed at the project's location only (no map search)
	 */
	public boolean getProjctLocnFilter() {
		return projctLocnFilter;
	}

	public void setProjctLocnFilter(boolean locationOnly) {
		this.projctLocnFilter = locationOnly;
	}

	/**
	 * Returns a copy, so callers that set a stage on it (elements made from local files) leave the
	 * project's location as it is. Before the location is set, it is built from the names.
	 */
	public synchronized LocationDescriptor getLocationDescriptor() {
		// When no descriptor is set, a new one is built from the stored names plus the connection
		// object. Otherwise a new descriptor is made from the parts of the kept one, so a caller
		// that changes it leaves the kept one as it is.
		LocationDescriptor loc = locationDescriptor;
		if (loc == null) {
			return new LocationDescriptor(environment, system, subsystem, stage, getConnectionObject());
		}
		return new LocationDescriptor(loc.getEnvironment(), loc.getSystem(), loc.getSubsystem(), loc.getStage());
	}

	public synchronized void setLocationDescriptor(LocationDescriptor locationDescriptor) {
		this.locationDescriptor = locationDescriptor;
	}

	public Environment getEnvironment() {
		// This getter and the two below each build a fresh descriptor copy on every call.
		return getLocationDescriptor().getEnvironment();
	}

	public com.ca.endevor.model.entities.System getSystem() {
		return getLocationDescriptor().getSystem();
	}

	public SubSystem getSubsystem() {
		return getLocationDescriptor().getSubsystem();
	}

	/**
	 * @return the sequence number of the entry stage of the project's environment; the project's
	 *         stage when the environment is not known
	 */
	public String getEntryStage() {
		// Falls back to the stored stage when the connection is missing, the environment is
		// unknown, or the environment has no entry stage.
		Connection conn = getConnectionObject();
		Environment env = conn == null ? null : conn.findEnvironment(environment);
		Stage entry = env == null ? null : env.findEntryStage();
		return entry == null ? stage : entry.getSequenceNumberAsString();
	}

	/**
	 * @throws NumberFormatException when the entry stage is not a number
	 */
	public int getEntryStageAsInt() {
		// With a stage field such as "1", this gives 1; a null stage makes parseInt throw as well.
		return Integer.parseInt(getEntryStage());
	}

	/**
	 * @return the type of the project's environment and system at its entry stage, or null
	 */
	public Type getType(String typeName) {
		// Asks for the type only once, at the entry stage, so the types are not reloaded.
		return getType(typeName, getEntryStage(), 1);
	}

	/**
	 * Gets a type of the project's environment and system from the connection, which loads the
	 * types when it has not got them.
	 * 
	 * @param attempts - how many times to ask; each further attempt reloads the types first
	 * @return the type, or null when unknown
	 */
	public Type getType(String typeName, String stageNum, int attempts) {
		Connection conn = getConnectionObject();
		Type found = null;
		// With attempts = 2: pass 0 asks loadAndGetType, and if that gives null, pass 1 forces a
		// reload of the types for the environment and system and asks again. With attempts = 0 or
		// no connection, nothing is asked and null is returned.
		for (int i = 0; conn != null && found == null && i < attempts; i++) {
			if (i > 0) {
				conn.loadTypes(getEnvironment(), getSystem(), true);
			}
			found = conn.loadAndGetType(typeName, environment, stageNum, system);
		}
		// The warning is logged both for an unknown type and for a missing connection.
		if (found == null) {
			UIPlugin.logWarning("[" + connection + "] - " + Messages.Project_UnknownType + " " + typeName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return found;
	}

	/**
	 * @return the file extension of the type (the type name when it has none)
	 */
	public String getTypeExtension(String typeName, String stageNum) {
		Type t = getType(typeName, stageNum, 1);
		// For an unknown type the name stands in as extension, which matches how
		// findElementInProject also compares against the type name.
		return t == null ? typeName : t.getExtension();
	}

	/**
	 * @return the node of this project in the projects view
	 */
	public synchronized ProjectTreeNode getProjectNode() {
		// Synchronized so that two threads cannot create two nodes for one project.
		if (projectNode == null) {
			projectNode = new ProjectTreeNode(this);
		}
		return projectNode;
	}

	/**
	 * Lists the elements of the project's location (up the map unless the location filter is set)
	 * and keeps them as the element map. A failed or cancelled listing keeps the map as it was.
	 * 
	 * @param notify - true to fire the "map" event to the views afterwards
	 */
	@SuppressWarnings("unchecked")
	public void fetchMapElements(boolean notify) {
		// Reset first, so a cancel requested for an earlier fetch does not drop this one.
		retrieveCanceling = false;
		Connection conn = getConnectionObject();
		// With no connection, the map and listeners are left untouched and no event fires.
		if (conn == null) {
			return;
		}
		// after a restart the first listing loads the inventory, which the elements' locations need
		synchronized (INVENTORY_LOCK) {
			// The inventory job is scheduled blocking inside a lock shared by all projects. A
			// thread waiting on the lock then finds the connection filled and skips a second load.
			if (conn.isEmpty()) {
				EndevorPluginJobManager.getInstance().scheduleBlocking(new InventoryRetrieveJob(conn));
			}
		}
		ListElementActionOptions options = new ListElementActionOptions();
		// Search up the map unless the project is limited to its own location.
		options.setSearch(!projctLocnFilter);
		options.setReturnall(true);
		ListElementsJob<Element> job = new ListElementsJob<Element>(this, options, true, Element.class);
		// Published so that setRetrieveJobCanceling can cancel this job while the call below
		// blocks.
		listJob = job;
		// An equal listing already scheduled is waited for instead, so its list is taken.
		Job done = EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, conn);
		listJob = null;
		// The result is read from the job returned by the manager, which may be another listing
		// already scheduled rather than this one.
		IStatus result = done.getResult();
		// A cancel request, a missing result, or any severity other than OK leaves the old map and
		// fires nothing.
		if (retrieveCanceling || result == null || result.getSeverity() != IStatus.OK) {
			return;
		}
		// The job's list is copied, so the map does not share the job's list.
		setMapElements(new LinkedList<Element>(((ListElementsJob<Element>) done).getElemList()), notify);
	}

	/**
	 * Flags the element retrieval of the project as cancelled (or not); a running listing is
	 * cancelled and its result dropped.
	 */
	public void setRetrieveJobCanceling(boolean canceling) {
		// The flag is set before listJob is read, so a fetch that returns after the cancel drops
		// its result. Passing false does not undo a cancel already sent to a job.
		retrieveCanceling = canceling;
		Job running = listJob;
		if (canceling && running != null) {
			running.cancel();
		}
	}

	/**
	 * @return the element map, null until it was fetched
	 */
	public LinkedList<Element> fetchMapElementsList() {
		return mapElements;
	}

	/**
	 * @return true once the element map was fetched
	 */
	public boolean isActive() {
		return mapElements != null;
	}

	@Override
	public boolean isCurrent() {
		// Compares identity with the controller's selection, so an equal project with the same
		// name and connection is not current.
		return ProjectController.getInstance().getSelectedProject() == this;
	}

	/**
	 * @return true for a project of the same name and connection
	 */
	public boolean isSameProject(Project other) {
		// Two projects with null names and the same connection count as the same.
		return other != null && Objects.equals(name, other.name) && Objects.equals(connection, other.connection);
	}

	/**
	 * Finds an element of the map by the name and extension of a local file. Outside the UI thread
	 * a map not fetched yet is fetched first.
	 * 
	 * @param elementName - element name (file name without extension)
	 * @param extension - file extension: the type's file extension or the type name
	 * @return the first element found, or null
	 */
	public Element findElementInProject(String elementName, String extension) {
		// no view may have listed the project yet: outside the UI thread the list is loaded first
		if (mapElements == null && Display.getCurrent() == null) {
			fetchMapElements(true);
		}
		// The volatile field is read once, so the loop works on one list even if a fetch replaces
		// it meanwhile.
		LinkedList<Element> list = mapElements;
		if (list == null || elementName == null) {
			return null;
		}
		for (Element e : list) {
			Type t = e.getType();
			String typeExt = t == null ? null : t.getExtension();
			// The name must match exactly; the extension matches the type's extension or the type
			// name, case ignored. For example, ("PROG1", "cbl") finds PROG1 of a type with
			// extension CBL, and ("PROG1", "cobol") finds it through a type named COBOL.
			if (elementName.equals(e.getName()) && extension != null
					&& (extension.equalsIgnoreCase(typeExt) || extension.equalsIgnoreCase(e.getTypeName()))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Removes the element (and equal ones at its location) from the element map.
	 * 
	 * @param notify - true to fire the "map" event to the views afterwards
	 */
	public void removeElementFromList(Element ele, boolean notify) {
		LinkedList<Element> list = mapElements;
		if (list == null) {
			return;
		}
		// The list is copied before removal, so views reading the published list are not
		// disturbed.
		list = new LinkedList<Element>(list);
		// Removes the given object and every element for which isSameEndevorEntity holds, so
		// duplicates go too.
		list.removeIf(e -> e == ele || e.isSameEndevorEntity(ele));
		setMapElements(list, notify);
	}

	// Keeps a new list (never changed afterwards, so views may read it while it is replaced)
	private void setMapElements(LinkedList<Element> list, boolean notify) {
		// Each element checks its out-of-sync state against the whole new list before the list
		// becomes visible.
		for (Element e : list) {
			e.refreshOutOfSyncElement(list);
		}
		mapElements = list;
		if (notify) {
			// The old value is null, so PropertyChangeSupport fires even though the new value is
			// the same project object each time.
			support.firePropertyChange(P_MAP, null, this);
		}
	}

	/**
	 * Fetches the element map again in the background; the views are refreshed by its "map" event.
	 * A refresh still waiting is replaced.
	 */
	public synchronized void refreshElementsInViews() {
		// Synchronized with the field update below, so only the newest refresh is left scheduled.
		if (refreshJob != null) {
			refreshJob.cancel();
		}
		// The returned job is kept so the next call can cancel it.
		refreshJob = EndevorPluginJobManager.getInstance().schedule(new ElementTableRetrieveJob(this));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Adds (or updates) the element of a local file of the project. On success the file's map
	 * entry takes the new level, the hash code and the target stage, and the views are refreshed.
	 * 
	 * @param file - the local file, mapped by TempFileManager
	 * @param hashCode - hash code of the file content
	 * @param options - the add options (target location, element name, CCID, comment ...)
	 * @param monitor - cancelled: nothing is added; may be null
	 * @return the status of the add job, null when it did not run
	 */
	public EndevorStatus<?> addElementFromLocal(IFile file, int hashCode, AddActionOptions options,
			IProgressMonitor monitor) {
		// Checked only before the add starts; a cancel after this point does not stop the job.
		if (monitor != null && monitor.isCanceled()) {
			return null;
		}
		Connection conn = getConnectionObject();
		FormDataMultiPart multiPart = new FormDataMultiPart();
		// The file content goes as a text/plain part named "fromFile", read from the file's
		// location on disk.
		multiPart.bodyPart(new FileDataBodyPart("fromFile", file.getLocation().toFile(), //$NON-NLS-1$
				MediaType.TEXT_PLAIN_TYPE));
		multiPart.field("ccid", options.getCcid()); //$NON-NLS-1$
		multiPart.field("comment", options.getComment()); //$NON-NLS-1$
		multiPart.field("oveSign", options.getOverrideSignoutAsQuery()); //$NON-NLS-1$
		multiPart.field("generate", options.getGenerateAfterAddAsQuery()); //$NON-NLS-1$
		multiPart.field("sync", options.getSynchronizeAsQuery()); //$NON-NLS-1$
		// procGroup is sent only when it is non-null and non-empty; the other fields are always
		// sent.
		if (options.getProcessGroupId() != null && !options.getProcessGroupId().isEmpty()) {
			multiPart.field("procGroup", options.getProcessGroupId()); //$NON-NLS-1$
		}
		AddElementJob job = new AddElementJob("Add element " + options.getElementName(), //$NON-NLS-1$
				multiPart, options, conn);
		// Blocks until the add job ends; unlike fetchMapElements, the result is read from this job
		// object itself.
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, conn);
		try {
			// Closed only after the blocking job has finished with the multipart body; a close
			// failure is logged and does not change the outcome.
			multiPart.close();
		} catch (IOException e) {
			UIPlugin.logError(e.getMessage(), e);
		}
		EndevorStatus<?> status = (EndevorStatus<?>) job.getResult();
		// On failure the status goes back as it is, with no mapper update and no refresh.
		if (status == null || status.getSeverity() != IStatus.OK) {
			return status;
		}
		ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(file);
		if (entry != null) {
			BaseElement ele = entry.getElement();
			if (ele != null) {
				ele.setVvll(job.getVvllForElement());
				Stage target = null;
				try {
					// The target stage is found by environment name and stage number. For example,
					// stage "2" looks up stage 2 of options.getEnvironment(); a non-numeric stage
					// leaves target null.
					target = conn.findStage(options.getEnvironment(), Integer.parseInt(options.getStage()));
				} catch (NumberFormatException e) {
					// stage not a number: the element keeps its stage
				}
				// Only an Element that has a location is moved to the target stage; the level
				// above is set for any BaseElement.
				if (ele instanceof Element && ele.getLocation() != null && target != null) {
					((Element) ele).setStage(target);
				}
			}
			// The entry is reset with the new content hash even when it has no element.
			entry.resetDetails(ele, hashCode);
			// The date of the new level is not known yet: the next sync check fills it in.
			entry.setLastLevelTime(null);
			entry.setUnsourced(false);
		}
		// A refresh runs only when the map was fetched, since no view shows an unfetched project.
		if (isActive()) {
			refreshElementsInViews();
		}
		return status;
	}

	@Override
	public void saveToMemento(IMemento memento) {
		// Writes one "Project" child under the given parent, with the same keys that
		// loadFromMemento reads.
		IMemento child = memento.createChild(TAG_PROJECT);
		child.putString("name", name); //$NON-NLS-1$
		child.putString("connection", connection); //$NON-NLS-1$
		child.putString("environment", environment); //$NON-NLS-1$
		child.putString("stage", stage); //$NON-NLS-1$
		child.putString("system", system); //$NON-NLS-1$
		child.putString("subsystem", subsystem); //$NON-NLS-1$
		child.putString("type", type); //$NON-NLS-1$
		child.putString("element", element); //$NON-NLS-1$
		child.putString("ccid", ccid); //$NON-NLS-1$
		child.putString("description", description); //$NON-NLS-1$
		child.putString("contextPackage", contextPackage); //$NON-NLS-1$
		child.putInteger("projectType", projectType); //$NON-NLS-1$
		child.putBoolean("projctLocnFilter", projctLocnFilter); //$NON-NLS-1$
		child.putString("originalSearchProjectName", originalSearchProjectName); //$NON-NLS-1$
	}

	/**
	 * Reads the "Project" node written by saveToMemento.
	 */
	@Override
	public void loadFromMemento(IMemento memento) {
		// A missing key gives null for these plain fields; the three setters below turn null into
		// "".
		name = memento.getString("name"); //$NON-NLS-1$
		connection = memento.getString("connection"); //$NON-NLS-1$
		environment = memento.getString("environment"); //$NON-NLS-1$
		stage = memento.getString("stage"); //$NON-NLS-1$
		system = memento.getString("system"); //$NON-NLS-1$
		subsystem = memento.getString("subsystem"); //$NON-NLS-1$
		type = memento.getString("type"); //$NON-NLS-1$
		element = memento.getString("element"); //$NON-NLS-1$
		setCCID(memento.getString("ccid")); //$NON-NLS-1$
		setDescription(memento.getString("description")); //$NON-NLS-1$
		setContextPackage(memento.getString("contextPackage")); //$NON-NLS-1$
		Integer typeValue = memento.getInteger("projectType"); //$NON-NLS-1$
		// A memento without a type gives 0, which is neither a search project nor type 1.
		projectType = typeValue == null ? 0 : typeValue;
		// A missing or unreadable flag gives false, which means a search up the map.
		projctLocnFilter = Boolean.TRUE.equals(memento.getBoolean("projctLocnFilter")); //$NON-NLS-1$
		originalSearchProjectName = memento.getString("originalSearchProjectName"); //$NON-NLS-1$
	}
}

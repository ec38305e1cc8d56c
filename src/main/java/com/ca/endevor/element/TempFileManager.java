/*
 * A singleton, registered as a workspace resource listener, holds two maps per project. One maps
 * workspace files to the ListingMapperEntry of the element each copies; the other maps remote data
 * set or USS files to their RemoteMapperEntry. File maps are keyed "kind:project" and made on
 * first request by getMap, which for kind 1 also reads the project's saved map file. serialize
 * writes the kind 1 map and the remote map back together. Map access holds this object's lock; the
 * element methods list and add elements through blocking REST jobs.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.ElementSaveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ResourcesCheckJob;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Keeps the file map of each project: its workspace files with the element each is a copy of
 * (ListingMapperEntry), by kind (1 = project file, 10 = view copy), and the data set and USS files
 * it tracks (RemoteMapperEntry). The project files and remote files are saved per project in the
 * plug-in's state location (a temp folder outside a running platform) and read back when a project
 * is first used. A saved project file whose content no longer has its entry's hash code is marked
 * FILE_CHANGED, the entry takes its new hash, and its line lengths are checked (ResourcesCheckJob).
 */
public class TempFileManager implements IResourceChangeListener {

	/**
	 * Made lazily by the synchronized getInstance and never reset.
	 */
	private static TempFileManager instance;

	/** Files by kind and project name ("kind:project"). */
	private final Map<String, Map<IFile, ListingMapperEntry>> fileMaps = new HashMap<>();

	/** Remote files by project name, each by its path ("DSN(MEMBER)" or "/dir/file"). */
	private final Map<String, Map<String, RemoteMapperEntry>> remoteMaps = new HashMap<>();

	private TempFileManager() {
		// Outside a running workspace the listener cannot be registered. The manager still works,
		// but file changes and deletions are not tracked.
		try {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		} catch (IllegalStateException e) {
			UIPlugin.logWarning(Messages.TempFileManager_NotInitiatedMessage);
		}
	}

	/**
	 * @return the single instance
	 */
	public static synchronized TempFileManager getInstance() {
		if (instance == null) {
			instance = new TempFileManager();
		}
		return instance;
	}

	/**
	 * @param kind the file kind (1 = project file, 10 = view copy)
	 * @return the name of the kind, used in file names
	 */
	public static String getTypeName(int kind) {
		// Any kind but 10 is named local, so the kind 1 map of project P goes to P.local.map.
		return (kind == 10) ? "view" : "local"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Links a project file to an element of the repository: the file becomes a copy of the element
	 * at its current level.
	 *
	 * @param fileName the name of the project file
	 */
	public static void linkWithResource(String fileName, Element element, Project project) {
		TempFileManager manager = getInstance();
		// Locks the manager as its synchronized methods do, so the loop does not race with map
		// changes.
		synchronized (manager) {
			for (Map.Entry<IFile, ListingMapperEntry> e : manager.getMap(1, nameOf(project)).entrySet()) {
				// Matches by name only, so every mapped file of that name in the project is
				// linked, whatever its folder.
				if (e.getKey().getName().equals(fileName)) {
					e.getValue().setDetails(element, project, true);
					e.getValue().setUnsourced(false);
				}
			}
		}
	}

	/**
	 * Maps a file to an element, replacing an earlier entry of the file. The entry is unsourced
	 * while the element does not exist in the repository (a generic element).
	 *
	 * @param kind the file kind (1 = project file, 10 = view copy)
	 */
	public void addFile(int kind, IFile file, BaseElement element, IProject project) {
		addFile(kind, file, element, project, null, null);
	}

	/**
	 * As {@link #addFile(int, IFile, BaseElement, IProject)}, with the CCID and comment of the entry.
	 */
	public synchronized void addFile(int kind, IFile file, BaseElement element, IProject project, String ccid,
			String comment) {
		if (file == null) {
			return;
		}
		// The new entry replaces any earlier one for the file, together with that entry's flag.
		// Its hash comes from the file now on disk, or is null when the file cannot be read.
		ListingMapperEntry entry = new ListingMapperEntry(element, project);
		entry.setCcid(ccid, comment);
		entry.setUnsourced(element == null || element.isGeneric());
		entry.setHashCode(hashOf(file));
		// Only the in-memory map changes. The map file is written by removeFile, addRemoteFile or
		// serializeProjectFileMap.
		getMap(kind, nameOf(project)).put(file, entry);
	}

	/**
	 * Drops a file from the map and saves the project's map.
	 *
	 * @param delete true to delete the workspace file too
	 */
	public void removeFile(IFile file, boolean delete) {
		if (file == null) {
			return;
		}
		// The maps are looked up by the file's own project, not by nameOf.
		String projectName = file.getProject().getName();
		synchronized (this) {
			for (Map.Entry<String, Map<IFile, ListingMapperEntry>> e : fileMaps.entrySet()) {
				// The suffix matches every kind of the project, so for project P the file leaves
				// both "1:P" and "10:P".
				if (e.getKey().endsWith(":" + projectName)) { //$NON-NLS-1$
					e.getValue().remove(file);
				}
			}
		}
		// The delete runs outside the lock. Its REMOVED delta reaches resourceChanged, which then
		// finds nothing left to remove.
		if (delete && file.exists()) {
			try {
				file.delete(true, null);
			} catch (CoreException e) {
				UIPlugin.logError(Messages.TempFileManager_ResourceDeleteError, e);
			}
		}
		// The kind 1 map is saved whatever kind the file had.
		serialize(1, projectName);
	}

	/**
	 * Drops the file of an element from the map, see {@link #removeFile(IFile, boolean)}.
	 */
	public void removeFile(int kind, BaseElement element, IProject project, boolean delete) {
		removeFile(getFile(kind, element, project), delete);
	}

	/**
	 * @return the map entry (file and its ListingMapperEntry) of the element's file, null when none
	 */
	public synchronized Map.Entry<IFile, ListingMapperEntry> getHashMapEntry(int kind, BaseElement element,
			IProject project) {
		if (element == null || project == null) {
			return null;
		}
		for (Map.Entry<IFile, ListingMapperEntry> e : getMap(kind, nameOf(project)).entrySet()) {
			BaseElement mapped = e.getValue().getElement();
			// A match needs the same name plus one of these: the same object, the same type name,
			// or a file extension equal to the element type's extension. Example: element PROG,
			// whose type has extension cbl, matches a mapped PROG.cbl even when that entry's
			// element has another type name.
			if (mapped != null && element.getName().equals(mapped.getName())
					&& (mapped == element || Objects.equals(element.getTypeName(), mapped.getTypeName())
							|| element.getType() != null
									&& Objects.equals(e.getKey().getFileExtension(), element.getType().getExtension()))) {
				// When several files qualify, the first in insertion order wins.
				return e;
			}
		}
		return null;
	}

	/**
	 * @return the file of the element (same name and type), null when none
	 */
	public IFile getFile(int kind, BaseElement element, IProject project) {
		Map.Entry<IFile, ListingMapperEntry> e = getHashMapEntry(kind, element, project);
		return (e == null) ? null : e.getKey();
	}

	/**
	 * @return the entry of the element's file, null when none
	 */
	public ListingMapperEntry getListingMapperEntry(int kind, BaseElement element, IProject project) {
		Map.Entry<IFile, ListingMapperEntry> e = getHashMapEntry(kind, element, project);
		return (e == null) ? null : e.getValue();
	}

	/**
	 * @return the entry of a project file or view copy, null when the file is not mapped
	 */
	public ListingMapperEntry getListingMapperEntry(IFile file) {
		ListingMapperEntry entry = getEntry(1, file);
		// Project files are searched before view copies.
		return (entry != null) ? entry : getEntry(10, file);
	}

	/**
	 * @param name the file name
	 * @return the mapped file of that name; for kind 1 also an unmapped file of that name in the
	 *         project folder; null when none
	 */
	public IFile getFile(int kind, String name, IProject project) {
		synchronized (this) {
			for (IFile f : getMap(kind, nameOf(project)).keySet()) {
				if (f.getName().equals(name)) {
					return f;
				}
			}
		}
		// For kind 1, an unmapped file of that name at the project root is also returned if the
		// workspace or the disk has it. The disk check finds files written but not yet refreshed.
		if (kind == 1) {
			IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(nameOf(project)).getFile(name);
			if (f.exists() || f.getLocation() != null && f.getLocation().toFile().exists()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * @return the files of the kind mapped in the project
	 */
	public synchronized List<IFile> getFilesForProject(int kind, String projectName) {
		// Returns a copy, so callers may iterate it while the map changes.
		return new ArrayList<>(getMap(kind, projectName).keySet());
	}

	/**
	 * Gives the element of a file. A file whose element has no type yet (read back from the saved
	 * map) takes the element of the project's list with its name and extension, when there is one.
	 *
	 * @return the element, null when the file is not mapped
	 */
	public BaseElement getElement(int kind, IFile file) {
		ListingMapperEntry entry = getEntry(kind, file);
		if (entry == null) {
			return null;
		}
		BaseElement element = entry.getElement();
		// Entries read from the map file may lack an element or its type. The first lookup fills
		// them from the project's list by base name and extension, and later calls get the stored
		// element.
		if ((element == null || element.getType() == null) && entry.getProject() instanceof Project) {
			Element found = ((Project) entry.getProject()).findElementInProject(
					FilenameUtils.getBaseName(file.getName()), file.getFileExtension());
			if (found != null) {
				entry.setDetails(found, null, false);
				element = found;
			}
		}
		return element;
	}

	/**
	 * @return the type of the file's element, null when not known
	 */
	public Type getEndevorType(int kind, IFile file) {
		BaseElement element = getElement(kind, file);
		return (element == null) ? null : element.getType();
	}

	/**
	 * Refreshes an element from the repository (its level, signout ... and the element up the map
	 * it is out of sync with) and checks whether its project file is still in sync with it.
	 *
	 * @return the status of the list, with error severity when the element was not found, null
	 *         when the list did not run
	 */
	public EndevorStatus updateElement(Element element, IProject project) {
		ListElementActionOptions options = new ListElementActionOptions();
		// With search and returnall the list can hold more than this element; the element is
		// picked from it below.
		options.setSearch(true);
		options.setReturnall(true);
		@SuppressWarnings("unchecked")
		ListElementsJob<Element> job = (ListElementsJob<Element>) EndevorPluginJobManager.getInstance()
				.scheduleRESTBlocking(new ListElementsJob<>(element, options, true, Element.class),
						element.getProject().getConnectionObject());
		// No result means the job ended without a status; nothing is changed.
		if (job.getResult() == null) {
			return null;
		}
		List<Element> list = job.getElemList();
		// The same repository entity is tried first, then the first entry with the same full name.
		int index = EndevorUtils.getIndexOfElementInList(element, list, true);
		if (index < 0) {
			index = EndevorUtils.getIndexOfElementInList(element, list, false);
		}
		if (index < 0) {
			return new EndevorStatus<>(IStatus.ERROR, UIPlugin.PLUGIN_ID,
					Messages.bind(Messages.AddElements_ElementNotExists, element.getName()));
		}
		// The element takes the listed data, and the whole list goes to refreshOutOfSyncElement.
		element.updateFromElement(list.get(index));
		element.refreshOutOfSyncElement(list);
		ListingMapperEntry entry = getListingMapperEntry(1, element, project);
		// Only an element with a project file has its entry refreshed and its sync state checked.
		if (entry != null) {
			entry.setDetails(element, null, false);
			entry.updateIfSynchronized();
		}
		return (EndevorStatus) job.getResult();
	}

	/**
	 * Adds (or updates) the element of a project file (Project.addElementFromLocal updates the
	 * file's entry). Without a monitor the add runs as an ElementSaveJob.
	 *
	 * @param hashCode hash code of the file's content, null to take it from the file
	 * @return the status of the add, null when it did not run
	 */
	public EndevorStatus addToEndevorFromLocal(Project project, IFile file, Integer hashCode,
			AddActionOptions options, IProgressMonitor monitor) {
		// A file that cannot be hashed passes 0 as its hash.
		Integer hash = (hashCode != null) ? hashCode : hashOf(file);
		int hashValue = (hash == null) ? 0 : hash;
		// With a monitor the add runs in the caller's thread. Without one it runs as a blocking
		// ElementSaveJob, whose plain IStatus is turned into an EndevorStatus.
		if (monitor != null) {
			monitor.subTask(Messages.TempFileManager_AddingElement);
			return project.addElementFromLocal(file, hashValue, options, monitor);
		}
		Job job = EndevorPluginJobManager.getInstance()
				.scheduleBlocking(new ElementSaveJob(file, hashValue, project, options));
		IStatus result = job.getResult();
		return (result == null) ? null : new EndevorStatus<>(result.getSeverity(), UIPlugin.PLUGIN_ID, result.getMessage());
	}

	/**
	 * Adds (or updates) an element from a data set member or USS file (the options' from-DSN or
	 * from-USS information).
	 *
	 * @return the status of the add, null when it did not run
	 */
	public EndevorStatus addToEndevorFromMF(Project project, Element element, AddActionOptions options,
			IProgressMonitor monitor) {
		// Environment and stage default to the element's own; the options object is changed in
		// place.
		if (options.getEnvironment() == null) {
			options.setEnvironment(element.getEnvironment().getName());
		}
		if (options.getStage() == null) {
			options.setStage(element.getStage().getSequenceNumberAsString());
		}
		if (monitor != null) {
			monitor.subTask(Messages.TempFileManager_AddingElement);
		}
		// The form carries the add options as fields. procGroup is sent only when set, and the
		// source is given either as data set and member or as USS path and file name.
		FormDataMultiPart form = new FormDataMultiPart();
		form.field("ccid", options.getCcid()).field("comment", options.getComment()) //$NON-NLS-1$ //$NON-NLS-2$
				.field("oveSign", options.getOverrideSignoutAsQuery()) //$NON-NLS-1$
				.field("generate", options.getGenerateAfterAddAsQuery()) //$NON-NLS-1$
				.field("sync", options.getSynchronizeAsQuery()); //$NON-NLS-1$
		if (options.getProcessGroupId() != null && !options.getProcessGroupId().isEmpty()) {
			form.field("procGroup", options.getProcessGroupId()); //$NON-NLS-1$
		}
		if (options.isFromDSN()) {
			form.field("fromDSN", options.getFromDsn()).field("fromMember", options.getFromMember()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			form.field("fromPath", options.getFromUssPath()).field("fromFileName", options.getFromUssFileName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Job job = EndevorPluginJobManager.getInstance().scheduleRESTBlocking(new AddElementJob(
				Messages.TempFileManager_AddingElement, form, options, project.getConnectionObject()),
				project.getConnectionObject());
		return (EndevorStatus) job.getResult();
	}

	/**
	 * Records a data set member or USS file that the project tracks (replacing an earlier entry of
	 * that file) and saves the project's map.
	 */
	public void addRemoteFile(RemoteMapperEntry entry) {
		String projectName = nameOf(entry.getProject());
		synchronized (this) {
			// The project's saved map must be read first. load puts the saved remote map in place,
			// which would drop an entry added before it.
			getMap(1, projectName);
			// Keying by path makes a second retrieve to the same member or file replace its entry.
			// LinkedHashMap keeps the entries in recording order.
			remoteMaps.computeIfAbsent(projectName, k -> new LinkedHashMap<>())
					.put(pathOf(entry.getEseDirectory()), entry);
		}
		serialize(1, projectName);
	}

	/**
	 * @return the data set members and USS files the project tracks
	 */
	public synchronized List<RemoteMapperEntry> getRemoteFiles(IProject project) {
		String projectName = nameOf(project);
		// Triggers the load of the saved map, so saved remote files are present before they are
		// listed.
		getMap(1, projectName);
		return new ArrayList<>(remoteMaps.getOrDefault(projectName, new HashMap<>()).values());
	}

	/**
	 * Saves the project's map of the kind (project files, with the remote files) in the plug-in's
	 * state location.
	 */
	public void serializeProjectFileMap(int kind, IProject project) {
		if (project != null) {
			serialize(kind, nameOf(project));
		}
	}

	/**
	 * Marks a saved project file FILE_CHANGED when its content no longer has the entry's hash code,
	 * and schedules its line-length check.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getDelta() == null) {
			return;
		}
		try {
			event.getDelta().accept(delta -> {
				// Returning true descends into projects and folders. A file has no children, so
				// false stops there.
				if (delta.getResource().getType() != IResource.FILE) {
					return true;
				}
				IFile file = (IFile) delta.getResource();
				// A deleted file leaves every map, of all kinds and projects; the map file is not
				// rewritten here.
				if (delta.getKind() == IResourceDelta.REMOVED) {
					synchronized (this) {
						fileMaps.values().forEach(map -> map.remove(file));
					}
				} else if ((delta.getFlags() & IResourceDelta.CONTENT) != 0 && fileChanged(file)) {
					new ResourcesCheckJob(file).schedule();
				}
				return false;
			});
		} catch (CoreException e) {
			UIPlugin.logError(e);
		}
	}

	private synchronized boolean fileChanged(IFile file) {
		// Only the kind 1 map of the file's own project is looked at, so view copies are never
		// marked.
		Map<IFile, ListingMapperEntry> map = fileMaps.get("1:" + file.getProject().getName()); //$NON-NLS-1$
		ListingMapperEntry entry = (map == null) ? null : map.get(file);
		return entry != null && markIfChanged(file, entry);
	}

	// true when the file's content differs from its entry's: the flag is set and the entry takes the
	// file's hash (Revert compares the server's text with it)
	private static boolean markIfChanged(IFile file, ListingMapperEntry entry) {
		Integer hash = hashOf(file);
		// Objects.equals treats two null hashes as equal, so an unreadable file with no stored
		// hash is not marked.
		if (Objects.equals(hash, entry.getHashCode())) {
			return false;
		}
		entry.setFileStatusFlag(StatusFlag.FILE_CHANGED);
		// The entry takes the new hash, so one change marks the file once. A later save marks it
		// again only if the content differs once more.
		entry.setHashCode(hash);
		return true;
	}

	private synchronized ListingMapperEntry getEntry(int kind, IFile file) {
		return (file == null) ? null : getMap(kind, file.getProject().getName()).get(file);
	}

	// the map of the kind for the project, the project files read back on first use
	private synchronized Map<IFile, ListingMapperEntry> getMap(int kind, String projectName) {
		// Example: kind 1 of project P gives "1:P".
		String key = kind + ":" + projectName; //$NON-NLS-1$
		Map<IFile, ListingMapperEntry> map = fileMaps.get(key);
		if (map == null) {
			map = new LinkedHashMap<>();
			fileMaps.put(key, map);
			// Only project files are persisted; kind 10 maps start empty each session.
			if (kind == 1) {
				// load runs with the lock held and after the empty map is stored. Other threads
				// wait, and a later request for the key does not load again.
				load(projectName, map);
			}
		}
		return map;
	}

	// reads the saved map of project files and remote files; entries whose file changed meanwhile are FILE_CHANGED
	@SuppressWarnings("unchecked")
	private void load(String projectName, Map<IFile, ListingMapperEntry> map) {
		File mapFile = stateFile(projectName, 1);
		// A project with no saved map keeps empty maps.
		if (!mapFile.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mapFile))) {
			// The two objects are read in the order serialize wrote them: files by
			// project-relative path, then remote files by path key.
			Map<String, ListingMapperEntry> files = (Map<String, ListingMapperEntry>) in.readObject();
			Map<String, RemoteMapperEntry> remote = (Map<String, RemoteMapperEntry>) in.readObject();
			IProject project = ProjectController.getInstance().getProject(projectName);
			org.eclipse.core.resources.IProject folder = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);
			for (Map.Entry<String, ListingMapperEntry> e : files.entrySet()) {
				IFile file = folder.getFile(e.getKey());
				ListingMapperEntry entry = e.getValue();
				// Files gone from disk are dropped; a file with no local location is kept.
				if (file.getLocation() != null && !file.getLocation().toFile().exists()) {
					continue; // deleted meanwhile
				}
				if (project != null) {
					try {
						// A RuntimeException here is logged and the entry is kept without its
						// element. getElement can fill it later from the project's list.
						entry.setDetails(file, project);
					} catch (RuntimeException ex) {
						UIPlugin.logError(ex); // the project's inventory is not loaded: no element yet
					}
				}
				// The saved hash is compared with the file as it is now, so edits made while the
				// workbench was closed are marked FILE_CHANGED.
				markIfChanged(file, entry);
				map.put(file, entry);
			}
			for (Map.Entry<String, RemoteMapperEntry> e : remote.entrySet()) {
				String path = e.getKey();
				// Rebuilds the directory from the key pathOf made. "/u/d/f" is cut at the last
				// slash into /u/d and f. "A.B(M)" is cut at the last parenthesis into A.B and M,
				// dropping the closing one, and "A.B()" gives an empty member.
				int cut = path.lastIndexOf(path.startsWith("/") ? "/" : "("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				e.getValue().setEseDirectory(path.startsWith("/") //$NON-NLS-1$
						? new ESEUSSPath(path.substring(0, cut), path.substring(cut + 1))
						: new ESEDsname(path.substring(0, cut), path.substring(cut + 1, path.length() - 1)));
				// Remote entries get no project when ProjectController has none of that name, or
				// has one that is not a Project.
				e.getValue().setProject((project instanceof Project) ? (Project) project : null);
			}
			// Replaces any remote map of the project, which is why addRemoteFile and
			// getRemoteFiles load before using it.
			remoteMaps.put(projectName, new LinkedHashMap<>(remote));
		} catch (IOException e) {
			UIPlugin.logError(Messages.TempFileManager_MapNotOpenError, e);
		} catch (ClassNotFoundException | ClassCastException | IllegalStateException e) {
			UIPlugin.logError(Messages.TempFileManager_MapBadObjectsError, e);
		}
	}

	private void serialize(int kind, String projectName) {
		HashMap<String, ListingMapperEntry> files = new HashMap<>();
		HashMap<String, RemoteMapperEntry> remote;
		synchronized (this) {
			// Keys are project-relative portable paths, the form load turns back into files with
			// getFile. The snapshot is taken under the lock and written after the lock is
			// released.
			getMap(kind, projectName).forEach((f, e) -> files.put(f.getProjectRelativePath().toPortableString(), e));
			remote = new HashMap<>(remoteMaps.getOrDefault(projectName, new HashMap<>()));
		}
		// Each write replaces the project's map file for the kind.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile(projectName, kind)))) {
			out.writeObject(files);
			out.writeObject(remote);
		} catch (IOException e) {
			UIPlugin.logError(Messages.TempFileManager_MapNotOpenError, e);
		}
	}

	// the map file of a project: in the plug-in's state location, or a temp folder outside a running platform
	private static File stateFile(String projectName, int kind) {
		File dir;
		try {
			// Outside a running platform, getDefault() or its state location fails with a
			// RuntimeException, and the temp folder is used.
			dir = UIPlugin.getDefault().getStateLocation().toFile();
		} catch (RuntimeException e) {
			dir = new File(System.getProperty("java.io.tmpdir"), UIPlugin.PLUGIN_ID); //$NON-NLS-1$
			dir.mkdirs();
		}
		// Example: project P and kind 1 give P.local.map.
		return new File(dir, projectName + "." + getTypeName(kind) + ".map"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// the project whose map holds the files: a search project's files are in its original project
	private static String nameOf(IProject project) {
		// For a search project (type 2) that names its original, the original project's maps are
		// used.
		if (project instanceof Project && ((Project) project).getProjectType() == 2
				&& ((Project) project).getOriginalSearchProjectName() != null) {
			return ((Project) project).getOriginalSearchProjectName();
		}
		return project.getName();
	}

	// the key of a remote file: "/dir/file" or "DSN(MEMBER)" ("DSN()" for a sequential data set)
	private static String pathOf(ESEDirectory dir) {
		if (dir instanceof ESEUSSPath) {
			return ((ESEUSSPath) dir).getPath() + "/" + dir.getName(); //$NON-NLS-1$
		}
		ESEDsname dsn = (ESEDsname) dir;
		// Example: member M of A.B gives "A.B(M)"; a sequential A.B gives "A.B()".
		return dsn.getDsname() + "(" + (dsn.isSequential() ? "" : dsn.getMember()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Integer hashOf(IFile file) {
		try {
			// Null when the file has no local location or cannot be read; markIfChanged compares
			// these nulls too.
			return (file.getLocation() == null) ? null : FileUtils.getFileHashCode(file.getLocation().toFile());
		} catch (IOException e) {
			return null;
		}
	}
}

/*
 * Keeps the projects, the selected project and the per-node processing marks as one lazily made
 * singleton. The constructor loads the saved projects from an XMLMemento file, and every add or
 * remove saves them again and then fires "projects". The processing marks are kept only in memory,
 * and each change fires "processing" with the node. Search projects live only in memory and are
 * not written out.
 */
package com.ca.endevor.model;

import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Keeps the projects (saved as an XMLMemento in the plug-in's state location, or in the temp
 * folder outside a running plug-in), the selected project and the processing marks of the tree
 * nodes. Listeners get "projects" when a project is added or removed and "processing" when a
 * mark changes.
 */
public final class ProjectController {

	/** Name of the event fired when a project was added or removed. */
	public static final String P_PROJECTS = "projects"; //$NON-NLS-1$
	/** Name of the event fired when a processing mark changes; new value: the node. */
	public static final String P_PROCESSING = "processing"; //$NON-NLS-1$
	/**
	 * The file lives in the folder chosen by getStoreFile.
	 */
	private static final String STORE_FILE = "projects.xml"; //$NON-NLS-1$
	private static final String TAG_PROJECTS = "Projects"; //$NON-NLS-1$

	/**
	 * Created on the first getInstance call, under the class lock.
	 */
	private static ProjectController instance;

	/**
	 * Copy-on-write, so the loops in getProjectList, getProject and saveProjects work on a
	 * snapshot while projects are added or removed.
	 */
	private final List<Project> projects = new CopyOnWriteArrayList<Project>();
	/**
	 * Marks are keyed by node; the text is never null, so getProcessingText returning null means
	 * no mark.
	 */
	private final Map<IProcessIndicationElement, String> processing = new ConcurrentHashMap<IProcessIndicationElement, String>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private volatile IProject selectedProject;

	private ProjectController() {
		// The first getInstance call reads the saved projects here, before anything else can see
		// the instance.
		loadProjects();
	}

	/**
	 * @return the single instance; the saved projects are loaded when it is made
	 */
	public static synchronized ProjectController getInstance() {
		if (instance == null) {
			instance = new ProjectController();
		}
		return instance;
	}

	/**
	 * @param includeSearchProjects - false leaves out search projects (type 2)
	 * @return the project names
	 */
	public String[] getProjectList(boolean includeSearchProjects) {
		List<String> names = new ArrayList<String>();
		for (Project p : projects) {
			if (includeSearchProjects || !p.isSearchProject()) {
				names.add(p.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the project of that name, or null
	 */
	public IProject getProject(String name) {
		for (Project p : projects) {
			// Exact, case-sensitive name match; the first project in list order wins.
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Adds the project, replacing one of the same name, and saves the projects.
	 */
	public void addProject(Project project) {
		// A project of the same name is removed first, so names stay unique; the new project goes
		// to the end of the list.
		IProject old = getProject(project.getName());
		if (old != null) {
			projects.remove(old);
		}
		projects.add(project);
		saveProjects();
		// The old value is null, so the event always fires; listeners must reread the list.
		support.firePropertyChange(P_PROJECTS, null, null);
	}

	/**
	 * Removes the project (unselecting it) and saves the projects.
	 */
	public void removeProject(IProject project) {
		projects.remove(project);
		// Unselects by identity, so removing an equal but distinct object keeps the selection.
		if (selectedProject == project) {
			setSelectedProject(null);
		}
		saveProjects();
		support.firePropertyChange(P_PROJECTS, null, null);
	}

	/**
	 * @return the selected (current) project, or null
	 */
	public IProject getSelectedProject() {
		return selectedProject;
	}

	/**
	 * Selects the current project (the one the element views show).
	 */
	public void setSelectedProject(IProject project) {
		selectedProject = project;
	}

	/**
	 * Marks a node as being processed by a job.
	 * 
	 * @param text - what is being done, shown with the node
	 */
	public void setProcessingForElement(IProcessIndicationElement element, String text) {
		// A null text is stored as "" because a ConcurrentHashMap does not accept null values.
		processing.put(element, text == null ? "" : text); //$NON-NLS-1$
		support.firePropertyChange(P_PROCESSING, null, element);
	}

	public void removeProcessingElement(IProcessIndicationElement element) {
		// The event fires only when a mark was actually removed.
		if (processing.remove(element) != null) {
			support.firePropertyChange(P_PROCESSING, null, element);
		}
	}

	/**
	 * @return the processing text of the node, or null when no job works on it
	 */
	public String getProcessingText(IProcessIndicationElement element) {
		return processing.get(element);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Saves the projects, except search projects.
	 */
	public synchronized void saveProjects() {
		// The whole file is rewritten from the current list; search projects are left out, so they
		// are gone after a restart.
		XMLMemento root = XMLMemento.createWriteRoot(TAG_PROJECTS);
		for (Project p : projects) {
			if (!p.isSearchProject()) {
				p.saveToMemento(root);
			}
		}
		// A write failure is logged and not thrown, so the caller's add or remove still stands in
		// memory.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getStoreFile()), StandardCharsets.UTF_8)) {
			root.save(writer);
		} catch (IOException e) {
			UIPlugin.logError(Messages.Project_MapNotOpenError, e);
		}
	}

	// Reads the saved projects, if any
	private void loadProjects() {
		File file = getStoreFile();
		// With no saved file, the list stays empty.
		if (!file.isFile()) {
			return;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			for (IMemento child : XMLMemento.createReadRoot(reader).getChildren(Project.TAG_PROJECT)) {
				Project p = new Project();
				p.loadFromMemento(child);
				// Nodes without a name are skipped.
				if (p.getName() != null) {
					projects.add(p);
				}
			}
		} catch (IOException e) {
			UIPlugin.logError(Messages.Project_MapNotOpenError, e);
		} catch (WorkbenchException e) {
			UIPlugin.logError(Messages.Project_MapBadObjectsError, e);
		}
	}

	// The plug-in's state location; the temp folder when no plug-in runs (outside OSGi)
	private static File getStoreFile() {
		File dir;
		try {
			// Any RuntimeException from this lookup switches to a folder under java.io.tmpdir,
			// which is created when missing.
			dir = UIPlugin.getDefault().getStateLocation().toFile();
		} catch (RuntimeException e) {
			dir = new File(System.getProperty("java.io.tmpdir"), "com.ca.endevor"); //$NON-NLS-1$ //$NON-NLS-2$
			dir.mkdirs();
		}
		return new File(dir, STORE_FILE);
	}
}

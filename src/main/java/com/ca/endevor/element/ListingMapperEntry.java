package com.ca.endevor.element;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.core.resources.IFile;

/**
 * data structure for the listing mapper.
 *
 */
public class ListingMapperEntry implements Serializable {

	public static final long serialVersionUID = -3410659425312332456L;

	/**
	 * Element, project and connection are not serialized and are null after deserialization until
	 * setDetails is called. Versions, project name, ccid, comment, hash code and flags are kept.
	 */
	private transient BaseElement element;
	private transient IProject project;
	private transient Connection conn;
	private String elementVer;
	private String lastLevelTime;
	private String componentVer;

	private String ccid = null;
	private String comment = null;
	private String projectName = null;
	private Integer hashCode = null;

	private EnumSet<StatusFlag> fileStatus = null;
	/**
	 * Starts true, so updateIfSynchronized does nothing until setUnsourced(false) is called.
	 */
	private boolean unsourced = true;

	public ListingMapperEntry(BaseElement element, IProject project, StatusFlag status) {
		fileStatus = EnumSet.of(status);
		setDetails(element, project, true);
	}

	public ListingMapperEntry(BaseElement element, IProject project) {
		fileStatus = EnumSet.noneOf(StatusFlag.class);
		setDetails(element, project, true);
	}

	/**
	 * Takes no version or last level date, so elementVer stays null until it is set.
	 */
	public ListingMapperEntry(IFile file, IProject project) {
		fileStatus = EnumSet.noneOf(StatusFlag.class);
		setElementFromFile(file, project);
		setProjectDetails(project);
	}

	public final void setCcid(String parCcid, String parComment) {
		ccid = parCcid;
		comment = parComment;
	}

	// builds the element from the given file
	private void setElementFromFile(IFile file, IProject prj) {
		element = new Element(file, (Project) prj);
	}

	// Sets the element and, if given, the project; with setVVLL the version and last level date are taken from the element.
	public final synchronized void setDetails(BaseElement parElement, IProject parProject, boolean setVVLL) {
		element = parElement;
		if (parProject != null) {
			setProjectDetails(parProject);
		}
		if (setVVLL && element != null) {
			lastLevelTime = element.getElmLastLLDate();
			elementVer = element.getVvll();
			componentVer = element.getCmpntVvll();
		}
	}

	public final synchronized void setDetails(IFile file, IProject parProject) {
		setElementFromFile(file, parProject);
		setProjectDetails(parProject);
	}

	// stores the project, its name and its connection
	private synchronized void setProjectDetails(IProject parProject) {
		if (parProject != null) {
			project = parProject;
			projectName = project.getName();
			conn = RepositoryController.getInstance().getConnection(project.getConnection());
		}
	}

	// takes the details from the element, clears the status flags and sets the hash code
	public final synchronized void resetDetails(BaseElement e, int hashcode) {
		// Passes a null project so the current project and connection stay in place.
		setDetails(e, null, true);
		resetFileStatusFlag();
		setHashCode(hashcode);
	}

	public boolean isUnsourced() {
		return unsourced;
	}

	public void setUnsourced(boolean unsourced) {
		this.unsourced = unsourced;
	}

	/*
	 * Sets or clears the NOT_SYNCHRONIZED flag depending on whether the
	 * element's version and last level date still match the stored ones.
	 */
	public final synchronized void updateIfSynchronized() {
		BaseElement ele = getElement();
		// Returns without touching the flags when unsourced or when the element has no version.
		if (unsourced || ele.getVvll() == null) {
			return;
		}
		// In sync when the versions match and the stored date is missing or matches. A missing
		// date is filled in below, so the next check also compares dates.
		if (ele.getVvll().equals(elementVer) && (lastLevelTime == null || lastLevelTime.isEmpty() || ele.getElmLastLLDate().equals(lastLevelTime))) {
			unsetFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
			if (lastLevelTime == null || lastLevelTime.isEmpty()) {
				lastLevelTime = ele.getElmLastLLDate(); // fill in a missing last level date
			}
		} else {
			setFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
		}
		return;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getElementVer() {
		return elementVer;
	}

	public void setElementVer(String elementVer) {
		this.elementVer = elementVer;
	}

	public synchronized String getLastLevelTime() {
		return lastLevelTime;
	}

	public synchronized void setLastLevelTime(String lastLevelTime) {
		this.lastLevelTime = lastLevelTime;
	}

	/**
	 * Gets flag field describing the state of Endevor element and local file (STG/changes)
	 * @return - returns the set of flags describing the current state of Endevor element and the local file
	 */
	public EnumSet<StatusFlag> getFileStatus() {
		// The set itself is returned, so a caller's changes alter this entry's flags.
		return fileStatus;
	}

	/**
	 * Sets flag field
	 * @param status - field to set
	 */
	public void setFileStatusFlag(StatusFlag status) {
		if (status == StatusFlag.UNKNOWN) { // set to unknown clears all flags
			fileStatus.clear();
		} else {
			fileStatus.remove(StatusFlag.UNKNOWN); // when set to something else we need to remove unknown
		}
		// Example: {UNKNOWN} plus FILE_CHANGED gives {FILE_CHANGED}, and {FILE_CHANGED,
		// NOT_SYNCHRONIZED} plus UNKNOWN gives {UNKNOWN}.
		fileStatus.add(status);
	}

	/**
	 * Removes flag field
	 * @param status - field to unset
	 */
	public void unsetFileStatusFlag(StatusFlag status) {
		if (status == StatusFlag.UNKNOWN) { // unset of unknown effectively clears all flags
			fileStatus.clear();
		} else {
			fileStatus.remove(StatusFlag.UNKNOWN); // removing any other flag also removes unknown
		}
		// Unsetting UNKNOWN always leaves an empty set.
		fileStatus.remove(status);
	}

	/**
	 * Clears all flags of the file status.
	 */
	public void resetFileStatusFlag() {
		fileStatus.clear();
	}

	/**
	 * Null until setHashCode or resetDetails is called.
	 */
	public Integer getHashCode() {
		return hashCode;
	}

	public void setHashCode(Integer hashCode) {
		this.hashCode = hashCode;
	}

	public synchronized IProject getProject() {
		return project;
	}

	public synchronized BaseElement getElement() {
		return element;
	}

	public Connection getConn() {
		return conn;
	}

	public String getCcid() {
		return ccid;
	}

	public String getComment() {
		return comment;
	}

	public String getComponentVer() {
		return componentVer;
	}

}

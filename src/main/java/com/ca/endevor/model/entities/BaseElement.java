/*
 * Holds the project, type, location and combined version-and-level string shared by element kinds,
 * with subclasses supplying type name, last level date, component vvll and signout. Location
 * getters delegate to the LocationDescriptor, and version and level are cut from vvll.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;

/**
 * Base Element class that could be used for various entities
 * @see Element
 * @see ElementChangeLvl
 *
 */
public abstract class BaseElement extends EndevorModelEntity implements IUsingEndevorType {

	protected Project project;
	protected Type type;
	protected LocationDescriptor location;
	/**
	 * Version and level in one string, for example "0103" gives version "01" and level "03".
	 */
	protected String vvll;
	

	public Project getProject() {
		return project;
	}	
	
	public void setProject(Project project) {
		this.project = project;
	}
	
	@Override
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type=type;
	}
	
	public abstract String getTypeName();
	public abstract String getElmLastLLDate();
	public abstract String getCmpntVvll();
	public abstract String getSignout();
	
	public LocationDescriptor getLocation() {
		return location;
	}
	
	/**
	 * These getters need location to be set, or they throw NullPointerException.
	 */
	public Environment getEnvironment(){	
		return location.getEnvironment();	
	}
				
	public System getSystem(){
		return location.getSystem();
	}

	public SubSystem getSubsystem(){
		return location.getSubsystem();
	}

	public Stage getStage(){
		return location.getStage();
	}
	
	/**
	 * A null vvll reads as empty, so getVersion and getLevel return null.
	 */
	public String getVvll() {
		if (vvll==null)
			return "";
		return vvll;
	}
	/**
	 * Transfer vvll from service bean here
	 */
	public void setVvll(String vvll) {
		this.vvll = vvll;
	}
	
	public String getVersion() {
		if (getVvll()==null||getVvll().isEmpty())
			return null;
		// A vvll of exactly one character throws StringIndexOutOfBoundsException here.
		return getVvll().substring(0, 2);
	}

	public String getLevel() {
		if (getVvll()==null||getVvll().isEmpty())
			return null;
		return getVvll().substring(2);
	}

}

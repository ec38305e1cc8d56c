package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementChangeLvlJsonBean;

/**
 * Class Element Change Lvl for holding the information from the Changed Level table
 * Change level has the same location as the element (refer to the original element)
 * 
 */
public class ElementChangeLvl extends BaseElement {
	
	private Element originalElement;
	private boolean component;
	private ElementChangeLvlJsonBean elementBean;
	
	/**
	 * Create an empty (generic) Change Level without original element and location
	 */	
	public ElementChangeLvl() {
		// Starts empty so getVvll stays "" on generic change levels.
		vvll="";
		// Passing null also sets the location to null, so a generic change level has no location.
		setOriginalElement(null);
	}
	
	/**
	 * Create new Change Level from service bean
	 * @param bean - the bean to create from (ElementChangeLvl Json bean)
	 * @param component - set whether it is component (true) or element(false)
	 * @param prj - Endevor project for which it shall be done
	 */
	public ElementChangeLvl(ElementChangeLvlJsonBean bean, boolean component, Project prj) {
		// The no-arg constructor runs first; its null location is replaced below by one built from
		// the bean.
		this();
		this.project=prj;
		this.elementBean=bean;
		this.name=bean.getFullElmName();		
		this.vvll=bean.getChgVVLL();
		this.component=component;
			Connection conn = project.getConnectionObject();
			Environment env= conn.findEnvironment(bean.getEnvName());
			System system = conn.findSystem(bean.getEnvName(), bean.getSysName());
			SubSystem subsys = conn.findSubSystem(bean.getEnvName(), bean.getSysName(), bean.getSbsName());
			// A non-numeric stage number throws NumberFormatException.
			Stage stage= conn.findStage(bean.getEnvName(),Integer.parseInt(bean.getStgNum()));				
			this.location= new LocationDescriptor(env, system, subsys, stage);
			this.type = conn.getOrCreateType(bean.getTypeName(), env.getName(),  stage.getSequenceNumberAsString(), system.getName());
	}
	
	
	public ElementChangeLvlJsonBean getBean(){
		return elementBean;
	}

	public boolean isComponent() {
		return component;
	}
	

	public Element getOriginalElement() {
		return originalElement;
	}
	
	/**
	 * Replaces the bean-built location with the original element's, and null clears it, so the
	 * last call decides the location.
	 */
	public void setOriginalElement(Element originalElement) {
		this.originalElement = originalElement;
		if (originalElement!=null) // take the location from the original element
			this.location = originalElement.getLocation();
		else
			location=null;
	}
			
	
	public String getChangeVvll() {
		if (isGeneric())
			return "";
		else
			return elementBean.getChgVVLL();
	}
	
	@Override
	public String getElmLastLLDate() {
		// Needs a bean, so this cannot be called on a generic change level.
		if(elementBean.getChgDate()==null)
			return "";
		return elementBean.getChgDate();
	}
	
	@Override
	public String getCmpntVvll() {
		if(elementBean.getCmpntVVLL()==null)
			return "";
		return elementBean.getCmpntVVLL();
	}
	
	
	@Override
	public boolean isGeneric() {
		if (elementBean==null)
			return true;
		return false;
	}


	@Override
	public void copyEntity(EndevorModelEntity entity) {}
	@Override
	public boolean isSameEndevorEntity(EndevorModelEntity entity) {return false;}

	@Override
	public String getTypeName() {
		// Prefers the original element's type name, which may be its file extension when that
		// element has no type.
		if (originalElement==null)
			return type.getName();
		else
			return originalElement.getTypeName();
	}
	
	@Override
	public String getSignout() {
		// Needs a bean; unlike Element, there is no null check on it.
		if (elementBean.getSignoutId()!=null){
			return elementBean.getSignoutId();
		}
		return "";
	}

}

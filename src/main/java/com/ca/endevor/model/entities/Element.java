package com.ca.endevor.model.entities;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * Element Model class - entity for holding Endevor Element.
 * Base element on IUsingEndevorType - have reference to its using Type (used for using stage and Type maps)
 * 
 */
public class Element extends BaseElement{

	/**
	 * List of referencing Components where this Element is used 
	 */
	private List<Component> components = null; 

	private String extension;
	
	private Element outOfSyncElement;
	
	private ElementJsonBean elementBean;
	
	/**
	 * constructor to be used for remote elements from Endevor service
	 */
	public Element() {
		// With no type, getTypeName falls back to the extension, which starts empty here.
		type=null;
		extension = "";
	}
	
	/**
	 * Create new element from service bean
	 * @param bean - the bean to create from (Element Json bean)
	 * @param project - Endevor project for which it shall be done
	 */
	public Element(ElementJsonBean bean, Project project) {
		this.elementBean=bean;
		this.name=bean.getFullElmName();
		this.vvll=bean.getElmVVLL();
		this.extension=bean.getFileExt();
		this.project=project;
		Connection conn = project.getConnectionObject();
		Environment env= conn.findEnvironment(bean.getEnvName());
		System system = conn.findSystem(bean.getEnvName(), bean.getSysName());
		SubSystem subsys = conn.findSubSystem(bean.getEnvName(), bean.getSysName(), bean.getSbsName());
		// A non-numeric stage number throws NumberFormatException; unlike the local-file
		// constructors, it is not caught here.
		Stage stage= conn.findStage(bean.getEnvName(),Integer.parseInt(bean.getStgNum()));				
		location= new LocationDescriptor(env, system, subsys, stage);
		// Runs after the lookups above because it needs the environment name, stage sequence and
		// system name, so none of them may be null.
		type= conn.getOrCreateType(bean.getTypeName(), env.getName(),  stage.getSequenceNumberAsString(), system.getName());
	}
	
	/** used to create a generic Element from a local file and a prj
	 * @param file
	 * @param prj
	 */
	public Element(IFile file, Project prj){
		this.project=prj;
		this.extension=file.getFileExtension();
		this.name = FilenameUtils.removeExtension(file.getName());
		this.location=prj.getLocationDescriptor();
		Stage prjEntryStage = null;
		try{
			// A non-numeric entry stage leaves the stage null rather than failing construction.
			prjEntryStage= prj.getConnectionObject().findStage(prj.getEnvironmentName(),prj.getEntryStageAsInt());
		}catch (NumberFormatException e){
			// entry stage is not a number, the location is left without a stage
		}
		location.setStage(prjEntryStage);
	}


	/**
	 * Constructor used for creating generic elements
	 * @param elementName - name of the element (without extension)
	 * @param location
	 * @param type
	 * @param project
	 */
	public Element(String elementName, LocationDescriptor location, Type type, Project project) {
		this.project=project;
		this.name=elementName;
		this.type=type;
		this.location=location;
	}


	public Element(String elementName, String typeName, Project prj){
		// Runs the no-arg constructor first so the extension is "" and the type starts null before
		// the project type is looked up.
		this();
		this.project = prj;
		this.location = prj.getLocationDescriptor();
		Stage prjEntryStage = null;			
		try{
			prjEntryStage= prj.getConnectionObject().findStage(prj.getEnvironmentName(), prj.getEntryStageAsInt());			
		}catch (NumberFormatException e){
			// entry stage is not a number, the location is left without a stage
		}		
		this.location.setStage(prjEntryStage);		
		this.type = prj.getType(typeName);
		this.name=elementName;			
	}

	/**
	 * Needs a bean, so generic elements cannot call this. Order matters: a missing generate date
	 * gives 1 whatever the return codes are, and only then are the codes checked.
	 */
	public int getStatusDecor() {
		int status_decor = 4;
		int ndvrRc;
		try {
			// An unparseable or null code counts as 20, the most severe value used here.
			ndvrRc = Integer.parseInt(elementBean.getEndevorRC()); 
		} catch (NumberFormatException e) {
			ndvrRc = 20;
		}
		int prRC;
		try {
			prRC = Integer.parseInt(elementBean.getProcRC()); 
		} catch (NumberFormatException e) {
			prRC = 20;
		}
		if (elementBean.getGenerateDate() == null || elementBean.getGenerateDate().isEmpty()) {	
			status_decor = 1;
		} else if (ndvrRc == 0 && prRC == 0) {
			status_decor = 0;
		} else if (ndvrRc <= 8 && prRC <= 4 ) {
			status_decor = 2;
		} else if (ndvrRc > 12 && prRC > 8) {
			status_decor = 4;
		} else {
			status_decor = 3;
		}
		return status_decor;
	}
	
	
	public Image getStatusDecorImage() {
		
		switch ( getStatusDecor() )  {
		  case 1: return UIPlugin.getDefault().getImage("not_generated.png");
		  case 2: return UIPlugin.getDefault().getImage("warning.png");
		  case 3: return UIPlugin.getDefault().getImage("error2.png");
		  case 4: return UIPlugin.getDefault().getImage("error_fatal.png");
		}
		
		// Status 0 (both codes zero) has no overlay image.
		return null;
	}
	
	
	/**
	 * 0 = not signed out, 1 = signed out to another user, 2 = signed out to the current user. The
	 * names are compared trimmed and case-insensitively, so " joe" matches "JOE".
	 */
	public int getSignoutDecor() {
		int signout_decor = 0;
		Connection c = project.getConnectionObject();
		String currentuser =c.getUserName();
		
		if ( !getSignout().trim().isEmpty() ) {
			if (getSignout().trim().toUpperCase().equals(currentuser.trim().toUpperCase()))
				signout_decor = 2;
			else
				signout_decor = 1;
		} else {
			signout_decor = 0;
		}
		
		return signout_decor;
	}

	public Image getSignoutDecorImage() {
		
		switch ( getSignoutDecor() ) {
		  case 1: return UIPlugin.getDefault().getImage("signout_red2.png");
		  case 2: return UIPlugin.getDefault().getImage("log_out_green.png");
		}
		
		return null;
	}
	
	
	public int getPkgLckDecor() {
		int pkg_lck_decor = 0;
		// Backed-out takes priority over a package id when both are set.
		if (elementBean.getBackedOutO() != null) 
			pkg_lck_decor = 1;
		else if (elementBean.getPkgId() != null) 
			pkg_lck_decor = 2;
		return pkg_lck_decor;
	}
		
	
	public Image getPkgLckDecorImage() {

		switch ( getPkgLckDecor()) {
		  case 1: return UIPlugin.getDefault().getImage("backout.png");
		  case 2: return UIPlugin.getDefault().getImage("lock.png");    
		}

		return null;
	}
	
	
	
	public int getElementNameDecor() {
		// The no-source flag "Y" takes priority over components; anything else gets 3.
		int element_name_decor = 3;
		if (elementBean.getNosource()!=null && elementBean.getNosource().equals("Y"))
			element_name_decor = 1;
		else
		if (isUsingComponents())
			element_name_decor = 2;
		return element_name_decor;
	}
	
	
	public Image getElementNameDecorImage() {
	
		switch ( getElementNameDecor() ) {
		  case 1: return UIPlugin.getDefault().getImage("ghost.png");
	      case 2: return UIPlugin.getDefault().getImage("element_component.png");
	      case 3: return UIPlugin.getDefault().getImage("small/element.png");
		  
		}
		
		return null;
	}
	
	/**
	 * Compared with name and type from the bean - used by find element function
	 * @param searchName
	 * @param searchType
	 * @return
	 */
	public boolean hasSameFullName(String searchName, String searchType) {
		// Needs a type; the match is exact and case-sensitive.
		if (name==null || type==null || type.getName() ==null)
			return false;
		if (name.equals(searchName)&&type.getName().equals(searchType))
			return true;
		else
			return false;
	}
	

	/**
	 * Compares full name with given element (main use for checking out of sync)
	 * @param searchEle
	 * @return
	 */
	public boolean hasSameFullName(BaseElement searchEle) {
			// Needs a name and type on both elements; used to pair entries in
			// refreshOutOfSyncElement.
			if (name.equals(searchEle.getName())&&type.getName().equals(searchEle.getType().getName()))
				return true;
			else
				return false;
	}
	

	/**
	 * returns the project where the Model element is retrieved from
	 * @see Project
	 * @return the project
	 */
	@Override
	public Project getProject() {
		return project;
	}
	
	@Override
	public void setProject(Project project) {
		this.project = project;
	}
	
	
	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public Element getOutOfSyncElement() {
		return outOfSyncElement;
	}
	
	/**
	 * Updates the out of sync element reference
	 * looks for the first element following this one in the list with the same name and type;
	 * if its vvll differs from the base vvll of this element
	 * OR the base vvll is the same but the last level date differs from the base date,
	 * it is kept as the out of sync element.
	 * @param listOfElementsInMap
	 */
	public void refreshOutOfSyncElement(List<Element> listOfElementsInMap) {
		// These early returns keep any earlier out-of-sync reference; it is cleared only once a
		// scan actually runs.
		if(listOfElementsInMap == null) {
			return;
		}
		
		int startingIndex = EndevorUtils.getIndexOfElementInList(this, listOfElementsInMap, true);
		// nothing to do if this element is not in the list or is the last one
		if (startingIndex == -1 || startingIndex == listOfElementsInMap.size()-1 ) {
			return;
		}
		
		outOfSyncElement = null;
		    	
		// now, check for the first element which follows this and has the same name AND type
	    for(Iterator<Element> i = listOfElementsInMap.listIterator(startingIndex+1); i.hasNext();) {
	    	Element nextElement = i.next();
	    	// if the names are the same (including type)
	    	if(nextElement.hasSameFullName(this)) {
	    		// found the first element which has the same name
	    		// compare the base VVLL with this element's VVLL
	    		if(!this.getBaseVVLL().equals(nextElement.getVvll())) {
	    			// found out of sync element
	    			outOfSyncElement = nextElement;
	    		} else {
	    			// the base vvll is the same, compare the base dates
	    			if (!this.getBaseDate().equals(nextElement.getElmLastLLDate())) {
		    			// found out of sync element
		    			outOfSyncElement = nextElement;	    				
	    			}
	    		}
	    		return;
	    	}
	    }
	}
	
	public ElementJsonBean getBean() {
		return elementBean;
	}
	
	
	
	/**
	 * For example, name "PROG1" with type "COBOL" gives "PROG1.COBOL".
	 */
	public String getFullName() {
		return name+"."+getTypeName();	
	}
	
	@Override
	public String getTypeName() {
		// Local-file elements without a type use their file extension.
		if(type == null) {
			return extension;
		} else {
			return type.getName();
		}
	}
	
	@Override
	public String getSignout() {
		if (elementBean!=null&&elementBean.getSignoutId()!=null){
			return elementBean.getSignoutId();
		}
		return "";
	}
	
	public final String getCCID() {
		if(elementBean.getLastActCcid()==null)
			return "";
		return elementBean.getLastActCcid();
	}
	
	public final boolean isUsingComponents() {
		if (elementBean.getCmpntVVLL()!=null)
			return true;
		return false;
	}
	
	public final boolean isNosource() {
		if (elementBean.getNosource()!=null && elementBean.getNosource().equals("Y"))
			return true;
		else
			return false;
	}
	
	public final String getProcName() {
		if(elementBean.getProcName()==null)
			return "";
		return elementBean.getProcName();
	}
	
	public final String getProcGroupName() {
		if(elementBean.getProcGrpName()==null)
			return "";
		return elementBean.getProcGrpName();
	}

	
	@Override
	public final String getElmLastLLDate() {
		if (elementBean!=null&&elementBean.getElmLastLLDate()!=null)
			return elementBean.getElmLastLLDate();
		else
			return "";
	}
	@Override
	public String getCmpntVvll() {
		if (elementBean!=null&&elementBean.getCmpntVVLL()!=null)
			return elementBean.getCmpntVVLL();
		else
			return "";
	}
	
	@Override
	public boolean isGeneric() {
		if (elementBean==null)
			return true;
		return false;
	}
	
	/**
	 * compares to element for equality(also with same location)
	 * @param entity - element to be compared
	 * @return true is element has same parameters
	 */
	@Override
	public synchronized boolean isSameEndevorEntity(EndevorModelEntity entity) {
		// Matches on full name and location only; vvll and bean contents are ignored.
		if (entity != null && entity instanceof Element){
			Element compareElement = (Element)entity;
			if(!this.getFullName().equals(compareElement.getFullName())) {
				return false;
			}
			if(!location.isSameLocation(compareElement.getLocation())) {
				return false;
			}		
	    return true;
		}
	    return false;
	}


	@Override
	public final void copyEntity(EndevorModelEntity entity) {
	}
	
	/**
	 * Name, project, extension and components stay as they are; only bean, type, location and vvll
	 * come from the remote element.
	 */
	public void updateFromElement(Element remoteEle) {	
		this.elementBean=remoteEle.elementBean;
		this.type=remoteEle.type;
		this.location=remoteEle.getLocation();
		this.vvll = remoteEle.vvll;
	}

	
	public void updateTypeFromList(List<Type> typesList){
		// Without a break, the last matching type wins; if nothing matches, the current type is
		// kept.
		for (Type typeFromList : typesList) {
			if (typeFromList.getName().equals(getTypeName())){
				this.type=typeFromList;
			}
		}
	}


	/**
	 * Changes the stage on the location object this element holds, so a location must be set.
	 */
	public void setStage(Stage stg) {
		this.location.setStage(stg);
	}

	public String getBaseVVLL() {
		// Generic elements have no bean, so they report an empty base vvll and date.
		if (!isGeneric())
			return elementBean.getBaseVVLL();
		else
			return "";
	}

	public String getBaseDate() {
		if (!isGeneric())		
			return elementBean.getElmBaseDate();
		else
			return "";
	}



}

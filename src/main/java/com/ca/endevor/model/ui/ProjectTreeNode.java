/*
 * Presents a Project as the main explorer node and as a source of properties. The constructor
 * stores the project and registers eleven property descriptors, each pairing an id constant with a
 * label and the "Info" category. getPropertyValue then maps each id back to a project getter,
 * except the path, which is resolved through the workspace. getNodeName shows the project name,
 * and there is no tooltip.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The main node of the Explorer Tree
 */
public class ProjectTreeNode extends EndevorTreeNode implements INodeInProject  {
    /**
     * Each id constant links a descriptor built in initializeProperties to a branch of
     * getPropertyValue. A new property needs both, or its value comes back null.
     */
    public final static String P_ID_CCID = "project.ccid";
    public final static String P_ID_CONNECTION = "project.connection";
    public final static String P_ID_COMMENT = "project.comment";
    public final static String P_ID_ELEMENT = "project.element";
    public final static String P_ID_ENVIRONMENT = "project.environment";
    public final static String P_ID_NOSEARCH = "project.nosearch";
    public final static String P_ID_PATH = "project.path";
    public final static String P_ID_STAGE = "project.stage";
    public final static String P_ID_SUBSYSTEM = "project.subsystem";
    public final static String P_ID_SYSTEM = "project.system";
    public final static String P_ID_TYPE = "project.type";

    /**
     * Read by getPropertyValue and getNodeName. If it is null, every known id and the node name
     * throw NullPointerException.
     */
    private Project project;
    
    public ProjectTreeNode (Project project) {
        this.project = project;
        
        // The descriptors are added while the object is still being built. Because
        // initializeProperties is final, no subclass can replace this step.
        initializeProperties();
    }
    
    @Override
    public Project getProject() {
        return this.project;
    }

    /**
     * Each descriptor takes its display label from UIPlugin.bind with a resource key and is
     * appended to the inherited m_descriptors collection. All use the single category "Info", so
     * they are grouped together.
     */
    protected final void initializeProperties () {
            PropertyDescriptor descriptor;
            
            descriptor = new PropertyDescriptor(P_ID_CCID, UIPlugin.bind ("CAProjectPropertyPage.ccid")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_CONNECTION, UIPlugin.bind ("CAProjectPropertyPage.connection")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            // Unlike the other properties, the comment label uses a ProjectPage key, and its value
            // is the project description.
            descriptor = new PropertyDescriptor(P_ID_COMMENT, UIPlugin.bind ("ProjectPage.description")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_ELEMENT, UIPlugin.bind ("CAProjectPropertyPage.element")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_ENVIRONMENT, UIPlugin.bind ("CAProjectPropertyPage.environment")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            // The nosearch value is the project's location filter, not a boolean flag.
            descriptor = new PropertyDescriptor(P_ID_NOSEARCH, UIPlugin.bind ("CAProjectPropertyPage.nosearch")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_PATH, UIPlugin.bind ("CAProjectPropertyPage.path")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_STAGE, UIPlugin.bind ("CAProjectPropertyPage.stage")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_SUBSYSTEM, UIPlugin.bind ("CAProjectPropertyPage.subsystem")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_SYSTEM, UIPlugin.bind ("CAProjectPropertyPage.system")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
            
            descriptor = new PropertyDescriptor(P_ID_TYPE, UIPlugin.bind ("CAProjectPropertyPage.type")); //$NON-NLS-1$
            descriptor.setCategory("Info"); //$NON-NLS-1$
            this.m_descriptors.add(descriptor);
    }

    @Override
    public Object getPropertyValue(Object id) {
        // Ids are compared with equals against the constant strings, so any equal string matches.
        // A null id throws NullPointerException here.
        if      (id.equals(P_ID_CCID)) {
            return project.getCCID();
        }
        else if (id.equals(P_ID_CONNECTION)) {
            return project.getConnection();
        }
        else if (id.equals(P_ID_COMMENT)) {
            return project.getDescription();
        }
        else if (id.equals(P_ID_ELEMENT)) {
            return project.getElement();
        }
        else if (id.equals(P_ID_ENVIRONMENT)) {
            return project.getEnvironmentName();
        }
        else if (id.equals(P_ID_NOSEARCH)) {
            return project.getProjctLocnFilter();
        }
        else if (id.equals(P_ID_PATH)) {
            // The path is not stored on the Project. It is the location of the workspace project
            // that has the same name.
            return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName()).getLocation();
        }
        else if (id.equals(P_ID_STAGE)) {
            return project.getStageNum();
        }
        else if (id.equals(P_ID_SUBSYSTEM)) {
            return project.getSubsystemName();
        }
        else if (id.equals(P_ID_SYSTEM)) {
            return project.getSystemName();
        }
        else if (id.equals(P_ID_TYPE)) {
            return project.getType();
        }
        else {
            // Ids not in the list above have no value.
            return null;
        }
    }

    @Override
    public String getNodeName() {
        return this.project.getName();
    }

    @Override
    public String getToolTip() {
        // Project nodes have no tooltip
        return null;
    }
}

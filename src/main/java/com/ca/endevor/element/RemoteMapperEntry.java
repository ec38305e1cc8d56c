/*
 * Holds the element name, type name and processor group of a mapping, together with the target
 * directory and project. Only the three names survive Java serialization, because the directory
 * and project are transient. After deserializing, both target checks return false until the
 * setters restore those references.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;

import java.io.Serializable;

public class RemoteMapperEntry implements Serializable {

    /**
     * Keeps previously serialized entries readable. Changing the value makes reading them fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 6191987959440720159L;
    /**
     * The directory and project are transient, so they come back null after deserialization.
     */
    private transient ESEDirectory eseDirectory;
    private transient Project project;
    private String elementName;
    private String typeName;
    private String procGrpName;

    public RemoteMapperEntry(String element, String type, String procGrp,
            ESEDirectory eseDir, Project project) {
        this.elementName = element;
        this.typeName = type;
        this.procGrpName = procGrp;
        this.eseDirectory = eseDir;
        this.project = project;
    }

    public ESEDirectory getEseDirectory() {
        return eseDirectory;
    }

    public void setEseDirectory(ESEDirectory eseDirectory) {
        this.eseDirectory = eseDirectory;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getProcGrpName() {
        return procGrpName;
    }

    public void setProcGrpName(String procGrpName) {
        this.procGrpName = procGrpName;
    }

    /**
     * instanceof is false for null, so a missing directory makes this method and isTargetDsn both
     * return false.
     */
    public boolean isTargetUSS() {
        return eseDirectory instanceof ESEUSSPath;
    }

    public boolean isTargetDsn() {
        return eseDirectory instanceof ESEDsname;
    }
}

/*
 * Collects everything an add or update of an element needs: the target location by name, the
 * element name and type, the processing flags, and where the text comes from. The text source is a
 * local directory and file, a data set member, or a USS file. `isFromDSN` and `isFromUSS` decide
 * by testing only the data set name or USS path, and passing null clears them. `getNewElement`
 * resolves the stored system and subsystem names through the project's connection and builds the
 * `Element` the add will create. The stored type also serves as this class's `IUsingEndevorType`
 * answer through `getType`.
 */
package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;

/**
 * Options for adding (or updating) an element: its target location and name, and where its text
 * comes from (a local file, a data set member or a USS file). The multipart parts of the add are
 * read from here: ccid, comment, oveSign, procGroup, generate, sync, fromDSN/fromMember,
 * fromPath/fromFileName.
 */
public class AddActionOptions extends ActionOption implements IUsingEndevorType {

    private String elementName;
    private String environment;
    /** Stage number, such as "1". */
    private String stage;
    /**
     * `getNewElement` looks up the system and subsystem by these names within the chosen
     * environment.
     */
    private String system;
    private String subsystem;
    /**
     * Stored as a type object rather than a name. `getNewElement` reuses it only when its name
     * matches the type name it is asked for.
     */
    private Type type;

    private boolean overrideCCID;
    private boolean generateAfterAdd;
    private String processGroupId;
    private boolean synchronize;
    private boolean doUpdate;
    /** 0 checks line lengths, 1 lets too long lines be truncated, 2 also stops on warnings. */
    private int truncateLines;

    /**
     * The local directory and file name are always set together by `setFromLocalInfo`. Unlike the
     * data set and USS sources, no method here tests whether they are set.
     */
    private String fromFilePath;
    private String fromFileName;
    /**
     * `isFromDSN` depends only on this name being non-empty. The member is stored alongside it but
     * is never tested.
     */
    private String fromDsn;
    private String fromMember;
    /**
     * `isFromUSS` depends only on this path being non-empty. The file name is stored alongside it
     * but is never tested.
     */
    private String fromUssPath;
    private String fromUssFileName;
    /**
     * Both flags default to true, so a new options object adds to the repository and retrieves
     * into the project unless a caller turns either off.
     */
    private boolean addToEndevor = true;
    private boolean retrieveToLocal = true;

    /**
     * Makes the element this add creates, at the options' system and subsystem and the given stage.
     * @param typeName the type name of the element
     * @param project the project the element belongs to
     * @param stg the stage of the element
     * @return the new element
     */
    public Element getNewElement(String typeName, Project project, Stage stg) {
        // The project must not be null, because its connection is what resolves every name below.
        Connection conn = project.getConnectionObject();
        // An unset environment falls back to the project's own. For example, with no environment
        // set and a project environment of DEV, all lookups use DEV.
        String env = (environment != null) ? environment : project.getEnvironmentName();
        // The stage comes from the `stg` argument; the `stage` string field is not read here. The
        // system and subsystem are looked up within the chosen environment.
        LocationDescriptor location = new LocationDescriptor(conn.findEnvironment(env),
                conn.findSystem(env, system), conn.findSubSystem(env, system, subsystem), stg);
        // For example, with a stored type named COBOL and a `typeName` of ASM, the type comes from
        // `project.getType("ASM")`. A null stored type also falls through to the project lookup.
        Type elementType = (type != null && type.getName().equals(typeName)) ? type : project.getType(typeName);
        // The element takes `elementName` as stored, even if it has not been set.
        return new Element(elementName, location, elementType, project);
    }

    /**
     * @return the elementName
     */
    public String getElementName() {
        return elementName;
    }
    /**
     * @param elementName the elementName to set
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    /**
     * @return the environment name
     */
    public String getEnvironment() {
        return environment;
    }
    /**
     * @param environment the environment name to set
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }
    /**
     * @return the stage number
     */
    public String getStage() {
        return stage;
    }
    /**
     * @param stage the stage number to set
     */
    public void setStage(String stage) {
        this.stage = stage;
    }
    /**
     * @return the system name
     */
    public String getSystem() {
        return system;
    }
    /**
     * @param system the system name to set
     */
    public void setSystem(String system) {
        this.system = system;
    }
    /**
     * @return the subsystem name
     */
    public String getSubsystem() {
        return subsystem;
    }
    /**
     * @param subsystem the subsystem name to set
     */
    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }
    /**
     * @return the type
     */
    @Override
    public Type getType() {
        return type;
    }
    /**
     * @param type the type to set
     */
    public void setType(Type type) {
        this.type = type;
    }
    /**
     * @return the type name, null when no type is set
     */
    public String getTypeName() {
        return (type == null) ? null : type.getName();
    }
    /**
     * @return true when the CCID and comment given here replace the project's
     */
    public boolean isOverrideCCID() {
        return overrideCCID;
    }
    /**
     * @param overrideCCID the overrideCCID to set
     */
    public void setOverrideCCID(boolean overrideCCID) {
        this.overrideCCID = overrideCCID;
    }
    /**
     * @return the generateAfterAdd
     */
    public boolean isGenerateAfterAdd() {
        return generateAfterAdd;
    }
    /**
     * @param generateAfterAdd the generateAfterAdd to set
     */
    public void setGenerateAfterAdd(boolean generateAfterAdd) {
        this.generateAfterAdd = generateAfterAdd;
    }
    /**
     * @return the generateAfterAdd (multipart part "generate")
     */
    public String getGenerateAfterAddAsQuery() {
        // For example, with `generateAfterAdd` true this returns "yes".
        return asQuery(generateAfterAdd);
    }
    /**
     * @return the processor group, null for the type's default
     */
    public String getProcessGroupId() {
        return processGroupId;
    }
    /**
     * @param processGroupId the processor group to set, null for the type's default
     */
    public void setProcessGroupId(String processGroupId) {
        this.processGroupId = processGroupId;
    }
    /**
     * @return the synchronize
     */
    public boolean isSynchronize() {
        return synchronize;
    }
    /**
     * @param synchronize the synchronize to set
     */
    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }
    /**
     * @return the synchronize (multipart part "sync")
     */
    public String getSynchronizeAsQuery() {
        // Rendered as "yes" or "no" through the shared `asQuery` helper.
        return asQuery(synchronize);
    }
    /**
     * @return true to update an existing element (PUT), false to add a new one (POST)
     */
    public boolean isDoUpdate() {
        return doUpdate;
    }
    /**
     * @param doUpdate the doUpdate to set
     */
    public void setDoUpdate(boolean doUpdate) {
        this.doUpdate = doUpdate;
    }
    /**
     * @return the truncateLines (0, 1 or 2)
     */
    public int getTruncateLines() {
        return truncateLines;
    }
    /**
     * @param truncateLines the truncateLines to set
     */
    public void setTruncateLines(int truncateLines) {
        // The value is stored as given; only 0, 1 and 2 have the meanings described on the field.
        this.truncateLines = truncateLines;
    }
    /**
     * Sets the local directory and file name of the text to add.
     */
    public void setFromLocalInfo(String fromFilePath, String fromFileName) {
        // Both values are replaced on every call, so passing nulls clears the local source.
        this.fromFilePath = fromFilePath;
        this.fromFileName = fromFileName;
    }
    /**
     * @return the local directory of the text to add
     */
    public String getFromFilePath() {
        return fromFilePath;
    }
    /**
     * @return the local file name of the text to add
     */
    public String getFromFileName() {
        return fromFileName;
    }
    /**
     * Takes the text from a data set member; a null data set name clears this.
     */
    public void setFromDSNInfo(String fromDsn, String fromMember) {
        // The member is stored even when the data set name is empty, but it is ignored in that
        // case because `isFromDSN` returns false.
        this.fromDsn = fromDsn;
        this.fromMember = fromMember;
    }
    /**
     * @return true when the text comes from a data set member
     */
    public boolean isFromDSN() {
        // An empty name counts as unset, the same as null. For example, `setFromDSNInfo("",
        // "MEM")` makes this return false.
        return fromDsn != null && !fromDsn.isEmpty();
    }
    /**
     * @return the data set name (multipart part "fromDSN")
     */
    public String getFromDsn() {
        return fromDsn;
    }
    /**
     * @return the member name (multipart part "fromMember")
     */
    public String getFromMember() {
        return fromMember;
    }
    /**
     * Takes the text from a USS file; a null path clears this.
     */
    public void setFromUSSInfo(String fromUssPath, String fromUssFileName) {
        // Both values are replaced on every call; a null or empty path turns the USS source off.
        this.fromUssPath = fromUssPath;
        this.fromUssFileName = fromUssFileName;
    }
    /**
     * @return true when the text comes from a USS file
     */
    public boolean isFromUSS() {
        // Follows the same rule as `isFromDSN`: only a non-empty path counts as a USS source.
        return fromUssPath != null && !fromUssPath.isEmpty();
    }
    /**
     * @return the USS directory (multipart part "fromPath")
     */
    public String getFromUssPath() {
        return fromUssPath;
    }
    /**
     * @return the USS file name (multipart part "fromFileName")
     */
    public String getFromUssFileName() {
        return fromUssFileName;
    }
    /**
     * @return true to add the element to the repository
     */
    public boolean isAddToEndevor() {
        return addToEndevor;
    }
    /**
     * @param addToEndevor the addToEndevor to set
     */
    public void setAddToEndevor(boolean addToEndevor) {
        this.addToEndevor = addToEndevor;
    }
    /**
     * @return true to retrieve an element added from a data set or USS file into the project
     */
    public boolean isRetrieveToLocal() {
        return retrieveToLocal;
    }
    /**
     * @param retrieveToLocal the retrieveToLocal to set
     */
    public void setRetrieveToLocal(boolean retrieveToLocal) {
        this.retrieveToLocal = retrieveToLocal;
    }

}

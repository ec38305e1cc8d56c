package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;

/**
 * Used to describe a location within an Endevor Environment and its connection
 */
public class LocationDescriptor {

    // Data members.
    private Environment environment;
    /**
     * Within this file, System means the imported Endevor entity, not java.lang.System. The field
     * name avoids reading like the JDK class.
     */
    private System systemInstance;
    private SubSystem subsystem;
    private Stage stage;


    // Constructors
    /**
     * Constructor from a complete set of Endevor objects
     * 
     * @param env The environment in the location
     * @param sys The system in the location
     * @param sub The subsystem in the location
     * @param stage The stage in the location
     */

    public LocationDescriptor (Environment env, System sys, SubSystem sub, Stage stage) {
        // Stores the given references as they are; any part may be null, and every name getter
        // below copes with that.
        this.environment = env;
        this.systemInstance = sys;
        this.subsystem = sub;
        this.stage = stage;
    }

    /**
     * Constructor from names retrieved from a Project Entity
     * 
     * @param envName
     * @param sysName
     * @param subsysName
     * @param stageNumName
     * @param repo
     */
    public LocationDescriptor(String envName, String sysName, String subsysName, String stageNumName,
        Connection repo) {

        // Create the environment instance
        this.environment = new Environment(envName, repo);

        // Create the system in the location
        this.systemInstance = new System(sysName);
        // The environment is built first because both the system and the stage link to it.
        this.systemInstance.setEnvironment(this.environment);

        // Create the subsystem in the location
        this.subsystem = new SubSystem(subsysName);
        // A subsystem links only to its system, so the system must exist before this call.
        this.subsystem.setSystem(this.systemInstance);

        // Create the stage in the location
        this.stage = new Stage(stageNumName);
        // The stage hangs off the environment, not off the system or subsystem.
        this.stage.setEnvironment(this.environment);

    }


    // Public access methods
    public boolean isEntry() {
        // A location without a stage is never an entry location.
        if(this.stage == null)
            return false;
        else
            return this.stage.isEntryStage();
    }

    public Connection getRepository() {
        // Without an environment there is no connection to reach, so callers must handle null.
        if(this.environment == null)
            return null;
        else
            return this.environment.getRepository();
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public String getEnvironmentName() {
        // Missing parts yield "" rather than null, so the name can be shown or concatenated
        // directly.
        if(this.environment == null)
            return "";
        else
            return this.environment.getName();
    }

    public void setEnvironment(Environment environmentVal) {
        this.environment = environmentVal;
    }


    public System getSystem() {
        return this.systemInstance;
    }

    public String getSystemName() {
        if(this.systemInstance == null)
            return "";
        else
            return this.systemInstance.getName();
    }

    public void setSystem(System systemDesc) {
        this.systemInstance = systemDesc;
    }

    public SubSystem getSubsystem() {
        return this.subsystem;
    }

    public String getSubsystemName() {
        if(this.subsystem == null)
            return "";
        else
            return this.subsystem.getName();
    }

    public void setSubsystem(SubSystem subsystemDesc) {
        this.subsystem = subsystemDesc;
    }


    public Stage getStage() {
        return this.stage;
    }

    public String getStageName() {
        if(this.stage == null)
            return "";
        else
            return this.stage.getName();
    }

    public void setStage(Stage stageDesc) {
        this.stage = stageDesc;
    }

    /**
     * Checks if this location is the same as another location
     * 
     * @param compareLocation
     * @param environmentFlag
     * @param systemFlag
     * @param subsystemFlag
     * @param stageFlag
     * @return True if they are the same location
     */
    public boolean isSameLocation(LocationDescriptor compareLocation, boolean environmentFlag,
        boolean systemFlag, boolean subsystemFlag, boolean stageFlag) {
        // Check the degenerate cases.
        if(compareLocation == null)
            return false;
        else if(compareLocation == this)
            return true;

        // Check environment
        if(environmentFlag) {
            // Each flag turns one part on or off. When a part is compared, two nulls count as
            // equal and exactly one null is a mismatch. Otherwise the entity decides through
            // isSameEndevorEntity. For example, flags (true, true, false, false) compare only
            // environment and system.
            if(this.environment != null && compareLocation.getEnvironment() != null) {
                if(!this.environment.isSameEndevorEntity(compareLocation.getEnvironment()))
                    return false;
            }
            else if(!(this.environment == null && compareLocation.getEnvironment() == null))
                return false;
        }

        // Check system
        if(systemFlag) {
            if(this.systemInstance != null && compareLocation.getSystem() != null) {
                if(!this.systemInstance.isSameEndevorEntity(compareLocation.getSystem()))
                    return false;
            }
            else if(!(this.systemInstance == null && compareLocation.getSystem() == null))
                return false;
        }

        // Check subsystem
        if(subsystemFlag) {
            if(this.subsystem != null && compareLocation.getSubsystem() != null) {
                if(!this.subsystem.isSameEndevorEntity(compareLocation.getSubsystem()))
                    return false;
            }
            else if(!(this.subsystem == null && compareLocation.getSubsystem() == null))
                return false;
        }

        // Check stage
        if(stageFlag) {
            if(this.stage != null && compareLocation.getStage() != null) {
                if(!this.stage.isSameEndevorEntity(compareLocation.getStage()))
                    return false;
            }
            else if(!(this.stage == null && compareLocation.getStage() == null))
                return false;
        }

        // Default result
        return true;
    }


    /**
     * Compares all four parts.
     */
    public boolean isSameLocation(LocationDescriptor compareLocation) {
        return isSameLocation(compareLocation, true    // check environment
            , true // check system
            , true // check subSystem
            , true);// check stage
    }

    /**
     * computes if this LocationDescriptor has placeholders for any key field
     * 
     * @return true if and only if at least one of the key fields is some placeholder
     *         (generic=true) at NDV repository
     */
    public boolean isGeneric() {
        // Stops at the first generic part, in the order environment, system, subsystem, stage; a
        // missing part is not generic.
        return (this.environment != null && this.environment.isGeneric()
            || this.systemInstance != null && this.systemInstance.isGeneric()
            || this.subsystem != null && this.subsystem.isGeneric()
            || this.stage != null && this.stage.isGeneric());
    }

    @Override
    public String toString() {
        // Parts print in the order ENV, STG, SYS, SUB, with stage ahead of system, and a missing
        // part prints as an empty value.
        return new StringBuilder("ENV = ")
            .append(this.environment != null ? this.environment.getName() : "") //$NON-NLS-1$
            .append(" | STG = ") //$NON-NLS-1$
            .append((this.stage != null ? this.stage.getName() : ""))
            .append(" | SYS = ") //$NON-NLS-1$
            .append((this.systemInstance != null ? this.systemInstance.getName() : ""))
            .append(" | SUB = ") //$NON-NLS-1$
            .append(this.subsystem != null ? this.subsystem.getName() : "").toString(); //$NON-NLS-1$
    }
}

/*
 * Runs a background job that asks the REST service for the elements matching a location, a type
 * pattern and an optional element pattern, and turns the JSON reply into model objects in a list
 * of the class the caller chooses. Two of the constructors hand off to the location-based one.
 * That constructor fills any unset environment, system, subsystem or stage with "*" and builds the
 * REST client once. run() calls either the element endpoint or the location-wide endpoint, parses
 * the reply into change-level entries or plain element entries depending on the data option, and
 * returns an EndevorStatus carrying the response. isSameJob lets callers spot a duplicate request,
 * and closeClient releases the client.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.IListJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ElementChangeLvlJsonBean;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.LinkedList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * T is the class of the listed entries; run() casts each built object with elemType, so T must fit
 * what the data option produces: ElementChangeLvl for "ELE" and "COMP", Element otherwise.
 */
public class ListElementsJob<T> extends Job  implements IListJob {

    public static final String ACTION_NAME = "List elements"; //$NON-NLS-1$
    private Connection conn;
    private Project project;
    private LocationDescriptor location;
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
    /**
     * Severity used for every failure status: the constructor sets it to INFO for quiet jobs and
     * ERROR otherwise; success always returns OK.
     */
    private int status = IStatus.INFO;
    private String elementPattern;
    private String typePattern;
    public static final String JOB_FAMILY = "ListElementsJob"; //$NON-NLS-1$
    private LinkedList<T> elemList;
    private Class<T> elemType;
    private ListElementActionOptions options;
    /**
     * Job that lists Elements for an Element Object (to get for updated ElementObject)
     * 
     * @param ele an Element or ElementChangeLvl to update
     * @param options list element options
     * @param isQuiet do not open dialogs if there are any messages
     * @param elemType class of the listed entries
     */
    public ListElementsJob(Element ele, ListElementActionOptions options, boolean isQuiet , Class<T> elemType) {
        // The element's own type name and name become the type and element patterns, so the
        // listing narrows to this one element at its location.
        this(ele.getProject(), ele.getLocation(), ele.getTypeName(), ele.getName(), 
                options, isQuiet, elemType);
        // Replaces the generic job name that the main constructor passes to super.
        this.setName(Messages.ListElementsJob_listingElement + ele.getFullName());
    }


    /**
     * Job that lists Elements for selection
     * @param prj - project to list for
     * @param options
     * @param isQuiet
     * @param elemType
     */
    public ListElementsJob(Project prj, ListElementActionOptions options, boolean isQuiet, Class<T> elemType) {
        // The project's stored location, type and element act as the filters for the listing.
        this(prj, prj.getLocationDescriptor(), prj.getType(), prj.getElement(),
                options, isQuiet, elemType);
        this.setName(Messages.ListElementsJob_listingElementsForProject + prj.getName());
    }

    /**
     * Job that lists Elements at a location
     * 
     * @param project
     * @param location
     * @param typePattern
     * @param elementPattern
     * @param options
     * @param isQuiet
     * @param elemType
     */
    public ListElementsJob(Project project, LocationDescriptor location, String typePattern, String elementPattern, ListElementActionOptions options, boolean isQuiet, Class<T> elemType) {
        super(Messages.ListElementsJob_GettingELements);
        this.project = project;
        this.conn = project.getConnectionObject();
        this.elemType = elemType;
        this.options = options;
        // Null options are replaced with defaults so run() and isSameJob never see null; the local
        // is reassigned too because the wildcard branch below changes it.
        if (options == null) {
            options = new ListElementActionOptions();
            this.options = options;
        }
        this.elementPattern = elementPattern;
        this.typePattern = typePattern;
        this.location = location;
        // Each level left unset in the location stays "*" in the REST path; for example, a
        // location with only environment and stage set yields sysName and subsysName "*".
        String envName = "*"; //$NON-NLS-1$
        String sysName = "*"; //$NON-NLS-1$
        String subsysName = "*"; //$NON-NLS-1$
        String stageNum = "*";//$NON-NLS-1$

        if (location.getEnvironment() != null) {
            envName = location.getEnvironment().getName();
        }
        if (location.getSystem() != null) {
            sysName = location.getSystem().getName();
        }
        if (location.getSubsystem() != null) {
            subsysName = location.getSubsystem().getName();
        }
        if (location.getStage() != null) {
            stageNum = location.getStage().getSequenceNumberAsString();
        }
        
        // With no environment the request spans every environment, so logical path and search are
        // switched off and return-all is switched on; when the caller passed options, this changes
        // that same object.
        if (envName.equals("*")) { //$NON-NLS-1$
            //Prepare options to allow listing
            options.setPathLogical(false);
            options.setSearch(false);
            options.setReturnall(true);
        }


        // The type pattern is fixed into the client path here; the element pattern is added per
        // call in run().
        client = EndevorRestManager.getInstance()
                .eleAPIResource(conn,
                        envName , 
                        stageNum, 
                        sysName,
                        subsysName , 
                        typePattern);

        elemList = new LinkedList<T>();
        status = isQuiet ? IStatus.INFO : IStatus.ERROR;
        // INTERACTIVE priority lets the listing run ahead of longer background jobs.
        this.setPriority(Job.INTERACTIVE);

    }
    

    @Override
    public final boolean belongsTo(Object family) {
        // The family key is the list-job message plus the connection name, so all list jobs on one
        // connection can be found or cancelled together through the job manager.
        if (family.equals(Messages.ListElementsJob_listElementJob + this.conn.getConnectionName())) {
            return true;
        }
        return super.belongsTo(family);
    }
    /*
     * Get the list of Elements
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) { 		
        String resultJSON = null;
        ProcessedActionResponse response = null;
        try {
            UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.ListElementsJob_listElements); 
            // A non-empty element pattern adds that element to the request path; a null or empty
            // pattern lists the whole location.
            try {
                //get JSON result
                if (elementPattern != null && !elementPattern.isEmpty()) {
                    resultJSON = client.element(elementPattern)
                            .getAsJson(
                                    options.getData(),
                                    options.getPathAsQuery(),
                                    options.getSearchAsQuery(),
                                    options.getReturnAsQuery(),
                                    options.getWhereCcidChange(),
                                    String.class, monitor);
                } else {
                    resultJSON = client.getAsJson(
                            options.getData(),
                            options.getPathAsQuery(),
                            options.getSearchAsQuery(),
                            options.getReturnAsQuery(),
                            options.getWhereCcidChange(),
                            String.class, monitor);
                }
            } catch (WebApplicationException e) {//Operation complete with error
                // Any error body is still parsed, so its messages travel in the returned status;
                // with no body resultJSON stays null and is passed as is.
                Response errorResponse = e.getResponse();
                if (errorResponse.hasEntity()) {
                    resultJSON = errorResponse.readEntity(String.class);
                }
                response = new ProcessedActionResponse(resultJSON);
                EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListElementsJob_listElements, e);
                return new EndevorStatus(status, Messages.ListElementsJob_listElements, Messages.ListElementsJob_listElements + Messages.Failed, response);//error - within call
            }

            // A null result without an exception is reported as an unreachable server.
            if (resultJSON == null) {
                EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListElementsJob_listElements, null);
                return new EndevorStatus(status, Messages.ListElementsJob_listElements, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }

            response = new ProcessedActionResponse(resultJSON); 
            //set data type: change level data for ELE and COMP, element data otherwise
            boolean component = false;
            // A null data option becomes "" so the switch cannot throw. "COMP" falls through into
            // "ELE" with component set to true, so both build ElementChangeLvl entries and differ
            // only in that flag. Any other value builds plain Element entries.
            switch (options.getData() == null? "" : options.getData()) { //$NON-NLS-1$
            case "COMP": //$NON-NLS-1$
                component = true;
            case "ELE": //$NON-NLS-1$
                {
                    for (ElementChangeLvlJsonBean bean : response.getProcessedData(ElementChangeLvlJsonBean.class)) {
                        // The cast throws ClassCastException if elemType does not accept
                        // ElementChangeLvl; the outer catch turns that into a failure status.
                        elemList.add(elemType.cast(new ElementChangeLvl (bean, component, project)));
                    }
                }
                break;
            default:
                {
                    for (ElementJsonBean bean : response.getProcessedData(ElementJsonBean.class)) {
                        elemList.add(elemType.cast(new Element(bean, project)));
                    }
                }
            }
            EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListElementsJob_listElements, null);
        } catch (Exception e) {
            //catch other exceptions
            EndevorRestManager.logResult(conn.getConnectionName(), Messages.ListElementsJob_listElements, e);
            // Entries added before a failure remain in elemList; the status carries the exception,
            // at quiet or error severity.
            return new EndevorStatus(status, Messages.ListElementsJob_listElements,
                    Messages.ListElementsJob_listElements + Messages.Failed, e);
        }
        return new EndevorStatus(IStatus.OK, Messages.ListElementsJob_listElements,
                Messages.ListElementsJob_listElements + Messages.Ended, response);

    }

    /**
     * Jobs match only when connection name, element pattern, location, options and type pattern
     * all agree, with null patterns matching only null; elemType is not compared.
     */
    @Override
    public final boolean isSameJob(Job job) {
        if (!(job instanceof ListElementsJob)) {
            return false;
        }
        ListElementsJob<?> j = (ListElementsJob<?>) job;
        if (!this.conn.getConnectionName().equals(j.getConnection().getConnectionName())) {
            return false;
        }

        if (elementPattern == null) {
            if (j.getElementPattern() != null) {
                return false;
            }
        } else if (!(this.elementPattern.equals(j.getElementPattern()))) {
            return false;
        }

        if (!location.isSameLocation(j.getLocation())) {
            return false;
        }
        if (!options.areSameOptions(j.getOptions())) {
            return false;
        }
        if (typePattern == null) {
            if (j.getTypePattern() != null) {
                return false;
            }
        } else if (!typePattern.equals(j.getTypePattern())) {
            return false;
        }
        return true;
    }

    /**
     * @return the ElementList
     */
    public final LinkedList<T> getElemList() {
        // Returns the same list run() fills, so its contents are complete only once the job has
        // finished.
        return elemList;
    }

    /**
     * @return the location
     */
    public final LocationDescriptor getLocation() {
        return location;
    }

    /**
     * @return the options
     */
    public ListElementActionOptions getOptions() {
        return options;
    }

    /**
     * @return the element
     */
    public final String getElementPattern() {
        return elementPattern;
    }

    /**
     * @return the typePattern
     */
    public final String getTypePattern() {
        return typePattern;
    }

    @Override
    public final Connection getConnection() {
        return this.conn;
    }
    @Override
    public void closeClient() {
        // Releases the client built in the constructor, which is the only client this job holds.
        this.client.closeClient();
    }

}

/*
 * Refreshes a project in the background. It marks the project node as busy, makes sure the
 * project's connection has its inventory loaded, sets the project's location and then fetches the
 * project's map elements. Project type 1 builds the location straight from the names stored on the
 * project. Any other type resolves the environment, system and subsystem objects, loads types and
 * schedules a processor-group prefetch job. The busy mark is removed in a finally block, and also
 * on canceling.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectRetrieveJob extends Job implements IListJob {
	public static final String ENDEVOR_FAMILY = "Endevor"; //$NON-NLS-1$
	public static final String JOB_FAMILY = "ProjectMapRetrieveJob"; //$NON-NLS-1$	
	
	private Project project;
	private boolean forceProcAndTypeRetrieve;
	
	public ProjectRetrieveJob(Project prj, boolean forceRetrieve) {
		// The job name is the family prefix followed by the localized refresh message for the
		// project name.
		super(ENDEVOR_FAMILY + UIPlugin.bind("EndevorProjectRefresh", //$NON-NLS-1$
				prj.getName()));
		this.setPriority(SHORT);
		
		this.project = prj;		
		this.forceProcAndTypeRetrieve = forceRetrieve;
	}

	@Override
	protected final void canceling() {
		super.canceling();

		// Flags the project so that code reading the flag can stop early, and clears the busy mark
		// at once instead of waiting for run's finally block.
		project.setRetrieveJobCanceling(true);
		ProjectController.getInstance().removeProcessingElement(project.getProjectNode());
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		try {
			ProjectController.getInstance().setProcessingForElement(project.getProjectNode(),
					"processing"); //$NON-NLS-1$
			Connection conn = RepositoryController.getInstance()
					.getConnection(project.getConnection());
			// An empty connection gets a blocking inventory refresh: join holds this job until
			// that job finishes, and an interrupt during the wait ends this job as cancelled.
			if (conn.isEmpty()) {
				//We have an empty connection.
				// schedule a refresh of the inventory to fill it
				InventoryRetrieveJob inventoryJob = new InventoryRetrieveJob(conn);
				EndevorPluginJobManager.getInstance().schedule(inventoryJob);
				try {
					inventoryJob.join();  //wait here for the job to finish
				}
				catch(InterruptedException e){
					return Status.CANCEL_STATUS;
				}
			}

			// Checked again because the inventory job can finish without filling the connection.
			if (conn.isEmpty()) { //Inventory retrieval did not fill the connection - cancel  
				return Status.CANCEL_STATUS; 
			}
			if (project.getProjectType() == 1) {

				LocationDescriptor locDescriptor = new LocationDescriptor(project
						.getEnvironmentName(), project.getSystemName(), project.getSubsystemName(), 
						project.getStageNum(), project.getConnectionObject());
				project.setLocationDescriptor(locDescriptor);
			}
			else { 
				// Each lookup uses the names found by the one before it, so the subsystem is
				// resolved under the found environment and system.
				Environment env = conn.findEnvironment(project.getEnvironmentName());
				com.ca.endevor.model.entities.System sys = conn.findSystem(env.getName(), project.getSystemName());
				SubSystem subsys = conn.findSubSystem(env.getName(), sys.getName(), project.getSubsystemName());
				project.setLocationDescriptor(new LocationDescriptor(env, sys, subsys, null));

				// The constructor's force flag is passed through to loadTypes.
				List<Type> typeList = conn.loadTypes(project.getEnvironment(), project.getSystem(), forceProcAndTypeRetrieve);

				// With no types, the job ends as cancelled before the prefetch and the map fetch.
				if (typeList.isEmpty()) { //No types? No reason to go on.
					return Status.CANCEL_STATUS;
				}
				Job getProcGroups = new ProcGroupPrefetchJob(project);
				// Marked as not user-initiated and scheduled without waiting, so the map fetch
				// below runs alongside it.
				getProcGroups.setUser(false);
				EndevorPluginJobManager.getInstance().schedule(getProcGroups);

			}
			project.fetchMapElements(true);


		} finally {
			ProjectController.getInstance().removeProcessingElement(project.getProjectNode());
		}
		return Status.OK_STATUS;
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Answers both the shared family key and a per-project key, so either all project
		// refreshes or one project's refresh can be joined or cancelled.
		if (family.equals(JOB_FAMILY)) {
			return true;
		}
		if (family.equals(JOB_FAMILY + project.getName())) {
			return true;
		}
		return super.belongsTo(family);
	}
	
	@Override
	public final boolean isSameJob(Job job){
		if (!(job instanceof ProjectRetrieveJob)) {
			return false;
		}
		ProjectRetrieveJob projectListJob = (ProjectRetrieveJob)job;
		// Two jobs count as the same when they refresh the same project, whatever their force
		// flags.
		if (! project.isSameProject(projectListJob.getProject())) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return project.getConnectionObject();
	}

	public Project getProject() {
		return project;
	}

	@Override
	public void closeClient() {
		// No client to close here, so empty implementation
	}
}

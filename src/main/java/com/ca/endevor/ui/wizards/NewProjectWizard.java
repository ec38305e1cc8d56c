/*
 * Defines a repository project on one page and, on finish, creates it in the workspace and in the
 * project model. Choosing a connection fills the environments, loading the inventory first if
 * needed. An environment fills the stages and systems, and a system fills the subsystems and types
 * fetched from the server, so each selection feeds the combos below it. Every field change reruns
 * validate. performFinish turns the page values into a Project, ensures an open workspace project
 * of that name, registers the project and schedules its background retrieval.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.InventoryRetrieveJob;
import com.ca.endevor.jobs.ProjectRetrieveJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard of a new project: a location of a connection (environment, stage, system, subsystem,
 * type and element filter, names may hold '*'), the CCID and comment of its actions and its context
 * package. Finishing creates the workspace project of the same name, adds the project and loads
 * its elements (ProjectRetrieveJob).
 */
public class NewProjectWizard extends Wizard implements INewWizard {

	/**
	 * Offered first in every location combo and used as the element filter when that field is left
	 * empty.
	 */
	private static final String ANY = "*"; //$NON-NLS-1$

	/**
	 * Set by addPages; performFinish reads it.
	 */
	private ProjectPage page;

	/**
	 * Creates the wizard.
	 */
	public NewProjectWizard() {
		setWindowTitle("New Repository Project");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing taken from the selection
	}

	@Override
	public void addPages() {
		page = new ProjectPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		// The page is complete only when validate found a connection, so createProject has one to
		// use here.
		Project project = page.createProject();
		org.eclipse.core.resources.IProject workspaceProject = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(project.getName());
		try {
			// An existing workspace project of the same name is reused and opened, not treated as
			// an error; validate only rejects names already known to ProjectController.
			if (!workspaceProject.exists()) {
				workspaceProject.create(null);
			}
			if (!workspaceProject.isOpen()) {
				workspaceProject.open(null);
			}
		} catch (CoreException e) {
			UIPlugin.logError(e);
			page.setErrorMessage(e.getMessage());
			return false;
		}
		ProjectController.getInstance().addProject(project);
		// The elements load in the background; the wizard closes without waiting for the job.
		EndevorPluginJobManager.getInstance().schedule(new ProjectRetrieveJob(project, false));
		return true;
	}

	/** The project's definition; the combos offer the connection's inventory. */
	private class ProjectPage extends WizardPage {
		private Text name;
		private Combo connection;
		private Combo environment;
		private Combo stage;
		private Combo system;
		private Combo subsystem;
		private Combo type;
		private Text element;
		private Button locationOnly;
		private Text ccid;
		private Text comment;
		/**
		 * Created last, so validate treats a null value as a sign that the controls are not all
		 * built.
		 */
		private Text contextPackage;

		ProjectPage() {
			super("projectPage"); //$NON-NLS-1$
			setTitle("Repository Project");
			setDescription("Map a workspace project to a location of a repository connection");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			name = text(container, "Project name:", ""); //$NON-NLS-2$
			// Read-only so only a defined connection can be chosen; the location combos stay
			// editable so names with '*' can be typed.
			connection = combo(container, "Connection:", SWT.READ_ONLY);
			for (Connection conn : RepositoryController.getInstance().getConnections()) {
				connection.add(conn.getConnectionName());
			}
			environment = combo(container, "Environment:", SWT.NONE);
			stage = combo(container, "Stage number:", SWT.NONE);
			system = combo(container, "System:", SWT.NONE);
			subsystem = combo(container, "Subsystem:", SWT.NONE);
			type = combo(container, "Type:", SWT.NONE);
			element = text(container, "Element:", ANY);
			locationOnly = new Button(container, SWT.CHECK);
			locationOnly.setText("List the elements of this location only (no search up the map)");
			locationOnly.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			ccid = text(container, "CCID:", ""); //$NON-NLS-2$
			// These limits are 12, 40 and 16 characters.
			ccid.setTextLimit(12);
			comment = text(container, "Comment:", ""); //$NON-NLS-2$
			comment.setTextLimit(40);
			contextPackage = text(container, "Context package:", ""); //$NON-NLS-2$
			contextPackage.setTextLimit(16);
			// Only a selection from a list cascades to the combos below; typing in a combo only
			// reruns validate.
			connection.addListener(SWT.Selection, e -> connectionChanged());
			environment.addListener(SWT.Selection, e -> environmentChanged());
			system.addListener(SWT.Selection, e -> systemChanged());
			setControl(container);
			validate();
		}

		@Override
		public void setVisible(boolean visible) {
			// Placed after super so the dialog is showing, since connectionChanged may run a
			// progress operation in the container. The index check means the first connection is
			// picked only once, and only if any exist.
			super.setVisible(visible);
			// the inventory is offered once the dialog is open (it may have to be loaded)
			if (visible && connection.getSelectionIndex() < 0 && connection.getItemCount() > 0) {
				connection.select(0);
				connectionChanged();
			}
		}

		private Text text(Composite container, String label, String value) {
			new Label(container, SWT.NONE).setText(label);
			Text text = new Text(container, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.setText(value);
			text.addModifyListener(e -> validate());
			return text;
		}

		private Combo combo(Composite container, String label, int style) {
			new Label(container, SWT.NONE).setText(label);
			Combo combo = new Combo(container, SWT.DROP_DOWN | style);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			combo.addModifyListener(e -> validate());
			return combo;
		}

		/**
		 * Returns null when no connection is chosen or the name is unknown; validate and every
		 * change handler rely on that null.
		 */
		private Connection conn() {
			return RepositoryController.getInstance().getConnection(connection.getText());
		}

		/** Fills the environments, loading the connection's inventory first when it is empty. */
		private void connectionChanged() {
			final Connection conn = conn();
			if (conn == null) {
				return;
			}
			// The job is joined inside the container's progress run, so the environments are read
			// only after the inventory has loaded; if the run fails, the error is logged and
			// whatever the connection holds is used.
			if (conn.isEmpty()) {
				run(monitor -> {
					monitor.beginTask("Loading the inventory of " + conn.getConnectionName(), IProgressMonitor.UNKNOWN);
					EndevorPluginJobManager.getInstance().schedule(new InventoryRetrieveJob(conn)).join();
				});
			}
			List<String> names = new ArrayList<String>();
			for (Environment env : conn.getEnvironments()) {
				names.add(env.getName());
			}
			fill(environment, names);
			// Continues the cascade so the stages, systems, subsystems and types follow the new
			// environment.
			environmentChanged();
		}

		/** Fills the stages and systems of the environment. */
		private void environmentChanged() {
			Connection conn = conn();
			Environment env = conn == null ? null : conn.findEnvironment(environment.getText());
			List<String> stages = new ArrayList<String>();
			if (env != null) {
				// The list starts with the entry stage number, or '*' when there is none, followed
				// by every stage; fill drops the repeat, so an entry stage 1 with stages 1 and 2
				// gives "*", "1", "2" with "1" selected.
				stages.add(env.findEntryStage() == null ? ANY : env.findEntryStage().getSequenceNumberAsString());
				env.getStages().forEach(s -> stages.add(s.getSequenceNumberAsString()));
			}
			fill(stage, stages);
			// With no environment matched, the list is empty and the combo offers only '*'.
			fill(system, env == null ? new ArrayList<String>() : names(env.getSystems()));
			systemChanged();
		}

		/** Fills the subsystems and the types of the system (types loaded from the server). */
		private void systemChanged() {
			Connection conn = conn();
			final Environment env = conn == null ? null : conn.findEnvironment(environment.getText());
			// Fully qualified because the simple name would clash with java.lang.System.
			final com.ca.endevor.model.entities.System sys = env == null ? null : env.findSystem(system.getText());
			fill(subsystem, sys == null ? new ArrayList<String>() : names(sys.getSubSystems()));
			final List<Type> types = new ArrayList<Type>();
			if (sys != null) {
				// Types are fetched from the server on every system change; sys is non-null here
				// only when env and conn are too.
				run(monitor -> {
					monitor.beginTask("Loading the types of " + sys.getName(), IProgressMonitor.UNKNOWN);
					types.addAll(conn.loadTypes(env, sys, false));
				});
			}
			List<String> typeNames = new ArrayList<String>();
			// Keeps each type name once, in load order.
			for (Type t : types) {
				if (!typeNames.contains(t.getName())) {
					typeNames.add(t.getName());
				}
			}
			fill(type, typeNames);
		}

		private List<String> names(List<? extends EndevorModelEntity> entities) {
			List<String> result = new ArrayList<String>();
			entities.forEach(e -> result.add(e.getName()));
			return result;
		}

		/** Offers '*' and the names; keeps the text typed when it is one of them or a pattern. */
		private void fill(Combo combo, List<String> names) {
			// Removing the items changes the text and fires validate; the earlier text is captured
			// first so it can be restored.
			String text = combo.getText();
			combo.removeAll();
			combo.add(ANY);
			// '*' is always the first item, and duplicates and '*' entries in the names are
			// dropped.
			names.stream().filter(n -> !ANY.equals(n)).distinct().forEach(combo::add);
			int index = combo.indexOf(text);
			// The earlier text is kept only if it exactly matches an item and is not '*' while
			// names exist. Otherwise the first real name is selected, or '*' if there is none. For
			// example, "COBOL" with names ASM and COBOL stays COBOL, "*" with those names becomes
			// ASM, and a typed "CO*" matches no item and becomes ASM.
			if (index >= 0 && (!ANY.equals(text) || names.isEmpty())) {
				combo.select(index);
			} else {
				combo.select(combo.getItemCount() > 1 ? 1 : 0);
			}
		}

		private void run(org.eclipse.jface.operation.IRunnableWithProgress runnable) {
			try {
				// Runs forked with progress and cannot be cancelled; errors are logged and
				// swallowed, so the cascade continues with whatever was loaded.
				getContainer().run(true, false, runnable);
			} catch (InvocationTargetException e) {
				UIPlugin.logError(e);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
		}

		private void validate() {
			if (contextPackage == null) {
				return; // still creating the controls
			}
			String error = null;
			String projectName = name.getText().trim();
			// The workspace name rules are applied before the ProjectController lookup, so an
			// invalid name reports the workspace's own message.
			IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
			if (projectName.isEmpty()) {
				error = "Enter the project name";
			} else if (!nameStatus.isOK()) {
				error = nameStatus.getMessage();
			} else if (ProjectController.getInstance().getProject(projectName) != null) {
				error = "A project of this name exists already";
			} else if (conn() == null) {
				error = "Select a connection (define one with the repository connection wizard)";
			} else if (environment.getText().trim().isEmpty() || stage.getText().trim().isEmpty()
					|| system.getText().trim().isEmpty() || subsystem.getText().trim().isEmpty()
					|| type.getText().trim().isEmpty()) {
				// Any blank location field blocks the page; the element filter may stay empty.
				error = "Enter the environment, stage, system, subsystem and type ('*' for any)";
			}
			setErrorMessage(error);
			setPageComplete(error == null);
		}

		/**
		 * @return the project: type 1 (kept by names) unless its location is one subsystem of the
		 *         inventory
		 */
		Project createProject() {
			Connection conn = conn();
			String env = environment.getText().trim().toUpperCase();
			String sys = system.getText().trim().toUpperCase();
			String sub = subsystem.getText().trim().toUpperCase();
			// Type 0 needs the upper-cased environment, system and subsystem to name one subsystem
			// of the inventory with no '*' in any of them: "DEV", "FIN", "ACCT" found gives 0,
			// while "FIN*" or an unknown subsystem gives 1.
			int projectType = conn.findSubSystem(env, sys, sub) != null && !(env + sys + sub).contains(ANY) ? 0 : 1;
			// An empty element filter becomes '*'; the stage is not upper-cased because it holds a
			// number or '*'.
			String elementName = element.getText().trim().toUpperCase();
			Project project = new Project(name.getText().trim(), conn.getConnectionName(), env,
					stage.getText().trim(), sys, sub, type.getText().trim().toUpperCase(),
					elementName.isEmpty() ? ANY : elementName, projectType);
			project.setCCID(ccid.getText().trim());
			project.setDescription(comment.getText().trim());
			// The context package is upper-cased like the location names; the CCID and comment are
			// kept as typed, trimmed.
			project.setContextPackage(contextPackage.getText().trim().toUpperCase());
			project.setProjctLocnFilter(locationOnly.getSelection());
			return project;
		}
	}
}

/*
 * Lists the packages of one chosen connection and runs package actions on the selected rows. The
 * combo mirrors RepositoryController's connections; choosing one makes it PackageViewController's
 * current connection, shows the packages it already holds, and lists them in a job when it holds
 * none. Every action first needs a connection with credentials, then schedules jobs through
 * EndevorPluginJobManager. Results come back through packagesChanged, which redraws the table on
 * the UI thread. The view listens to both controllers from createPartControl until dispose.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.SubmitSCLJob;
import com.ca.endevor.jobs.packages.NoParamPackageJob;
import com.ca.endevor.jobs.packages.ShipPackageJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.ListPackageSCLProgressDialog;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.PackageJsonBean;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.wizards.CreatePackageWizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * The packages of a connection (chosen in the combo) that its PackageFilter selects, with the package
 * actions. Packages waiting for the user's approval are bold; packages with a running action are grey.
 */
public class PackagesView extends ViewPart implements PackageViewController.PackageListener, PropertyChangeListener {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.ui.views.PackagesView"; //$NON-NLS-1$

	/**
	 * COLUMNS, WIDTHS and the cases of columnText pair up by index; of the 12 columns, index 11
	 * reaches default and shows the approvers.
	 */
	private static final String[] COLUMNS = { "Package", "Status", "Description", "Type", "Stage", "Promotion",
			"Enterprise", "Created by", "Created", "Updated", "Cast by", "Approvers" };
	private static final int[] WIDTHS = { 130, 90, 200, 40, 50, 70, 70, 80, 120, 120, 80, 120 };
	/**
	 * Opens a listed SCL file as plain text, whatever its extension.
	 */
	private static final String TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private Combo combo;
	private TableViewer viewer;
	/**
	 * Index i of this list is item i of the combo; fillConnections sets both together, and
	 * selectedConnection relies on that.
	 */
	private List<Connection> connections = new ArrayList<Connection>();

	@Override
	public void createPartControl(Composite parent) {
		// Two grid columns: the label and the combo form the first row, and the table spans both
		// columns below them.
		parent.setLayout(new GridLayout(2, false));
		new Label(parent, SWT.NONE).setText("Connection:");
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Columns.add(viewer, COLUMNS, WIDTHS, column -> new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof PackageViewElement ? columnText((PackageViewElement) element, column) : ""; //$NON-NLS-1$
			}

			@Override
			public Font getFont(Object element) {
				// Packages eligible for approval are bold and executing ones grey; null keeps the
				// default font or color for all others.
				return element instanceof PackageViewElement && ((PackageViewElement) element).isEligibleForApproval()
						? JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT) : null;
			}

			@Override
			public Color getForeground(Object element) {
				return element instanceof PackageViewElement && ((PackageViewElement) element).isExecuting()
						? Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY) : null;
			}
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Makes the selected packages visible to the rest of the workbench as this view's
		// selection.
		getSite().setSelectionProvider(viewer);
		combo.addListener(SWT.Selection, e -> connectionSelected());
		createActions();
		PackageViewController.getInstance().addListener(this);
		RepositoryController.getInstance().addPropertyChangeListener(this);
		// The actions and listeners exist before the combo is filled, and the combo is filled
		// before connectionSelected, so opening the view shows, and possibly lists, the first
		// connection or the controller's current one.
		fillConnections();
		connectionSelected();
	}

	private static String columnText(PackageViewElement pkg, int column) {
		PackageJsonBean bean = pkg.getBean();
		String text;
		switch (column) {
		case 0: text = pkg.getPkgId(); break;
		case 1: text = pkg.getStatus(); break;
		case 2: text = bean.getDescription(); break;
		case 3: text = bean.getPkgType(); break;
		case 4: text = bean.getStgId(); break;
		case 5: text = bean.getPromotion(); break;
		case 6: text = bean.getEnterprise(); break;
		case 7: text = bean.getCreateUser(); break;
		case 8: text = bean.getCreateDate(); break;
		case 9: text = bean.getUpdateDate(); break;
		case 10: text = bean.getCastUser(); break;
		// Approvers are joined with a comma and a space, so ["A", "B"] gives "A, B"; a null list
		// gives an empty cell.
		default: text = bean.getApprovers() == null ? null : String.join(", ", bean.getApprovers()); //$NON-NLS-1$
		}
		return text == null ? "" : text; //$NON-NLS-1$
	}

	private void createActions() {
		List<Action> actions = new ArrayList<Action>();
		actions.add(action("Refresh", this::refresh));
		actions.add(action("Create Package...", this::createPackage));
		// Each name is both the menu label and the action string that packageAction hands to
		// NoParamPackageJob.
		for (final String name : new String[] { "Approve", "Deny", "Commit", "Execute", "Reset" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			actions.add(action(name, () -> packageAction(name)));
		}
		actions.add(action("Ship...", this::ship));
		actions.add(action("List SCL", this::listSCL));
		actions.add(action("Submit SCL...", this::submitSCL));
		MenuManager contextMenu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The same Action objects go to the toolbar, the view menu and the context menu, so all
		// three run the same code.
		for (IContributionManager manager : new IContributionManager[] { getViewSite().getActionBars().getToolBarManager(),
				getViewSite().getActionBars().getMenuManager(), contextMenu }) {
			for (Action action : actions) {
				manager.add(action);
			}
		}
		viewer.getControl().setMenu(contextMenu.createContextMenu(viewer.getControl()));
	}

	/**
	 * Wraps a Runnable in a JFace Action with the given label.
	 */
	private static Action action(String text, final Runnable run) {
		return new Action(text) {
			@Override
			public void run() {
				run.run();
			}
		};
	}

	/** Fills the combo with the connections, keeping the chosen one (or the controller's). */
	private void fillConnections() {
		// The combo's present choice is kept; the controller's connection is used only when
		// nothing is chosen, as on the first fill.
		Connection chosen = selectedConnection();
		if (chosen == null) {
			chosen = PackageViewController.getInstance().getCurrentConnection();
		}
		connections = RepositoryController.getInstance().getConnections();
		String[] names = new String[connections.size()];
		// With connections but no match, the first one is selected; with none, nothing is selected
		// and selectedConnection gives null. For connections A, B, C with B chosen, index becomes
		// 1.
		int index = connections.isEmpty() ? -1 : 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = connections.get(i).getConnectionName();
			// A connection is recognised by name, so the choice holds even when the new list
			// contains different objects with the same names.
			if (chosen != null && names[i].equals(chosen.getConnectionName())) {
				index = i;
			}
		}
		combo.setItems(names);
		if (index != -1) {
			combo.select(index);
		}
	}

	private Connection selectedConnection() {
		int index = combo.getSelectionIndex();
		// Index -1 (nothing selected), or an index beyond the list, gives null.
		return index < 0 || index >= connections.size() ? null : connections.get(index);
	}

	/** Shows the chosen connection's packages; lists them when none are held and its filter allows loading. */
	private void connectionSelected() {
		Connection conn = selectedConnection();
		// The controller is told even when the result is null.
		PackageViewController.getInstance().setCurrentConnection(conn);
		show(conn);
		// Listing starts by itself only when no packages are held and the filter is not DoNotLoad;
		// otherwise the held packages stay until Refresh.
		if (conn != null && conn.getPackageList().getPackages().isEmpty() && !conn.getPackageFilter().isDoNotLoad()) {
			refresh();
		}
	}

	private void show(Connection conn) {
		if (!viewer.getControl().isDisposed()) {
			// With no connection the table is emptied.
			viewer.setInput(conn == null ? new Object[0] : conn.getPackageList().getPackages().toArray());
		}
	}

	/** Packages of a connection changed (on any thread): show them on the UI thread when it is the chosen one. */
	@Override
	public void packagesChanged(final Connection conn, PackageViewElement pkg) {
		Display.getDefault().asyncExec(() -> {
			// A null conn means any connection, so the table is always redrawn; a change to
			// another connection is ignored. The selection is read again on the UI thread because
			// it can change after the event was queued.
			if (!combo.isDisposed() && (conn == null || conn == selectedConnection())) {
				show(selectedConnection());
			}
		});
	}

	/** A connection was added or removed: the combo follows, and a newly chosen connection is shown. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The property name is not checked, so any change RepositoryController reports refills the
		// combo.
		Display.getDefault().asyncExec(() -> {
			if (!combo.isDisposed()) {
				Connection before = selectedConnection();
				fillConnections();
				// Compared by identity: when the selection moves to another object, for example
				// because the chosen connection was removed and the first one got selected, that
				// connection is shown and maybe listed; otherwise the table keeps its contents.
				if (selectedConnection() != before) {
					connectionSelected();
				}
			}
		});
	}

	/** @return the chosen connection when it has credentials (asked for when missing), else null */
	private Connection connectionWithCredentials() {
		Connection conn = selectedConnection();
		return conn != null && EndevorPluginJobManager.getInstance().credentialsProvided(conn, false) ? conn : null;
	}

	private List<PackageViewElement> selectedPackages() {
		List<PackageViewElement> list = new ArrayList<PackageViewElement>();
		for (Object selected : ((IStructuredSelection) viewer.getSelection()).toList()) {
			// The cast holds because show only ever sets PackageViewElement arrays as input.
			list.add((PackageViewElement) selected);
		}
		return list;
	}

	/** Lists the connection's packages again (in a job), reading the connections again first. */
	private void refresh() {
		// The connections are read again first, so a connection removed in the meantime is not
		// listed; the table shows the held packages before the job starts.
		fillConnections();
		show(selectedConnection());
		final Connection conn = connectionWithCredentials();
		if (conn == null) {
			return;
		}
		// The controller's current connection is set before listing starts.
		PackageViewController.getInstance().setCurrentConnection(conn);
		EndevorPluginJobManager.getInstance().schedule(new Job("Refresh packages of " + conn.getConnectionName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ProcessedActionResponse response = PackageViewController.getInstance().listPackages(conn, monitor);
				// A null response fails with "no answer"; a failed one joins its messages with
				// newlines, giving for example "Refresh packages of X: first\nsecond".
				return response != null && response.isSuccess() ? Status.OK_STATUS
						: new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, getName() + ": " //$NON-NLS-1$
								+ (response == null ? "no answer" : String.join("\n", response.getMessages()))); //$NON-NLS-1$
			}
		});
	}

	/** Approve, Deny, Commit, Execute or Reset the selected packages; Approve and Deny ask for notes. */
	private void packageAction(String action) {
		List<PackageViewElement> packages = selectedPackages();
		// Credentials are asked for only when packages are selected; an empty selection returns
		// without a prompt.
		Connection conn = packages.isEmpty() ? null : connectionWithCredentials();
		if (conn == null) {
			return;
		}
		ArrayList<String> notes = null;
		// Only Approve and Deny collect notes; the other actions pass null.
		if ("Approve".equals(action) || "Deny".equals(action)) { //$NON-NLS-1$ //$NON-NLS-2$
			InputDialog dialog = new InputDialog(getSite().getShell(), action + " Package", //$NON-NLS-1$
					"Notes (one per line):", "", null) { //$NON-NLS-1$
				@Override
				protected int getInputTextStyle() {
					return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
				}

				@Override
				protected Control createDialogArea(Composite parent) {
					Control area = super.createDialogArea(parent);
					// The GridData check guards the cast; a height hint of 100 pixels leaves room
					// for several lines.
					if (getText().getLayoutData() instanceof GridData) {
						((GridData) getText().getLayoutData()).heightHint = 100;
					}
					return area;
				}
			};
			// Cancelling the dialog schedules no job.
			if (dialog.open() != Window.OK) {
				return;
			}
			notes = new ArrayList<String>();
			// Splits on LF or CRLF and drops blank lines but keeps the others untrimmed: "ok\n\n
			// fine " gives ["ok", "  fine "].
			for (String line : dialog.getValue().split("\\r?\\n")) { //$NON-NLS-1$
				if (!line.trim().isEmpty()) {
					notes.add(line);
				}
			}
		}
		// One job per package, and all of them share the same notes list.
		for (PackageViewElement pkg : packages) {
			EndevorPluginJobManager.getInstance().schedule(new NoParamPackageJob(action, conn, pkg.getPkgId(),
					EndevorRestManager.getInstance().packageAPIResource(conn), notes));
		}
	}

	/** Ships the selected packages after asking for destination, option and prefix. */
	private void ship() {
		List<PackageViewElement> packages = selectedPackages();
		Connection conn = packages.isEmpty() ? null : connectionWithCredentials();
		// ShipDialog.okPressed writes destination, option and prefix into indices 0, 1 and 2 of
		// this array.
		final String[] values = new String[3];
		// Thanks to short-circuit evaluation, the dialog never opens without a connection.
		if (conn == null || new ShipDialog(getSite().getShell(), values).open() != Window.OK) {
			return;
		}
		for (PackageViewElement pkg : packages) {
			// Each package gets its own job, titled with the shared message and the package id.
			ShipPackageJob job = new ShipPackageJob(com.ca.endevor.jobs.packages.Messages.ShipPackageJob_ShipPackage + " " //$NON-NLS-1$
					+ pkg.getPkgId(), conn, pkg.getPkgId(), EndevorRestManager.getInstance().packageAPIResource(conn));
			job.setOptions(values[0], values[1], values[2]);
			EndevorPluginJobManager.getInstance().schedule(job);
		}
	}

	/** Lists the SCL of the first selected package into a file of the connection's package folder and opens it. */
	private void listSCL() {
		List<PackageViewElement> packages = selectedPackages();
		Connection conn = packages.isEmpty() ? null : connectionWithCredentials();
		if (conn == null) {
			return;
		}
		// kept apart from the local SCL file of the same name that "to package" actions write
		String name = packages.get(0).getPkgId();
		// Only the first selected package is listed; for package P1 the file is list/P1.scl under
		// the connection's package folder.
		File file = new File(new File(conn.getPackagePath().getLocation().toFile(), "list"), name + ".scl"); //$NON-NLS-1$ //$NON-NLS-2$
		ListPackageSCLProgressDialog dialog = new ListPackageSCLProgressDialog(name, file, conn);
		dialog.run();
		// The editor opens only when the listing succeeded; a failure to open it is logged.
		if (dialog.isOK()) {
			try {
				IDE.openEditor(getSite().getPage(), file.toURI(), TEXT_EDITOR, true);
			} catch (PartInitException e) {
				UIPlugin.logError(e);
			}
		}
	}

	/** Submits the SCL of a file, chosen in the connection's package folder, to the chosen connection. */
	private void submitSCL() {
		Connection conn = connectionWithCredentials();
		if (conn == null) {
			return;
		}
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
		dialog.setText("Submit SCL");
		// The dialog starts in the package folder, but any file can be chosen; cancelling gives
		// null.
		dialog.setFilterPath(conn.getPackagePath().getLocation().toOSString());
		String path = dialog.open();
		if (path == null) {
			return;
		}
		try {
			// Reads the whole file in the platform's default charset.
			String scl = new String(Files.readAllBytes(new File(path).toPath()), Charset.defaultCharset());
			// String.class makes the job's output a String, which the done listener reads.
			final SubmitSCLJob<String> job = new SubmitSCLJob<String>(conn, scl, "package", null, String.class); //$NON-NLS-1$
			job.setName("Submit SCL " + new File(path).getName());
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// a refused SCL's messages show with the job's error; an accepted SCL's are logged
					if (event.getResult().isOK()) {
						EndevorRestManager.logResult(new ProcessedActionResponse(job.getOutput()), conn.getConnectionName(),
								job.getName(), null);
					}
				}
			});
			EndevorPluginJobManager.getInstance().schedule(job);
		} catch (IOException e) {
			// A read failure is shown in an error dialog, and no job is scheduled.
			UIPlugin.displayErrorMessage("Submit SCL", path, e.toString());
		}
	}

	/**
	 * Opens the create package wizard; the package is defined on the chosen connection. The selected
	 * package is its model, and the context package of a project on the connection its name.
	 */
	private void createPackage() {
		Connection conn = connectionWithCredentials();
		if (conn != null) {
			// The controller's current connection is set before the wizard opens.
			PackageViewController.getInstance().setCurrentConnection(conn);
			CreatePackageWizard wizard = new CreatePackageWizard();
			List<PackageViewElement> selected = selectedPackages();
			// The first selected package is the model; with no selection the model is null.
			wizard.setModelPackageName(selected.isEmpty() ? null : selected.get(0).getPkgId());
			wizard.setPackageName(contextPackage(conn));
			new WizardDialog(getSite().getShell(), wizard).open();
		}
	}

	/** @return the context package of a project on the connection (the selected project first), or null */
	private static String contextPackage(Connection conn) {
		ProjectController projects = ProjectController.getInstance();
		List<IProject> candidates = new ArrayList<IProject>();
		// The selected project is tried first; it can be null, and the loop skips null entries.
		candidates.add(projects.getSelectedProject());
		for (String name : projects.getProjectList(true)) {
			candidates.add(projects.getProject(name));
		}
		for (IProject project : candidates) {
			// The first project on a connection of the same name with a non-empty context package
			// wins; null when there is none.
			if (project != null && conn.getConnectionName().equals(project.getConnection())
					&& !project.getContextPackage().isEmpty()) {
				return project.getContextPackage();
			}
		}
		return null;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Both listeners are removed, so neither controller calls a disposed view.
		PackageViewController.getInstance().removeListener(this);
		RepositoryController.getInstance().removePropertyChangeListener(this);
		super.dispose();
	}

	/** Asks for the ship destination, option and prefix (empty: not sent) into values. */
	private static final class ShipDialog extends Dialog {
		/**
		 * The array belongs to the caller, which reads it after open returns OK.
		 */
		private final String[] values;
		private Text destination;
		private Combo option;
		private Text prefix;

		ShipDialog(Shell shell, String[] values) {
			super(shell);
			this.values = values;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Ship Package");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText("Destination:");
			destination = new Text(area, SWT.BORDER);
			destination.setLayoutData(new GridData(200, SWT.DEFAULT));
			new Label(area, SWT.NONE).setText("Option:");
			option = new Combo(area, SWT.READ_ONLY);
			// The option defaults to OUTPUT and is always one of these two items.
			option.setItems("OUTPUT", "BACKOUT"); //$NON-NLS-1$ //$NON-NLS-2$
			option.select(0);
			new Label(area, SWT.NONE).setText("Prefix:");
			prefix = new Text(area, SWT.BORDER);
			prefix.setLayoutData(new GridData(200, SWT.DEFAULT));
			return area;
		}

		@Override
		protected void okPressed() {
			// Text is trimmed, and blank text becomes null; the values are written before
			// super.okPressed closes the dialog.
			values[0] = destination.getText().trim().isEmpty() ? null : destination.getText().trim();
			values[1] = option.getText();
			values[2] = prefix.getText().trim().isEmpty() ? null : prefix.getText().trim();
			super.okPressed();
		}
	}
}

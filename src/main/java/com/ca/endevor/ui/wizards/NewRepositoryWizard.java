/*
 * Collects a new repository connection over three pages: ServerPage checks the URL, name and user,
 * ConfigurationPage fetches the server's configuration list, and EndevorInventoryFilterPage comes
 * last. ConfigurationPage is an inner class that reads the wizard's serverPage fields directly,
 * both to decide when to reload and to build the request. Page values are only copied into the
 * shared conn at finish, and then filterPage.finish() supplies the wizard's result. Until then
 * conn holds none of what the user typed.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ConfigurationJsonBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard of a new repository connection: the server URL, the connection's name, user and
 * password, then the configuration picked from the server's list, then the package filter
 * (EndevorInventoryFilterPage). Finishing adds the connection and loads its inventory.
 */
public class NewRepositoryWizard extends Wizard implements INewWizard {

	/**
	 * Created once with the wizard and filled only in performFinish, so getConn returns this same
	 * object, and it is complete only after a successful finish.
	 */
	private final Connection conn = new Connection();
	private ServerPage serverPage;
	private ConfigurationPage configurationPage;
	private EndevorInventoryFilterPage filterPage;

	/**
	 * Creates the wizard.
	 */
	public NewRepositoryWizard() {
		setWindowTitle("New Repository Connection");
		// ConfigurationPage.load runs its server call through getContainer().run, so the dialog
		// needs a progress monitor area to show it.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing taken from the selection
	}

	@Override
	public void addPages() {
		serverPage = new ServerPage();
		configurationPage = new ConfigurationPage();
		filterPage = new EndevorInventoryFilterPage();
		// The order of addPage calls is the page order: server, then configuration, then filter.
		addPage(serverPage);
		addPage(configurationPage);
		addPage(filterPage);
	}

	@Override
	public boolean performFinish() {
		// Every field is trimmed except the password, so spaces around a password are kept.
		conn.setUrl(serverPage.url.getText().trim());
		conn.setConnectionName(serverPage.name.getText().trim());
		conn.setUserName(serverPage.user.getText().trim());
		conn.setPassword(serverPage.password.getText());
		// Yields null only when no configuration is selected, and ConfigurationPage is complete
		// only with a selection.
		conn.setDatasource(configurationPage.getConfiguration());
		// adds the connection; with isRefresh() its inventory is loaded in a job
		return filterPage.finish();
	}

	/**
	 * @return the connection this wizard defines (filled in when it finishes)
	 */
	public Connection getConn() {
		return conn;
	}

	/**
	 * @return true: the inventory of the new connection is loaded when it is added
	 */
	public boolean isRefresh() {
		// Always true, so every connection made by this wizard has its inventory loaded when
		// added.
		return true;
	}

	/** Server URL, connection name, user and password. */
	private static class ServerPage extends WizardPage {
		/**
		 * These fields are read directly by the enclosing wizard and by ConfigurationPage.
		 */
		private Text url;
		private Text name;
		private Text user;
		private Text password;

		ServerPage() {
			super("serverPage"); //$NON-NLS-1$
			setTitle("Repository Server");
			setDescription("Enter the server's URL, a name for the connection and your credentials");
			// Starts incomplete, and only validate changes that, after the user edits a field.
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			url = addText(container, "Server URL:", "http://", SWT.BORDER); //$NON-NLS-2$
			url.setToolTipText("Base URL of the REST service, e.g. http://host:port/EndevorService/api/v2"); //$NON-NLS-1$
			name = addText(container, "Connection name:", "", SWT.BORDER); //$NON-NLS-2$
			user = addText(container, "User:", "", SWT.BORDER); //$NON-NLS-2$
			password = addText(container, "Password:", "", SWT.BORDER | SWT.PASSWORD); //$NON-NLS-2$
			setControl(container);
		}

		private Text addText(Composite container, String label, String value, int style) {
			new Label(container, SWT.NONE).setText(label);
			Text text = new Text(container, style);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The text is set before the listener is added. Otherwise filling the URL would run
			// validate while name, user and password are still null.
			text.setText(value);
			text.addModifyListener(e -> validate());
			return text;
		}

		private void validate() {
			String error = null;
			if (!url.getText().trim().matches("https?://.+")) { //$NON-NLS-1$
				error = "Enter the server URL (http://host:port/path)";
			} else if (name.getText().trim().isEmpty()) {
				error = "Enter a name for the connection";
			} else if (user.getText().trim().isEmpty()) {
				error = "Enter the user name";
			}
			setErrorMessage(error);
			setPageComplete(error == null);
		}
	}

	/** The configuration (datasource), picked from the server's list. */
	private class ConfigurationPage extends WizardPage {
		private ListViewer list;
		private Text description;
		/** URL of the list shown, null before the first load. */
		private String loadedUrl;

		ConfigurationPage() {
			super("configurationPage"); //$NON-NLS-1$
			setTitle("Configuration");
			setDescription("Select the server configuration to connect to");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			list = new ListViewer(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			list.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			list.setContentProvider(ArrayContentProvider.getInstance());
			list.setLabelProvider(new InventorySelectionLabelProvider());
			Button reload = new Button(container, SWT.PUSH);
			reload.setText("Reload");
			reload.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			// Reload fetches again even when the URL has not changed, which is the only way to
			// retry a URL that failed.
			reload.addListener(SWT.Selection, e -> load());
			description = new Text(container, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
			description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			// The description and page completeness both follow the selection; clearing it empties
			// the description and makes the page incomplete.
			list.addSelectionChangedListener(e -> {
				ConfigurationJsonBean conf = selected();
				description.setText(conf == null || conf.getDescription() == null ? "" : conf.getDescription()); //$NON-NLS-1$
				setPageComplete(conf != null);
			});
			setControl(container);
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// Loads only on showing and only when the trimmed URL differs from the last one
			// loaded. Going back, editing the URL and pressing Next reloads, while an unchanged
			// URL keeps the list. On the first show loadedUrl is null, so equals is false and a
			// load happens.
			if (visible && !serverPage.url.getText().trim().equals(loadedUrl)) {
				load();
			}
		}

		private ConfigurationJsonBean selected() {
			return (ConfigurationJsonBean) list.getStructuredSelection().getFirstElement();
		}

		String getConfiguration() {
			ConfigurationJsonBean conf = selected();
			return conf == null ? null : conf.getName();
		}

		/** Gets the configuration list from the server (GET on the base URL). */
		private void load() {
			// The URL is read here on the UI thread, because the forked runnable below must not
			// touch SWT widgets.
			final String url = serverPage.url.getText().trim();
			final List<ConfigurationJsonBean> configurations = new ArrayList<ConfigurationJsonBean>();
			// A one-slot array lets the lambda record a message, since it can only capture
			// effectively final variables.
			final String[] error = new String[1];
			try {
				// fork true runs the call off the UI thread; cancelable false means the user
				// cannot stop it.
				getContainer().run(true, false, monitor -> {
					monitor.beginTask("Getting the configurations of " + url, IProgressMonitor.UNKNOWN);
					// This call sits outside the inner try, so an exception from it reaches the
					// outer catch wrapped in InvocationTargetException.
					EndevorServiceRest.Root root = EndevorRestManager.getInstance().configurationAPIResource(url);
					try {
						ProcessedActionResponse response = new ProcessedActionResponse(root.getAsJson(String.class, monitor));
						// The data is added even when the response also reports an error, so a
						// list can appear together with the server's messages.
						configurations.addAll(response.getProcessedData(ConfigurationJsonBean.class));
						if (response.isError()) {
							error[0] = String.join(" ", response.getMessages()); //$NON-NLS-1$
						}
					} catch (WebApplicationException e) {
						error[0] = "The server answered " + e.getResponse().getStatus();
					} catch (RuntimeException e) {
						error[0] = "The server cannot be reached: " + e.getMessage();
					} finally {
						// The client is closed whether the fetch succeeds or fails.
						root.closeClient();
						monitor.done();
					}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				error[0] = e.getMessage();
			}
			// Set even after a failure, so revisiting the page with the same URL does not retry;
			// Reload does.
			loadedUrl = url;
			list.setInput(configurations);
			// A single configuration is selected automatically, so the user can go straight on.
			if (configurations.size() == 1) {
				list.setSelection(new StructuredSelection(configurations.get(0)));
			}
			// Only an otherwise successful empty answer gets this message; an earlier error is
			// kept as it is.
			if (error[0] == null && configurations.isEmpty()) {
				error[0] = "The server lists no configuration";
			}
			setErrorMessage(error[0]);
			// Completeness is recomputed from the selection, which here can only be the
			// auto-selected single entry.
			setPageComplete(selected() != null);
		}
	}
}

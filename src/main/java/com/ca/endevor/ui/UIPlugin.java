/*
 * The plug-in activator and a static service point for the UI. It caches images in the plug-in
 * registry, loads a resource bundle lazily, and logs to log4j and, while running, to the Eclipse
 * log. It also shows the error and signout-override dialogs used by element actions. The static
 * plugin field links these parts: start sets it and stop clears it, and logging and dialogs check
 * it to fall back to log4j alone. Dialogs run on the UI thread through syncExec, so callers on
 * worker threads block until the user answers.
 */
package com.ca.endevor.ui;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator: images, resource strings, logging and the shared prompts of the element
 * actions. The static log and bind methods also work when no plug-in instance exists (outside
 * OSGi); they then log through log4j only.
 */
public class UIPlugin extends AbstractUIPlugin {

	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.ca.endevor"; //$NON-NLS-1$

	/**
	 * Base name for ResourceBundle.getBundle, loaded on the first getResourceString call.
	 */
	private static final String RESOURCES = "com.ca.endevor.ui.UIPluginResources"; //$NON-NLS-1$

	/**
	 * Non-null only between start and stop; log and openError test it to decide whether the
	 * Eclipse log and dialogs are available.
	 */
	private static UIPlugin plugin;

	/**
	 * Cached after the first successful load. If loading throws, it stays null and the next call
	 * tries again.
	 */
	private static ResourceBundle resourceBundle;

	private static final Logger LOGGER;

	static {
		// No log4j configuration present: log to the console.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			// BasicConfigurator adds a console appender to the root logger. Skipping it when
			// appenders exist avoids doubling output from an existing configuration.
			BasicConfigurator.configure();
		}
		LOGGER = Logger.getLogger(PLUGIN_ID);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start succeeds, so getDefault never returns a half-started
		// plug-in.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so logging during shutdown goes only to log4j.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the running plug-in instance, null outside a running framework
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image of a file in the bundle's icons folder, created once and kept in the
	 * image registry.
	 * @param name the path below icons/, e.g. "small/element.png"
	 * @return the image, null when the file does not exist
	 */
	public Image getImage(String name) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(name);
		if (image == null) {
			// The registry owns the created image and disposes it with the plug-in, so callers
			// must not dispose it. When the file is absent, ifPresent adds nothing, the lookup
			// below returns null, and the next call probes again.
			ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, "icons/" + name) //$NON-NLS-1$
					.ifPresent(d -> registry.put(name, d));
			image = registry.get(name);
		}
		return image;
	}

	/**
	 * @param key the key in UIPluginResources.properties
	 * @return the string of the key, the key itself when it is missing
	 */
	public static String getResourceString(String key) {
		try {
			if (resourceBundle == null) {
				resourceBundle = ResourceBundle.getBundle(RESOURCES);
			}
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// Both a missing bundle and a missing key throw MissingResourceException. Either way
			// the key is returned, e.g. "Foo.bar" for an unknown "Foo.bar".
			return key;
		}
	}

	/**
	 * Binds the arguments into the resource string of a key ({0}, {1}...). A key that is not in
	 * the resources is used as the pattern itself.
	 * @param key the key
	 * @param args the arguments
	 * @return the bound string
	 */
	public static String bind(String key, Object... args) {
		String pattern = getResourceString(key);
		// Without arguments the pattern is returned unformatted, so its braces stay as written.
		// Otherwise, for example, "Copy {0} to {1}" with A and B gives "Copy A to B".
		return (args.length == 0) ? pattern : NLS.bind(pattern, args);
	}

	/**
	 * Logs an error.
	 * @param ex the exception
	 */
	public static void logError(Throwable ex) {
		// The exception's message is used as the log text and may be null.
		log(IStatus.ERROR, ex.getMessage(), ex);
	}

	/**
	 * Logs an error.
	 * @param message the message
	 */
	public static void logError(String message) {
		log(IStatus.ERROR, message, null);
	}

	/**
	 * Logs an error.
	 * @param message the message
	 * @param ex the exception
	 */
	public static void logError(String message, Throwable ex) {
		log(IStatus.ERROR, message, ex);
	}

	/**
	 * Logs a warning.
	 * @param message the message
	 */
	public static void logWarning(String message) {
		log(IStatus.WARNING, message, null);
	}

	/**
	 * Logs an information.
	 * @param message the message
	 */
	public static void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}

	/**
	 * Writes to log4j always (a console appender when log4j has no configuration) and to the
	 * Eclipse log when the plug-in runs.
	 */
	private static void log(int severity, String message, Throwable ex) {
		if (severity == IStatus.ERROR) {
			LOGGER.error(message, ex);
		} else if (severity == IStatus.WARNING) {
			LOGGER.warn(message, ex);
		} else {
			// Every severity other than ERROR and WARNING, including INFO, goes to log4j's info
			// level.
			LOGGER.info(message, ex);
		}
		if (plugin != null) {
			// The same severity and exception reach the Eclipse log, so both logs agree.
			plugin.getLog().log(new Status(severity, PLUGIN_ID, message, ex));
		}
	}

	/**
	 * Tells the user that an action on an element failed. Safe from any thread.
	 * @param action the action, used as title
	 * @param name the element name
	 * @param detail an extra message, may be null
	 */
	public static void displayErrorMessage(String action, String name, String detail) {
		openError(action, name, detail, new String[] { IDialogConstants.OK_LABEL });
	}

	/**
	 * Tells the user that an action on an element failed and asks whether to go on with the
	 * others. Safe from any thread.
	 * @param action the action, used as title
	 * @param name the element name
	 * @param detail an extra message, may be null
	 * @return IDialogConstants.OK_ID to continue, IDialogConstants.CANCEL_ID to cancel (also
	 *         when the dialog is closed or cannot be shown)
	 */
	public static int displayErrorMessageWithContinue(String action, String name, String detail) {
		int answer = openError(action, name, detail,
				new String[] { Messages.UIPlugin_Continue, IDialogConstants.CANCEL_LABEL });
		// Button 0 is Continue. Cancel (1) or a closed dialog (-1), including -1 when no plug-in
		// runs, all map to CANCEL_ID.
		return (answer == 0) ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID;
	}

	private static int openError(String action, String name, String detail, String[] buttons) {
		// Example: action and name bound into the failure text, then the detail on its own line if
		// non-empty, then the see-log line.
		String message = NLS.bind(Messages.UIPlugin_ActionFailed, action, name)
				+ (detail == null || detail.isEmpty() ? "" : "\n" + detail) //$NON-NLS-1$ //$NON-NLS-2$
				+ "\n" + Messages.UIPlugin_SeeLog; //$NON-NLS-1$
		// Without a running plug-in no dialog can be shown, so the text is logged and -1 is
		// returned as "no button".
		if (plugin == null) {
			logError(message);
			return -1;
		}
		// A one-element array because the lambda cannot assign a local. The -1 stays when the
		// dialog is closed without a button.
		int[] answer = { -1 };
		syncExec(() -> answer[0] = new MessageDialog(Display.getDefault().getActiveShell(), action,
				null, message, MessageDialog.ERROR, buttons, 0).open());
		return answer[0];
	}

	/**
	 * When the element is signed out to another user, asks whether to override that signout.
	 * A choice "for all" made earlier (in the options) is applied without asking. Safe from any
	 * thread.
	 * @param element the element
	 * @param multipleElements true to offer "Yes to All" and "No to All"
	 * @param options the options of the action: override signout and the choice for all are set
	 * @param retrieve true when the action is a retrieve: "No" then retrieves without signout
	 *        (the options must be RetrieveActionOptions)
	 * @return 0 to go on with the element, 1 to skip it (the user cancelled)
	 */
	public int determineOverride(Element element, boolean multipleElements,
			final ActionOption options, boolean retrieve) {
		// Only signout decor 1 prompts. Any other value returns 0 at once and leaves the options
		// untouched.
		if (element.getSignoutDecor() != 1) {
			return 0;
		}
		// YES_TO_ALL and NO_TO_ALL from an earlier element skip the dialog. Only NONE asks.
		ActionOption.OveSignType forAll = options.getOverrideSignoutForAll();
		boolean override = forAll == ActionOption.OveSignType.YES_TO_ALL;
		if (forAll == ActionOption.OveSignType.NONE) {
			String[] buttons = multipleElements
					? new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
							IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL,
							IDialogConstants.CANCEL_LABEL }
					: new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
							IDialogConstants.CANCEL_LABEL };
			String message = NLS.bind(retrieve ? Messages.UIPlugin_OverrideSignoutRetrieve
					: Messages.UIPlugin_OverrideSignout, element.getName(), element.getSignout().trim());
			int[] answer = { -1 };
			syncExec(() -> answer[0] = new MessageDialog(Display.getDefault().getActiveShell(),
					Messages.UIPlugin_OverrideSignoutTitle, null, message, MessageDialog.QUESTION,
					buttons, 0).open());
			// Mapping the index back to a label makes one check work for both the three- and the
			// five-button arrays. Example: with multiple elements, index 3 is NO_TO_ALL_LABEL.
			String label = (answer[0] < 0) ? IDialogConstants.CANCEL_LABEL : buttons[answer[0]];
			if (label.equals(IDialogConstants.CANCEL_LABEL)) {
				// Cancel or closing the dialog skips this element, and the options are left as
				// they were.
				return 1;
			}
			override = label.equals(IDialogConstants.YES_LABEL) || label.equals(IDialogConstants.YES_TO_ALL_LABEL);
			if (label.equals(IDialogConstants.YES_TO_ALL_LABEL)) {
				options.setOverrideSignoutForAll(ActionOption.OveSignType.YES_TO_ALL);
			} else if (label.equals(IDialogConstants.NO_TO_ALL_LABEL)) {
				// Recording the choice makes later calls with the same options apply it without
				// asking.
				options.setOverrideSignoutForAll(ActionOption.OveSignType.NO_TO_ALL);
			}
		}
		// Written on every path past the check, also when a choice "for all" decided it, so the
		// options always reflect this element.
		options.setOverrideSignout(override);
		// For a retrieve, declining the override turns the retrieve into one without signout
		// instead of skipping the element.
		if (retrieve && !override) {
			((RetrieveActionOptions) options).setNoSignout(true);
		}
		return 0;
	}

	private static void syncExec(Runnable runnable) {
		// On the UI thread the runnable runs at once. From any other thread, syncExec blocks the
		// caller until the UI thread has run it, so answer arrays are filled when this returns.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
	}
}

/*
 * Adds sign-out-to controls to the shared options dialog for a sign-in; CCID and comment are
 * hidden, override signout stays. A box selects the current user, whose name from the element's
 * connection is shown read-only. Otherwise the field holds otherUser, which is saved when the box
 * is ticked, so unticking restores it. applyOptions stores the field's shown text as the sign-out
 * user.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options of a sign-in: override signout and the user the element is signed out to afterwards
 * (the current user, a given user, or none). See ActionOptionsDialog for the return codes.
 */
public class SigninActionOptionsDialog extends ActionOptionsDialog {

	private final SignIOActionOptions options;
	private Button currentUserButton;
	private Text signoutText;
	/**
	 * The user entered for the "other user" case, kept while the field shows the current user.
	 */
	private String otherUser;

	/**
	 * @param parentShell the parent shell
	 * @param options the options to edit
	 * @param multipleElements true when several elements are signed in
	 */
	public SigninActionOptionsDialog(Shell parentShell, SignIOActionOptions options,
			boolean multipleElements) {
		// A null package means no package line and no Append/Replace buttons.
		super(parentShell, options, multipleElements, null,
				Messages.SigninActionOptionsDialog_Title, "pref_ao_signin_"); //$NON-NLS-1$
		this.options = options;
	}

	@Override
	protected boolean hasCcidComment() {
		return false;
	}

	@Override
	protected void createOptionControls(Composite area) {
		currentUserButton = addCheck(area, Messages.SigninActionOptionsDialog_SignoutToCurrent,
				store().getBoolean("pref_ao_signit_signout_current")); //$NON-NLS-1$
		signoutText = addText(area, Messages.SigninActionOptionsDialog_SignoutTo, options.getSignoutTo(), 8);
		// When the box starts ticked, otherUser is seeded from the stored preference, because the
		// field will show the current user instead.
		otherUser = currentUserButton.getSelection() ? store().getString("pref_ao_signin_signout_to") //$NON-NLS-1$
				: options.getSignoutTo();
		updateSignoutTo();
		currentUserButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (currentUserButton.getSelection()) {
				otherUser = signoutText.getText().trim();
			}
			updateSignoutTo();
		}));
	}

	/** Shows the current user (not editable) or the other user to sign out to. */
	private void updateSignoutTo() {
		boolean current = currentUserButton.getSelection();
		// Without an element, the options' own value stands in for the current user; with one, the
		// user name comes from the element's project connection.
		String user = (element == null) ? options.getSignoutTo()
				: element.getProject().getConnectionObject().getUserName();
		// Ticked shows the current user, or "" if it is null; unticked restores otherUser.
		signoutText.setText(current ? (user == null ? "" : user) : otherUser); //$NON-NLS-1$
		signoutText.setEnabled(!current);
	}

	@Override
	protected void applyOptions() {
		options.setSignoutTo(signoutText.getText().trim());
	}

	@Override
	protected void rememberOptions(IPreferenceStore store) {
		store.setValue("pref_ao_signit_signout_current", currentUserButton.getSelection()); //$NON-NLS-1$
		// When the box is ticked the field holds the current user, so the remembered other user
		// comes from otherUser.
		store.setValue("pref_ao_signin_signout_to", //$NON-NLS-1$
				currentUserButton.getSelection() ? otherUser : signoutText.getText().trim());
	}
}

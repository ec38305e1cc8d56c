/*
 * Adds the move boxes to the shared options dialog: with history, delete source, sync, acknowledge
 * element jump and retain signout, plus a sign-out user field. The override signout box is hidden,
 * so overrideButton stays null for this dialog. applyOptions copies every control into the
 * MoveActionOptions, and rememberOptions stores each one under its pref_ao_move_ key, including
 * the trimmed user.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options of a move to the next stage of the map: with history, delete the source, sync,
 * acknowledge element jump, retain signout or sign out to a user, CCID and comment. See
 * ActionOptionsDialog for the return codes.
 */
public class MoveActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * The same object passed to the base class, held with its concrete type.
	 */
	private final MoveActionOptions options;
	private Button historyButton;
	private Button deleteButton;
	private Button syncButton;
	private Button jumpButton;
	private Button retainButton;
	private Text signoutText;

	/**
	 * @param parentShell the parent shell
	 * @param options the options to edit
	 * @param multipleElements true when several elements are moved
	 * @param contextPackage the context package of a "to package" move, else ""
	 */
	public MoveActionOptionsDialog(Shell parentShell, MoveActionOptions options,
			boolean multipleElements, String contextPackage) {
		super(parentShell, options, multipleElements, contextPackage,
				Messages.MoveActionOptionsDialog_Title, "pref_ao_move_"); //$NON-NLS-1$
		this.options = options;
	}

	@Override
	protected boolean hasOverrideSignout() {
		// Hidden, so the base class leaves overrideButton null and rememberOptions here must not
		// read it.
		return false;
	}

	@Override
	protected void createOptionControls(Composite area) {
		historyButton = addCheck(area, Messages.MoveActionOptionsDialog_WithHistory, options.isMoveWithHistory());
		deleteButton = addCheck(area, Messages.MoveActionOptionsDialog_DeleteFrom, options.isDeleteFromElement());
		syncButton = addCheck(area, Messages.MoveActionOptionsDialog_Sync, options.isSync());
		jumpButton = addCheck(area, Messages.MoveActionOptionsDialog_AckJump, options.isAckElemJump());
		retainButton = addCheck(area, Messages.MoveActionOptionsDialog_RetainSignout, options.isRetainSignout());
		// The user ID is limited to 8 characters.
		signoutText = addText(area, Messages.MoveActionOptionsDialog_SignoutTo, options.getSignoutTo(), 8);
		// The user field is editable only while retain signout is off; the listener keeps it in
		// step with the box.
		signoutText.setEnabled(!retainButton.getSelection());
		retainButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				e -> signoutText.setEnabled(!retainButton.getSelection())));
	}

	@Override
	protected void applyOptions() {
		options.setMoveWithHistory(historyButton.getSelection());
		options.setDeleteFromElement(deleteButton.getSelection());
		options.setSync(syncButton.getSelection());
		options.setAckElemJump(jumpButton.getSelection());
		options.setRetainSignout(retainButton.getSelection());
		// Written even when retain signout is ticked, so text left in the disabled field is still
		// stored.
		options.setSignoutTo(signoutText.getText().trim());
	}

	@Override
	protected void rememberOptions(IPreferenceStore store) {
		store.setValue("pref_ao_move_move_with_history", historyButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_move_del_from_element", deleteButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_move_sync", syncButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_move_ack_elem_jump", jumpButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_move_retain_signout", retainButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_move_signout_to", signoutText.getText().trim()); //$NON-NLS-1$
	}
}

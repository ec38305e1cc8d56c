/*
 * Offers a radio choice among merge, add and skip before a local file is added. Each constructor
 * formats the message and decides which merge option appears and which choice starts selected.
 * createDialogArea builds one radio per choice, and each radio's listener updates the choice
 * field. OK returns that field as the return code; any other button, or closing the shell, returns
 * SKIP.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do before adding a local file whose element changed in the repository. open()
 * returns the choice:
 * <ul>
 * <li>0 merge: compare the local file with the element in the repository and merge by hand; no
 * add now (the local file is newer than its level, but the repository has a newer level)</li>
 * <li>1 add the local file as it is</li>
 * <li>2 do not add (also on Cancel or close)</li>
 * <li>3 merge: add the local file, then compare it with the element up the map, which changed
 * since the element's base level</li>
 * </ul>
 */
public class MergeChoicesDialog extends Dialog {

	/**
	 * These values are the return codes of open(); they overlap OK_ID (0) and CANCEL_ID (1), so
	 * buttonPressed translates the button id and a Cancel never comes back as 1.
	 */
	private static final int MERGE_LOCAL = 0;
	private static final int ADD = 1;
	private static final int SKIP = 2;
	private static final int MERGE_UP_THE_MAP = 3;

	private final String message;
	/** The merge choice offered, -1 for none. */
	private final int mergeChoice;
	/**
	 * The selected choice, updated by the radio listeners; it becomes the return code on OK.
	 */
	private int choice;
	/**
	 * Dialogs built from a file map entry keep this plain skip label.
	 */
	private String skipLabel = Messages.MergeChoicesDialog_Skip;

	/**
	 * For a local file based on an older level than the element's level in the repository.
	 * @param parentShell the parent shell
	 * @param entry the file map entry of the local file; its element holds the repository state
	 * @param afterMerge true when the file was merged already: the merge choice is not offered
	 */
	public MergeChoicesDialog(Shell parentShell, ListingMapperEntry entry, boolean afterMerge) {
		super(parentShell);
		message = NLS.bind(Messages.MergeChoicesDialog_LocalOutOfSync, new Object[] {
				entry.getElement().getName(), entry.getElementVer(), entry.getElement().getVvll() });
		// After a merge only add and skip are offered, with add preselected.
		mergeChoice = afterMerge ? -1 : MERGE_LOCAL;
		choice = afterMerge ? ADD : MERGE_LOCAL;
	}

	/**
	 * For an element whose base level differs from the level of the element up the map.
	 * @param parentShell the parent shell
	 * @param element the element, with its out-of-sync element set
	 * @param afterMerge true when the file was merged already: the merge choice is not offered
	 * @param multipleElements true when several elements are added: "do not add" reads as
	 *        skipping this element
	 */
	public MergeChoicesDialog(Shell parentShell, Element element, boolean afterMerge,
			boolean multipleElements) {
		super(parentShell);
		Element upTheMap = element.getOutOfSyncElement();
		// Without an out-of-sync element, the level and location placeholders get ""; otherwise
		// the location reads as the environment name, a slash and the stage name.
		message = NLS.bind(Messages.MergeChoicesDialog_MapOutOfSync, new Object[] { element.getName(),
				element.getBaseVVLL(), upTheMap == null ? "" : upTheMap.getVvll(), //$NON-NLS-1$
				upTheMap == null ? "" : upTheMap.getEnvironment().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
						+ upTheMap.getStage().getName() });
		mergeChoice = afterMerge ? -1 : MERGE_UP_THE_MAP;
		choice = afterMerge ? ADD : MERGE_UP_THE_MAP;
		skipLabel = multipleElements ? Messages.MergeChoicesDialog_SkipElement : Messages.MergeChoicesDialog_Skip;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.MergeChoicesDialog_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		new Label(area, SWT.WRAP).setText(message);
		// A mergeChoice of -1 matches neither branch, so no merge radio is shown.
		if (mergeChoice == MERGE_LOCAL) {
			addChoice(area, Messages.MergeChoicesDialog_MergeLocal, MERGE_LOCAL);
		} else if (mergeChoice == MERGE_UP_THE_MAP) {
			addChoice(area, Messages.MergeChoicesDialog_MergeUpTheMap, MERGE_UP_THE_MAP);
		}
		// When the local merge is offered, the add choice is labelled as replacing.
		addChoice(area, (mergeChoice == MERGE_LOCAL) ? Messages.MergeChoicesDialog_AddReplacing
				: Messages.MergeChoicesDialog_Add, ADD);
		addChoice(area, skipLabel, SKIP);
		return area;
	}

	private void addChoice(Composite area, String label, int value) {
		Button button = new Button(area, SWT.RADIO);
		button.setText(label);
		// Exactly one radio starts selected: the one whose value equals choice.
		button.setSelection(value == choice);
		button.addListener(SWT.Selection, e -> {
			// SWT sends Selection both to the radio losing its selection and to the one gaining
			// it, so this check keeps only the newly selected value.
			if (button.getSelection()) {
				choice = value;
			}
		});
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any button other than OK, such as Cancel, yields SKIP.
		setReturnCode(buttonId == IDialogConstants.OK_ID ? choice : SKIP);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window also counts as not adding.
		setReturnCode(SKIP);
		close();
	}
}

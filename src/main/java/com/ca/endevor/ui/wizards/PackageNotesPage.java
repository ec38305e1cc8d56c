/*
 * Collects a package's notes from a multi-line text, rebuilding the note list on every edit,
 * checking each line's length and the line count, and exposing the list through getNotes. The
 * constructor never calls setPageComplete(false), so the page counts as complete until an edit
 * fails validation.
 */
package com.ca.endevor.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Second page of CreatePackageWizard: the package's notes, one note per line.
 */
public class PackageNotesPage extends WizardPage {

	/** The server keeps at most this many note lines of NOTE_LENGTH characters. */
	private static final int NOTE_LINES = 8;
	private static final int NOTE_LENGTH = 60;

	private Text notesText;
	/**
	 * validate replaces this with a new list rather than clearing it, so a list returned earlier
	 * by getNotes keeps its old content.
	 */
	private List<String> notes = new ArrayList<String>();

	/**
	 * @param packageName the name of the package the notes belong to
	 */
	public PackageNotesPage(String packageName) {
		super("packageNotesPage"); //$NON-NLS-1$
		setTitle("Package Notes");
		setDescription("Notes of package " + (packageName == null ? "" : packageName) //$NON-NLS-1$
				+ " (up to " + NOTE_LINES + " lines of " + NOTE_LENGTH + " characters)");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(1, false));
		new Label(container, SWT.NONE).setText("Notes:");
		notesText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		notesText.setLayoutData(new GridData(GridData.FILL_BOTH));
		notesText.addModifyListener(e -> validate());
		setControl(container);
	}

	private void validate() {
		notes = new ArrayList<String>();
		String error = null;
		// A limit of -1 keeps trailing empty strings, and both \n and \r\n end a line. Example:
		// "A\n\nB\n\n" gives [A, "", B, "", ""], and the loop below trims it to [A, "", B],
		// keeping the inner blank line.
		for (String line : notesText.getText().split("\\r?\\n", -1)) { //$NON-NLS-1$
			// Length is checked on every line, including trailing blanks that are dropped later.
			if (line.length() > NOTE_LENGTH) {
				error = "A note line is longer than " + NOTE_LENGTH + " characters";
			}
			notes.add(line);
		}
		// trailing empty lines are not notes
		while (!notes.isEmpty() && notes.get(notes.size() - 1).trim().isEmpty()) {
			notes.remove(notes.size() - 1);
		}
		// Counted after trailing blanks are removed. This message replaces a line-length error, so
		// only the count is reported when both fail.
		if (notes.size() > NOTE_LINES) {
			error = "At most " + NOTE_LINES + " note lines are allowed";
		}
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * @return the note lines typed so far (empty when the page was never shown)
	 */
	public List<String> getNotes() {
		return notes;
	}
}

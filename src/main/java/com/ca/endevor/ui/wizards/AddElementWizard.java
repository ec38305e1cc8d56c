/*
 * Wizard of add options with two modes, chosen by whether `addOptions` is null. Add mode shows
 * only `InfoPage`, filled from the given options, and `performFinish` writes the choices back into
 * those same options. Create mode first shows `SourcePage`: its validation sets the wizard's
 * `project` from the combo, and `getSources` turns the chosen kind into `Source` records. When
 * shown, `InfoPage` fills the location from that project, loads the types of the chosen system in
 * the wizard's progress context, and on finish builds one `AddActionOptions` per source into
 * `optionList`. The caller reads `getOptionList` and `getProject` after the wizard finishes.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.element.actionopts.ActionOption.OveSignType;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard of the add action options. Adding an element of a local file (AddElements) it edits the
 * given AddActionOptions: system, subsystem, processor group, CCID and comment, options. Creating
 * elements (CreateElement, ElementsCreateJob) it first asks for the destination project and the
 * source of the new elements: empty, local files, data set members or USS files; then for their
 * type and location; getOptionList gives one AddActionOptions per new element.
 */
public class AddElementWizard extends Wizard {

	/** Truncate radios in the order Always (1), Only spaces (0), Never (2). */
	private static final int[] TRUNCATE_VALUES = { 1, 0, 2 };

	/**
	 * In create mode this is reassigned on every `SourcePage.validate`, so it always matches the
	 * destination combo and is null when no project is chosen.
	 */
	private Project project;
	/** The options of the element added (add mode); null when creating elements. */
	private final AddActionOptions addOptions;
	/**
	 * Decides whether the option to apply the override-signout choice to all remaining elements is
	 * visible in add mode.
	 */
	private final boolean multipleElements;
	private final AddStyle addStyle;
	private final List<?> createList;
	private SourcePage sourcePage;
	private InfoPage infoPage;
	/**
	 * Filled only by `apply`, which clears it first.
	 */
	private final List<AddActionOptions> optionList = new ArrayList<AddActionOptions>();

	/**
	 * Edits the options of adding one element of a local file.
	 * @param project the element's project
	 * @param addOptions the options to edit (changed when the wizard finishes)
	 * @param element the element added
	 * @param yesToAll true when the options were chosen for all elements already
	 * @param multipleElements true when several elements are added one after the other
	 * @param addStyle how the add is done
	 */
	public AddElementWizard(Project project, AddActionOptions addOptions, BaseElement element,
			boolean yesToAll, boolean multipleElements, AddStyle addStyle) {
		// Add mode: `createList` is null and no `SourcePage` is made.
		this.project = project;
		this.addOptions = addOptions;
		this.multipleElements = multipleElements;
		this.addStyle = addStyle;
		this.createList = null;
		setWindowTitle(Messages.AddElementWizard_title);
		// Needed because `InfoPage.systemChanged` loads types through `getContainer().run`, which
		// shows its progress in the wizard's monitor part.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Creates new elements.
	 * @param project the destination project, null to let the user pick it
	 * @param createList local files (IResource or java.io.File) to create the elements from, or null
	 * @param addStyle how the add is done
	 */
	public AddElementWizard(Project project, List<?> createList, AddStyle addStyle) {
		// Create mode: `addOptions` is null, which `isCreate` tests everywhere.
		this.project = project;
		this.addOptions = null;
		this.multipleElements = false;
		this.addStyle = addStyle;
		this.createList = createList;
		setWindowTitle(Messages.AddElementWizard_createTitle);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// In create mode `SourcePage` comes first, because `InfoPage` reads its sources and
		// project.
		if (addOptions == null) {
			sourcePage = new SourcePage();
			addPage(sourcePage);
		}
		infoPage = new InfoPage();
		addPage(infoPage);
	}

	@Override
	public boolean performFinish() {
		// Page completion gates finishing: in create mode `validate` only completes the pages with
		// a project and a selected type, which `apply` dereferences.
		infoPage.apply();
		return true;
	}

	/**
	 * @return the options of each element to create (empty until the wizard finished); in add mode
	 *         the edited options
	 */
	public List<AddActionOptions> getOptionList() {
		return optionList;
	}

	/**
	 * @return the destination project
	 */
	public Project getProject() {
		return project;
	}

	/** A source of a new element: kind 0 empty, 1 local file, 2 data set member, 3 USS file. */
	private static class Source {
		/**
		 * Kind 0 has a null `dir` and `file` and an empty name; kind 1 holds the parent folder and
		 * file name; kind 2 the uppercased data set and member; kind 3 the USS directory and file
		 * name.
		 */
		final int kind;
		final String dir;
		final String file;
		final String elementName;

		Source(int kind, String dir, String file, String elementName) {
			this.kind = kind;
			this.dir = dir;
			this.file = file;
			this.elementName = elementName;
		}
	}

	private static Text addText(Composite parent, String label, String value, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | style);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	private static Combo addCombo(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.DROP_DOWN | style);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}

	private static Button addButton(Composite parent, int style, String text, boolean selected, int span) {
		Button button = new Button(parent, style);
		button.setText(text);
		button.setSelection(selected);
		// `span` is the number of grid columns the button takes.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, span, 1));
		return button;
	}

	private static Group addGroup(Composite parent, String text, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		// Groups span both columns of the two-column container.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		return group;
	}

	/** Sets the items of a combo and selects the value (typed in when it is not an item). */
	private static void fill(Combo combo, List<String> items, String value) {
		combo.setItems(items.toArray(new String[items.size()]));
		if (value != null) {
			// On a DROP_DOWN combo the value may be text that is not an item; on a read-only combo
			// SWT leaves the text unchanged when it matches no item.
			combo.setText(value);
		}
	}

	/** The destination project and the sources of the new elements (create mode). */
	private class SourcePage extends WizardPage {
		private Combo projectCombo;
		private Button[] kindButtons;
		private org.eclipse.swt.widgets.List files;
		private Text dsn;
		private Text members;
		private Text ussPath;
		private Text ussFiles;
		private Button uppercase;
		private Button retrieveToLocal;

		SourcePage() {
			super("sourcePage"); //$NON-NLS-1$
			setTitle(Messages.EndevorSourceFilePage_title);
			setDescription(Messages.EndevorSourceFilePage_description);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			projectCombo = addCombo(container, Messages.EndevorSourceFilePage_DestinationProject_lbl, SWT.READ_ONLY);
			projectCombo.setItems(ProjectController.getInstance().getProjectList(false));
			if (project != null) {
				// The project combo is read-only, so a name missing from the list leaves it empty,
				// and `validate` then reports that no project is selected.
				projectCombo.setText(project.getName());
			}
			Group group = addGroup(container, Messages.EndevorSourceFilePage_grpFilesmembersToCreateadd_text, 3);
			kindButtons = new Button[4];
			kindButtons[0] = addButton(group, SWT.RADIO, Messages.EndevorSourceFilePage_btnEmpty_title, false, 3);
			kindButtons[1] = addButton(group, SWT.RADIO, "Local files", false, 1);
			// The list takes the middle column over two rows, beside Browse and Delete.
			files = new org.eclipse.swt.widgets.List(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			GridData filesData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
			filesData.heightHint = 80;
			files.setLayoutData(filesData);
			Button browse = addButton(group, SWT.PUSH, Messages.EndevorSourceFilePage_Browse_btn, false, 1);
			// This filler keeps Delete in the third column, since the list already takes the
			// middle cell of this row.
			new Label(group, SWT.NONE);
			Button delete = addButton(group, SWT.PUSH, Messages.EndevorSourceFilePage_btnDelete_text, false, 1);
			kindButtons[2] = addButton(group, SWT.RADIO, "Data set members", false, 3);
			dsn = addText(group, "Data set:", null, SWT.NONE);
			// These fillers complete each three-column row of label, text and empty cell.
			new Label(group, SWT.NONE);
			members = addText(group, "Members:", null, SWT.NONE);
			members.setToolTipText("Member names, separated by blanks or commas");
			new Label(group, SWT.NONE);
			kindButtons[3] = addButton(group, SWT.RADIO, "USS files", false, 3);
			ussPath = addText(group, "Directory:", null, SWT.NONE);
			new Label(group, SWT.NONE);
			ussFiles = addText(group, "Files:", null, SWT.NONE);
			ussFiles.setToolTipText("File names, separated by blanks or commas");
			new Label(group, SWT.NONE);
			uppercase = addButton(container, SWT.CHECK, Messages.EndevorSourceFilePage_btnUppercase_text, true, 2);
			retrieveToLocal = addButton(container, SWT.CHECK, Messages.EndevorSourceFilePage_btnRetrieveToLocal_title, true, 2);
			if (createList != null) {
				for (Object item : createList) {
					// Workspace resources with a location and plain `File`s are taken; folders and
					// other objects are skipped.
					File file = (item instanceof IResource && ((IResource) item).getLocation() != null)
							? ((IResource) item).getLocation().toFile() : (item instanceof File) ? (File) item : null;
					if (file != null && file.isFile()) {
						files.add(file.getAbsolutePath());
					}
				}
			}
			// Local files is preselected when the given list brought any files, otherwise Empty.
			kindButtons[files.getItemCount() > 0 ? 1 : 0].setSelection(true);
			browse.addListener(SWT.Selection, e -> {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				if (dialog.open() != null) {
					for (String name : dialog.getFileNames()) {
						// `getFileNames` are relative to the dialog's filter path, so they are
						// joined to it.
						files.add(new File(dialog.getFilterPath(), name).getAbsolutePath());
					}
					// Picking files switches to the Local files kind and validates.
					select(1);
				}
			});
			delete.addListener(SWT.Selection, e -> {
				files.remove(files.getSelectionIndices());
				validate();
			});
			projectCombo.addListener(SWT.Selection, e -> validate());
			for (Button button : kindButtons) {
				button.addListener(SWT.Selection, e -> validate());
			}
			for (Text text : new Text[] { dsn, members, ussPath, ussFiles }) {
				text.addModifyListener(e -> validate());
			}
			// The uppercase option changes the element names, so duplicates are checked again.
			uppercase.addListener(SWT.Selection, e -> validate());
			setControl(container);
			validate();
		}

		private void select(int kind) {
			for (int i = 0; i < kindButtons.length; i++) {
				kindButtons[i].setSelection(i == kind);
			}
			validate();
		}

		private int kind() {
			for (int i = 0; i < kindButtons.length; i++) {
				if (kindButtons[i].getSelection()) {
					return i;
				}
			}
			// When no radio is selected the page treats it as Empty.
			return 0;
		}

		private String elementName(String fileName) {
			int dot = fileName.lastIndexOf('.');
			// Drops the last extension: "prog.cbl" gives "prog", "PROG" with Uppercase checked;
			// "a.b.c" gives "a.b"; ".profile" has its dot at 0 and keeps its whole name.
			String name = (dot > 0) ? fileName.substring(0, dot) : fileName;
			return uppercase.getSelection() ? name.toUpperCase() : name;
		}

		/** @return the sources of the new elements */
		List<Source> getSources() {
			List<Source> sources = new ArrayList<Source>();
			int kind = kind();
			if (kind == 0) {
				// Empty gives one source with a blank name; the name is then typed on `InfoPage`.
				sources.add(new Source(0, null, null, "")); //$NON-NLS-1$
			} else if (kind == 1) {
				for (String path : files.getItems()) {
					File file = new File(path);
					sources.add(new Source(1, file.getParent(), file.getName(), elementName(file.getName())));
				}
			} else {
				String dir = (kind == 2 ? dsn : ussPath).getText().trim();
				// "A1, b2  c3" splits into A1, b2 and c3; an empty field gives one empty token,
				// which is skipped.
				for (String name : (kind == 2 ? members : ussFiles).getText().trim().split("[\\s,]+")) { //$NON-NLS-1$
					if (!name.isEmpty()) {
						// The data set and member names are always uppercased and USS names kept
						// as typed, while the element name follows the Uppercase option: member
						// "b2" with it unchecked gives file "B2" and element "b2".
						sources.add(new Source(kind, kind == 2 ? dir.toUpperCase() : dir,
								kind == 2 ? name.toUpperCase() : name, elementName(name)));
					}
				}
			}
			return sources;
		}

		boolean isRetrieveToLocal() {
			return retrieveToLocal.getSelection();
		}

		private void validate() {
			IProject selected = ProjectController.getInstance().getProject(projectCombo.getText());
			// This sets the wizard's `project`, which `InfoPage` and `getProject` read; a name
			// that is not a `Project` leaves it null.
			project = (selected instanceof Project) ? (Project) selected : null;
			int kind = kind();
			files.setEnabled(kind == 1);
			dsn.setEnabled(kind == 2);
			members.setEnabled(kind == 2);
			ussPath.setEnabled(kind == 3);
			ussFiles.setEnabled(kind == 3);
			// Retrieving to local applies only to remote sources.
			retrieveToLocal.setEnabled(kind >= 2);
			List<Source> sources = getSources();
			Set<String> names = new HashSet<String>();
			Set<String> extensions = new HashSet<String>();
			String error = null;
			for (Source source : sources) {
				// Names are compared in uppercase, so "prog.cbl" and "PROG.asm" count as
				// duplicates.
				if (kind != 0 && source.elementName.isEmpty()) {
					error = Messages.EndevorSourceFilePage_ErrorNameMustNotBeEmpty;
				} else if (!names.add(source.elementName.toUpperCase())) {
					error = Messages.EndevorSourceFilePage_ErrorDuplicatesExists;
				}
				// Extensions of local files are collected, in lowercase, for the warning below.
				if (kind == 1 && source.file.lastIndexOf('.') > 0) {
					extensions.add(source.file.substring(source.file.lastIndexOf('.') + 1).toLowerCase());
				}
			}
			// These checks overwrite any per-source error, so a missing project, no sources, or a
			// blank data set or directory is reported first.
			if (project == null) {
				error = Messages.EndevorSourceFilePage_ProjectNotSelected;
			} else if (sources.isEmpty()) {
				error = Messages.EndevorSourceFilePage_ProblemWithSources;
			} else if (kind >= 2 && (kind == 2 ? dsn : ussPath).getText().trim().isEmpty()) {
				error = Messages.EndevorSourceFilePage_ProblemWithSources;
			}
			setErrorMessage(error);
			// The warning is given when two or more extensions differ, for example a.cbl and
			// b.asm, because `apply` gives every element the same type.
			setMessage(extensions.size() > 1 ? Messages.EndevorSourceFilePage_DifferentExtensionsWarning : null,
					IMessageProvider.WARNING);
			setPageComplete(error == null);
		}
	}

	/** Element name, type, processor group, location, CCID and comment, options. */
	private class InfoPage extends WizardPage {
		private Text elementName;
		private Combo type;
		private Combo procGroup;
		private Label environment;
		private Label stage;
		private Combo system;
		private Combo subsystem;
		private Button overrideCcid;
		private Text ccid;
		private Text comment;
		private Button addToEndevor;
		private Button generate;
		private Button overrideSignout;
		private Button overrideSignoutForAll;
		private Button remember;
		private Button alwaysOpen;
		private Button[] truncate;
		/** Types of the system at the target stage (create mode). */
		private final List<Type> types = new ArrayList<Type>();
		/** The project and system the page shows, to notice changes. */
		private String shownFor;

		InfoPage() {
			super("infoPage"); //$NON-NLS-1$
			setTitle(Messages.AddElementInfoPage_title);
			setDescription(Messages.AddElementInfoPage_description);
		}

		/**
		 * `exclude` makes `GridLayout` give a hidden button no space, so no gap is left.
		 */
		private void show(Button button, boolean visible) {
			button.setVisible(visible);
			((GridData) button.getLayoutData()).exclude = !visible;
		}

		private boolean isCreate() {
			return addOptions == null;
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			Group element = addGroup(container, Messages.AddElementInfoPage_Element_grp, 2);
			elementName = addText(element, Messages.AddElementInfoPage_ElementName_text, null, SWT.NONE);
			type = addCombo(element, Messages.AddElementInfoPage_Type_combo, SWT.READ_ONLY);
			procGroup = addCombo(element, Messages.AddElementInfoPage_ProcGroup_combo, SWT.NONE);
			new Label(element, SWT.NONE).setText(Messages.AddElementInfoPage_Environment_lbl);
			environment = new Label(element, SWT.NONE);
			environment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			new Label(element, SWT.NONE).setText(Messages.AddElementInfoPage_Stage_lbl);
			stage = new Label(element, SWT.NONE);
			stage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			system = addCombo(element, Messages.AddElementInfoPage_System_lbl, SWT.NONE);
			subsystem = addCombo(element, Messages.AddElementInfoPage_Subsystem_lbl, SWT.NONE);

			Group ccidGroup = addGroup(container, Messages.AddElementInfoPage_CCIDComment_grp, 2);
			overrideCcid = addButton(ccidGroup, SWT.CHECK, Messages.AddElementInfoPage_OverrideCCIDComm_check, false, 2);
			ccid = addText(ccidGroup, Messages.AddElementInfoPage_CCID_text, null, SWT.NONE);
			// The CCID takes at most 12 characters and the comment 40.
			ccid.setTextLimit(12);
			comment = addText(ccidGroup, Messages.AddElementInfoPage_Comment_text, null, SWT.NONE);
			comment.setTextLimit(40);

			Group general = addGroup(container, Messages.AddElementInfoPage_GeneralOptions_grp, 1);
			addToEndevor = addButton(general, SWT.CHECK, Messages.AddElementInfoPage_AddToEndevor_check, true, 1);
			addToEndevor.setToolTipText(Messages.AddElementInfoPage_btnAddToEndevor_tooltip);
			generate = addButton(general, SWT.CHECK, Messages.AddElementInfoPage_GenerateAfterAdd_check, false, 1);
			overrideSignout = addButton(general, SWT.CHECK, Messages.AddElementInfoPage_OverrideSignout_check, false, 1);
			overrideSignoutForAll = addButton(general, SWT.CHECK,
					"Apply the override signout choice to all remaining elements", false, 1);
			remember = addButton(general, SWT.CHECK, Messages.AddElementInfoPage_RememberOptions_check, false, 1);
			alwaysOpen = addButton(general, SWT.CHECK, Messages.AddElementInfoPage_AlwaysOpen_check, false, 1);

			Group truncateGroup = addGroup(container, Messages.AddElementInfoPage_TruncateLines_grp, 3);
			truncateGroup.setToolTipText(Messages.AddElementInfoPage_grpTruncateLines_tooltip);
			truncate = new Button[] {
					addButton(truncateGroup, SWT.RADIO, Messages.AddElementInfoPage_Always_radio, false, 1),
					addButton(truncateGroup, SWT.RADIO, Messages.AddElementInfoPage_OnlySpaces_radio, false, 1),
					addButton(truncateGroup, SWT.RADIO, Messages.AddElementInfoPage_Never_radio, false, 1) };

			IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
			if (isCreate()) {
				show(overrideSignoutForAll, false);
				show(remember, false);
				show(alwaysOpen, false);
				// Create mode takes its defaults from the preferences; the Only spaces radio is
				// value 0 in `TRUNCATE_VALUES`.
				generate.setSelection(store.getBoolean("pref_ao_add_generate_afterwards")); //$NON-NLS-1$
				overrideSignout.setSelection(store.getBoolean("pref_ao_add_override_signout")); //$NON-NLS-1$
				truncate[1].setSelection(true);
			} else {
				// Add mode hides Add to Endevor, and offers the for-all choice only when several
				// elements are added.
				show(addToEndevor, false);
				show(overrideSignoutForAll, multipleElements);
				alwaysOpen.setSelection(store.getBoolean("pref_ao_add_always_open_ao_dialog")); //$NON-NLS-1$
				// Filled before any listener is added, so filling the widgets runs no `validate`;
				// it runs once at the end of this method.
				initFromOptions();
			}
			overrideCcid.addListener(SWT.Selection, e -> validate());
			type.addListener(SWT.Selection, e -> typeChanged());
			// Selection fires when a system is picked from the list; typed text only revalidates,
			// without reloading subsystems or types.
			system.addListener(SWT.Selection, e -> systemChanged());
			for (Combo combo : new Combo[] { system, subsystem }) {
				combo.addModifyListener(e -> validate());
			}
			elementName.addModifyListener(e -> validate());
			setControl(container);
			validate();
		}

		/** Add mode: shows the options of the element added. */
		private void initFromOptions() {
			elementName.setText(addOptions.getElementName() == null ? "" : addOptions.getElementName()); //$NON-NLS-1$
			elementName.setEditable(false);
			type.setItems(new String[] { addOptions.getTypeName() == null ? "" : addOptions.getTypeName() }); //$NON-NLS-1$
			type.select(0);
			type.setEnabled(false);
			Type t = addOptions.getType();
			fill(procGroup, t == null ? new ArrayList<String>() : t.getProcessorGroups(),
					addOptions.getProcessGroupId());
			environment.setText(addOptions.getEnvironment() == null ? "" : addOptions.getEnvironment()); //$NON-NLS-1$
			stage.setText(addOptions.getStage() == null ? "" : addOptions.getStage()); //$NON-NLS-1$
			fill(system, systemNames(addOptions.getEnvironment()), addOptions.getSystem());
			fill(subsystem, subsystemNames(addOptions.getEnvironment(), addOptions.getSystem()), addOptions.getSubsystem());
			ccid.setText(addOptions.getCcid());
			comment.setText(addOptions.getComment());
			generate.setSelection(addOptions.isGenerateAfterAdd());
			OveSignType forAll = addOptions.getOverrideSignoutForAll();
			// NONE shows the element's own flag, YES_TO_ALL checked and NO_TO_ALL unchecked, the
			// reverse of the mapping in `apply`.
			overrideSignout.setSelection(forAll == OveSignType.NONE ? addOptions.isOverrideSignout()
					: forAll == OveSignType.YES_TO_ALL);
			overrideSignoutForAll.setSelection(forAll != OveSignType.NONE);
			for (int i = 0; i < truncate.length; i++) {
				// Radio i is selected when `TRUNCATE_VALUES[i]` equals the option: 1 Always, 0
				// Only spaces, 2 Never; any other value selects none.
				truncate[i].setSelection(TRUNCATE_VALUES[i] == addOptions.getTruncateLines());
			}
		}

		/** Create mode: shows the destination project's location and the sources' names. */
		@Override
		public void setVisible(boolean visible) {
			// Runs each time the page is shown: the name is reset from the sources every time, but
			// the location only when the project changed.
			if (visible && isCreate() && project != null) {
				List<Source> sources = sourcePage.getSources();
				boolean single = sources.size() == 1;
				elementName.setEditable(single);
				// With several sources the name is a fixed text that cannot be edited, and
				// `validate` then skips the name checks.
				elementName.setText(single ? sources.get(0).elementName : Messages.AddElementInfoPage_NAMultipleElements);
				if (!project.getName().equals(shownFor)) {
					shownFor = project.getName();
					environment.setText(project.getEnvironmentName());
					stage.setText(project.getEntryStage());
					// `generic` blanks pattern names, so "SYS*" leaves the combo empty for the
					// user to choose.
					fill(system, systemNames(project.getEnvironmentName()), generic(project.getSystemName()));
					// The subsystems listed are those of the system text just filled in.
					fill(subsystem, subsystemNames(project.getEnvironmentName(), system.getText()),
							generic(project.getSubsystemName()));
					ccid.setText(project.getCCID());
					comment.setText(project.getDescription());
					// Cleared so the types of the previous project are not used until
					// `systemChanged` reloads them.
					types.clear();
					systemChanged();
				}
			}
			super.setVisible(visible);
			if (visible) {
				validate();
			}
		}

		private String generic(String name) {
			return (name == null || name.contains("*")) ? "" : name; //$NON-NLS-1$ //$NON-NLS-2$
		}

		private Connection connection() {
			return project == null ? null : project.getConnectionObject();
		}

		private List<String> systemNames(String envName) {
			List<String> names = new ArrayList<String>();
			Connection conn = connection();
			Environment env = conn == null ? null : conn.findEnvironment(envName);
			if (env != null) {
				env.getSystems().forEach(s -> names.add(s.getName()));
			}
			return names;
		}

		private List<String> subsystemNames(String envName, String sysName) {
			List<String> names = new ArrayList<String>();
			Connection conn = connection();
			com.ca.endevor.model.entities.System sys = conn == null ? null : conn.findSystem(envName, sysName);
			if (sys != null) {
				for (SubSystem sub : sys.getSubSystems()) {
					names.add(sub.getName());
				}
			}
			return names;
		}

		/** Fills the subsystems and (create mode) loads the types of the system. */
		private void systemChanged() {
			String envName = environment.getText();
			// The typed subsystem is kept across the refill of its list.
			String subsys = subsystem.getText();
			fill(subsystem, subsystemNames(envName, system.getText()), subsys);
			if (!isCreate()) {
				validate();
				return;
			}
			final Connection conn = connection();
			final Environment env = conn == null ? null : conn.findEnvironment(envName);
			final com.ca.endevor.model.entities.System sys = env == null ? null : env.findSystem(system.getText());
			final String stageNum = stage.getText();
			final List<Type> loaded = new ArrayList<Type>();
			if (sys != null) {
				try {
					// Runs in a worker thread with the wizard blocked and not cancelable; `loaded`
					// is filled there and read only after `run` returns.
					getContainer().run(true, false, monitor -> {
						monitor.beginTask(sys.getName(), IProgressMonitor.UNKNOWN);
						loaded.addAll(conn.loadTypes(env, sys, false));
						monitor.done();
					});
				} catch (InvocationTargetException e) {
					// A failed load is logged, the type list stays empty, and `validate` then
					// reports that no type is selected.
					UIPlugin.logError(e);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			types.clear();
			List<String> names = new ArrayList<String>();
			for (Type t : loaded) {
				// Only types at the shown stage are offered; both sides are trimmed before
				// comparing, so " 1" matches "1".
				if (t.getStage().getSequenceNumberAsString().trim().equals(stageNum.trim())) {
					types.add(t);
					names.add(t.getName());
				}
			}
			String previous = type.getText();
			type.setItems(names.toArray(new String[names.size()]));
			// The previous type is kept if the new list still has it, otherwise the type matching
			// the file extension is used; when neither exists nothing is selected.
			int index = names.indexOf(previous);
			if (index < 0) {
				index = matchingExtension();
			}
			if (index >= 0) {
				type.select(index);
			}
			typeChanged();
		}

		/** @return the index of the type whose extension is the first local file's, or -1 */
		private int matchingExtension() {
			for (Source source : sourcePage.getSources()) {
				int dot = source.file == null ? -1 : source.file.lastIndexOf('.');
				// Only local files count, and the first one with an extension that any type
				// matches decides.
				if (source.kind == 1 && dot > 0) {
					String ext = source.file.substring(dot + 1);
					for (int i = 0; i < types.size(); i++) {
						if (ext.equalsIgnoreCase(types.get(i).getExtension())) {
							return i;
						}
					}
				}
			}
			return -1;
		}

		private Type selectedType() {
			int index = type.getSelectionIndex();
			// The combo index is used only within `types`; in add mode `types` is empty, so this
			// is always null there, which is why the type check is limited to create mode.
			return (index >= 0 && index < types.size()) ? types.get(index) : null;
		}

		private void typeChanged() {
			if (isCreate()) {
				Type t = selectedType();
				// The processor group defaults to the type bean's default group, or blank.
				String defaultGroup = (t == null || t.getBean() == null) ? null : t.getBean().getDefaultPrcGrp();
				fill(procGroup, t == null ? new ArrayList<String>() : t.getProcessorGroups(),
						defaultGroup == null ? "" : defaultGroup); //$NON-NLS-1$
			}
			validate();
		}

		private void validate() {
			ccid.setEnabled(overrideCcid.getSelection());
			comment.setEnabled(overrideCcid.getSelection());
			String error = null;
			String warning = null;
			String name = elementName.getText().trim();
			// The name is checked in add mode, and in create mode only when there is a single
			// source, which leaves the field editable.
			boolean single = !isCreate() || elementName.getEditable();
			if (single && name.isEmpty()) {
				error = Messages.AddElementInfoPage_ElementNameMissing_error;
			} else if (single && !name.matches("[^\\s.*/\\\\]{1,255}")) { //$NON-NLS-1$
				error = Messages.AddElementInfoPage_ElementNameInvalid_error;
			} else if (isCreate() && selectedType() == null) {
				error = Messages.AddElementInfoPage_TypeNotSelected_error;
			} else if (system.getText().trim().isEmpty() || system.getText().contains("*") //$NON-NLS-1$
					|| subsystem.getText().trim().isEmpty() || subsystem.getText().contains("*")) { //$NON-NLS-1$
				error = "Select the system and subsystem of the element";
			} else if (isCreate() && (project == null || project.getEnvironmentName().contains("*"))) { //$NON-NLS-1$
				error = "The project's environment must name one environment";
			} else if (isCreate() && exists(name)) {
				warning = Messages.AddElementInfoPage_ElementExists_warning;
			}
			setErrorMessage(error);
			setMessage(warning, IMessageProvider.WARNING);
			setPageComplete(error == null);
		}

		/** @return true when an element to create is in the project's element map already */
		private boolean exists(String singleName) {
			Type t = selectedType();
			if (t == null || project == null) {
				return false;
			}
			for (Source source : sourcePage.getSources()) {
				// With one source the typed name is checked; otherwise each source's own name.
				String name = elementName.getEditable() ? singleName : source.elementName;
				if (project.findElementInProject(name, t.getExtension()) != null) {
					return true;
				}
			}
			return false;
		}

		private int truncateLines() {
			for (int i = 0; i < truncate.length; i++) {
				if (truncate[i].getSelection()) {
					return TRUNCATE_VALUES[i];
				}
			}
			// When no radio is selected the value is 0.
			return 0;
		}

		/** Writes the choices into the add options (add mode) or makes the options of each element. */
		void apply() {
			String group = procGroup.getText().trim();
			optionList.clear();
			if (!isCreate()) {
				setCommon(addOptions, group);
				// Unchecked gives NONE; checked gives YES_TO_ALL or NO_TO_ALL according to the
				// override-signout box.
				addOptions.setOverrideSignoutForAll(!overrideSignoutForAll.getSelection() ? OveSignType.NONE
						: overrideSignout.getSelection() ? OveSignType.YES_TO_ALL : OveSignType.NO_TO_ALL);
				IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
				// Always open is saved every time; generate and override signout are saved only
				// when Remember is checked.
				store.setValue("pref_ao_add_always_open_ao_dialog", alwaysOpen.getSelection()); //$NON-NLS-1$
				if (remember.getSelection()) {
					store.setValue("pref_ao_add_generate_afterwards", generate.getSelection()); //$NON-NLS-1$
					store.setValue("pref_ao_add_override_signout", overrideSignout.getSelection()); //$NON-NLS-1$
				}
				// In add mode the list holds the same object the caller passed in.
				optionList.add(addOptions);
				return;
			}
			Type t = selectedType();
			for (Source source : sourcePage.getSources()) {
				AddActionOptions options = new AddActionOptions();
				// Project defaults come first; `setCommon` replaces the CCID and comment only when
				// the override is checked.
				options.updateDefaultCcidComment(project);
				options.setElementName(elementName.getEditable() ? elementName.getText().trim() : source.elementName);
				options.setType(t);
				options.setEnvironment(project.getEnvironmentName());
				options.setStage(stage.getText());
				setCommon(options, group);
				options.setAddToEndevor(addToEndevor.getSelection());
				options.setRetrieveToLocal(sourcePage.isRetrieveToLocal());
				// Synchronize is set only for the AFTER_MERGE style.
				options.setSynchronize(addStyle == AddStyle.AFTER_MERGE);
				// Marked as an update when the project's map already has an element of this name
				// and the type's extension.
				options.setDoUpdate(project.findElementInProject(options.getElementName(), t.getExtension()) != null);
				// Empty sources (kind 0) get no source information.
				if (source.kind == 1) {
					options.setFromLocalInfo(source.dir, source.file);
				} else if (source.kind == 2) {
					options.setFromDSNInfo(source.dir, source.file);
				} else if (source.kind == 3) {
					options.setFromUSSInfo(source.dir, source.file);
				}
				optionList.add(options);
			}
		}

		private void setCommon(AddActionOptions options, String group) {
			// The system and subsystem are sent trimmed and in uppercase.
			options.setSystem(system.getText().trim().toUpperCase());
			options.setSubsystem(subsystem.getText().trim().toUpperCase());
			// A blank processor group becomes null.
			options.setProcessGroupId(group.isEmpty() ? null : group);
			options.setOverrideCCID(overrideCcid.getSelection());
			// Without the override the CCID and comment stay as they were: the project defaults in
			// create mode, the given options in add mode.
			if (overrideCcid.getSelection()) {
				options.setCcid(ccid.getText().trim());
				options.setComment(comment.getText().trim());
			}
			options.setGenerateAfterAdd(generate.getSelection());
			options.setOverrideSignout(overrideSignout.getSelection());
			options.setTruncateLines(truncateLines());
		}
	}
}

/*
 * Adds the generate controls to the shared options dialog: in place, no source, and a processor
 * group override with its text field. setElement(element, project) must be called before open() so
 * that the in-place label names the project and the processor group can default from the element.
 * applyOptions writes all four values to the GenerateActionOptions. rememberOptions stores the
 * in-place, no-source and override signout boxes.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options of a generate: in place or at the project's location, no source, processor group
 * override, CCID, comment and override signout. See ActionOptionsDialog for the return codes.
 */
public class GenerateActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * The same object the base class holds, kept with its concrete type to reach the generate
	 * setters.
	 */
	private final GenerateActionOptions options;
	private String projectName;
	private Button inPlaceButton;
	private Button noSourceButton;
	private Button procGroupButton;
	private Text procGroupText;

	/**
	 * @param parentShell the parent shell
	 * @param options the options to edit
	 * @param multipleElements true when several elements are generated
	 * @param contextPackage the context package of a "to package" generate, else ""
	 */
	public GenerateActionOptionsDialog(Shell parentShell, GenerateActionOptions options,
			boolean multipleElements, String contextPackage) {
		super(parentShell, options, multipleElements, contextPackage,
				Messages.GenerateActionOptionsDialog_Title, "pref_ao_gen_"); //$NON-NLS-1$
		this.options = options;
	}

	/**
	 * @param element the element to generate
	 * @param project its project, whose location is the target when not generating in place
	 */
	public void setElement(Element element, IProject project) {
		setElement(element);
		// A null project becomes "", so the label binding never receives null.
		projectName = (project == null) ? "" : project.getName(); //$NON-NLS-1$
	}

	@Override
	protected void createOptionControls(Composite area) {
		// projectName is still null if only the one-argument setElement was called; the fallback
		// to "" covers that case.
		inPlaceButton = addCheck(area, NLS.bind(Messages.GenerateActionOptionsDialog_InPlace,
				projectName == null ? "" : projectName), options.isGenerateInPlace()); //$NON-NLS-1$
		noSourceButton = addCheck(area, Messages.GenerateActionOptionsDialog_NoSource,
				options.isGenerateNoSource());
		String procGroup = options.getProcGroup();
		// Falls back to the element's own processor group only when the options carry none and the
		// element's bean is loaded; for example, an empty option and an element group "P1" shows
		// "P1".
		if ((procGroup == null || procGroup.isEmpty()) && element != null && element.getBean() != null) {
			procGroup = element.getProcGroupName();
		}
		procGroupButton = addCheck(area, Messages.GenerateActionOptionsDialog_ProcGroupOverride,
				options.isProcGroupOverride());
		procGroupText = addText(area, Messages.GenerateActionOptionsDialog_ProcGroup, procGroup, 8);
		// The field is enabled only while the override box is ticked, and the listener keeps the
		// two in step.
		procGroupText.setEnabled(procGroupButton.getSelection());
		procGroupButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				e -> procGroupText.setEnabled(procGroupButton.getSelection())));
	}

	@Override
	protected void applyOptions() {
		options.setGenerateInPlace(inPlaceButton.getSelection());
		options.setGenerateNoSource(noSourceButton.getSelection());
		options.setProcGroupOverride(procGroupButton.getSelection());
		// With the override off the group is cleared to "", so any text typed in the disabled
		// field is dropped.
		options.setProcGroup(procGroupButton.getSelection() ? procGroupText.getText().trim() : ""); //$NON-NLS-1$
	}

	@Override
	protected void rememberOptions(IPreferenceStore store) {
		store.setValue("pref_ao_gen_gen_in_place", inPlaceButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_gen_nosource", noSourceButton.getSelection()); //$NON-NLS-1$
		store.setValue("pref_ao_gen_override_signout", overrideButton.getSelection()); //$NON-NLS-1$
	}
}

/*
 * Holds the localized strings for the wizard pages, loaded through the Eclipse NLS mechanism. When
 * the class initializes, NLS.initializeMessages fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching each bundle key to a field of the same name. A
 * field with no matching key gets a text from NLS that reports the missing message, rather than a
 * usable label. Renaming a field therefore also requires renaming its key in every bundle file.
 */
package com.ca.endevor.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Resolves to messages.properties in this package, with locale-specific variants such as a _de
	 * suffix chosen by NLS for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.wizards.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match its bundle key exactly, including case, or the lookup fails.
	 */
	public static String AddElementInfoPage_Element_grp;
	
	public static String AddElementInfoPage_title;
	
	public static String AddElementInfoPage_Description_lbl;
	
	public static String AddElementInfoPage_System_lbl;
	
	public static String AddElementInfoPage_Subsystem_lbl;
	
	public static String AddElementInfoPage_AddToEndevor_check;
	
	public static String AddElementInfoPage_GeneralOptions_grp;
	
	public static String AddElementInfoPage_GenerateAfterAdd_check;
	
	public static String AddElementInfoPage_OverrideSignout_check;
	
	public static String AddElementInfoPage_RememberOptions_check;
	
	public static String AddElementInfoPage_AlwaysOpen_check;
	
	public static String AddElementInfoPage_description;
	
	public static String AddElementInfoPage_CCIDComment_grp;
	
	public static String AddElementInfoPage_OverrideCCIDComm_check;
	
	public static String AddElementInfoPage_CCID_text;
	
	public static String AddElementInfoPage_Comment_text;
	
	public static String AddElementInfoPage_TruncateLines_grp;
	
	public static String AddElementInfoPage_Always_radio;
	
	public static String AddElementInfoPage_btnAddToEndevor_tooltip;
	
	public static String AddElementInfoPage_OnlySpaces_radio;
	
	public static String AddElementInfoPage_NAMultipleElements;
	
	public static String AddElementInfoPage_NAMultipleProcGroups;
	
	public static String AddElementInfoPage_NAMultipleTypes;

	public static String AddElementInfoPage_Never_radio;

	public static String AddElementInfoPage_ElementNameInvalid_error;

	public static String AddElementInfoPage_ElementNameMissing_error;

	public static String AddElementInfoPage_TypeNotSelected_error;

	public static String AddElementInfoPage_ElementExists_warning;

	public static String AddElementInfoPage_ElementName_text;

	public static String AddElementInfoPage_Type_combo;

	public static String AddElementInfoPage_ProcGroup_combo;

	public static String AddElementInfoPage_Environment_lbl;

	public static String AddElementInfoPage_grpTruncateLines_tooltip;

	public static String AddElementInfoPage_Stage_lbl;

	/**
	 * Title and createTitle are separate keys, so each can be translated on its own.
	 */
	public static String AddElementWizard_title;
	public static String AddElementWizard_createTitle;

	public static String AddElementWizardDialog_CancellAllRemain_btn;

	/**
	 * Keys for the source file page follow the same rule: one field per key, filled once when the
	 * class loads.
	 */
	public static String EndevorSourceFilePage_title;

	public static String EndevorSourceFilePage_description;

	public static String EndevorSourceFilePage_Browse_btn;

	public static String EndevorSourceFilePage_DestinationProject_lbl;

	public static String EndevorSourceFilePage_DifferentExtensionsWarning;

	public static String EndevorSourceFilePage_btnAll_text;

	public static String EndevorSourceFilePage_lblElementName_text;

	public static String EndevorSourceFilePage_btnUppercase_text;

	public static String EndevorSourceFilePage_btnTruncate_text;

	public static String EndevorSourceFilePage_btnDSNBrowse_text;

	public static String EndevorSourceFilePage_lblType_text;

	public static String EndevorSourceFilePage_lblProcessorGroup_text;

	public static String EndevorSourceFilePage_grpFilesmembersToCreateadd_text;

	public static String EndevorSourceFilePage_btnUpdate_text;

	public static String EndevorSourceFilePage_btnDelete_text;

	public static String EndevorSourceFilePage_btnEmpty_title;

	public static String EndevorSourceFilePage_btnRetrieveToLocal_title;

	public static String EndevorSourceFilePage_Error;

	public static String EndevorSourceFilePage_ErrorDuplicatesExists;

	public static String EndevorSourceFilePage_ErrorNameMustNotBeEmpty;

	public static String EndevorSourceFilePage_ProblemWithSources;

	public static String EndevorSourceFilePage_ProjectNotSelected;

	public static String EndevorSourceFilePage_Truncate_tooltip;

	public static String EndevorSourceFilePage_Warning;

	public static String EndevorSourceFilePage_WarningsIssuedForResources;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	
	/**
	 * The private constructor prevents instances; all fields are read statically once the static
	 * initializer has run.
	 */
	private Messages() {
	}
}

/*
 * Holds the user-visible strings of the UI package as public static fields. Eclipse NLS fills them
 * once, when the class is first used, from the properties bundle named below. Each field name must
 * equal a key in that bundle: a key with no field is unused, and a field with no key gets NLS's
 * missing-message placeholder instead of text.
 */
package com.ca.endevor.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the ui package and its dialogs, filled from messages.properties beside
 * this class.
 */
public class Messages extends NLS {

	/**
	 * A base name resolved on the class path to messages.properties in this package, plus any
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.messages"; //$NON-NLS-1$

	public static String ActionOptionsDialog_AlwaysOpen;

	public static String ActionOptionsDialog_Append;

	public static String ActionOptionsDialog_Ccid;

	public static String ActionOptionsDialog_Comment;

	public static String ActionOptionsDialog_Element;

	public static String ActionOptionsDialog_OverrideSignout;

	public static String ActionOptionsDialog_Package;

	public static String ActionOptionsDialog_Remember;

	public static String ActionOptionsDialog_Replace;

	public static String CreatePackageWizard_Title;

	public static String DeleteActionOptionsDialog_Title;

	public static String GenerateActionOptionsDialog_InPlace;

	public static String GenerateActionOptionsDialog_NoSource;

	public static String GenerateActionOptionsDialog_ProcGroup;

	public static String GenerateActionOptionsDialog_ProcGroupOverride;

	public static String GenerateActionOptionsDialog_Title;

	public static String MergeChoicesDialog_Add;

	public static String MergeChoicesDialog_AddReplacing;

	public static String MergeChoicesDialog_LocalOutOfSync;

	public static String MergeChoicesDialog_MapOutOfSync;

	public static String MergeChoicesDialog_MergeLocal;

	public static String MergeChoicesDialog_MergeUpTheMap;

	public static String MergeChoicesDialog_Skip;

	public static String MergeChoicesDialog_SkipElement;

	public static String MergeChoicesDialog_Title;

	public static String MoveActionOptionsDialog_AckJump;

	public static String MoveActionOptionsDialog_DeleteFrom;

	public static String MoveActionOptionsDialog_RetainSignout;

	public static String MoveActionOptionsDialog_SignoutTo;

	public static String MoveActionOptionsDialog_Sync;

	public static String MoveActionOptionsDialog_Title;

	public static String MoveActionOptionsDialog_WithHistory;

	public static String PackageFilterDialogPage_DoNotLoad;

	public static String PackageFilterDialogPage_Enterprise;

	/**
	 * Comma-separated status labels. PackageFilterDialogPage makes one check box per label, and
	 * its getPackageFilter reads the first eight in PackageFilter.Status argument order.
	 */
	public static String PackageFilterDialogPage_Enterprises;

	public static String PackageFilterDialogPage_PackageName;

	public static String PackageFilterDialogPage_Promotion;

	/**
	 * Comma-separated radio labels. Their order must follow the PackagePromotion enum, because the
	 * selected index is used as the enum ordinal.
	 */
	public static String PackageFilterDialogPage_Promotions;

	public static String PackageFilterDialogPage_Status;

	public static String PackageFilterDialogPage_Statuses;

	public static String PackageFilterDialogPage_Type;

	/**
	 * Comma-separated radio labels in PackageType enum order, since the dialog page maps the
	 * selected index straight to values()[index].
	 */
	public static String PackageFilterDialogPage_Types;

	public static String SigninActionOptionsDialog_SignoutTo;

	public static String SigninActionOptionsDialog_SignoutToCurrent;

	public static String SigninActionOptionsDialog_Title;

	/**
	 * Bound by UIPlugin.openError with {0} the action and {1} the element name.
	 */
	public static String UIPlugin_ActionFailed;

	public static String UIPlugin_Continue;

	/**
	 * Bound by determineOverride with {0} the element name and {1} its trimmed signout; the
	 * retrieve variant takes the same arguments.
	 */
	public static String UIPlugin_OverrideSignout;

	public static String UIPlugin_OverrideSignoutRetrieve;

	public static String UIPlugin_OverrideSignoutTitle;

	public static String UIPlugin_SeeLog;

	static {
		// Runs on first access to the class, before any field is read, so every field holds its
		// text by the time a dialog uses it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used; no instance is ever needed.
	 */
	private Messages() {
	}
}

/*
 * Exposes the model package's localized texts as public static String fields filled by the Eclipse
 * NLS mechanism. The static initializer passes BUNDLE_NAME and this class to
 * NLS.initializeMessages. That call loads the properties bundle and assigns each entry whose key
 * equals a field name to that field. The values are set once, when the class is first loaded, and
 * callers read the fields directly.
 */
package com.ca.endevor.model;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the model package
 */
public class Messages extends NLS {
	/**
	 * Base name looked up on the classpath as com/ca/endevor/model/messages.properties, with
	 * locale-specific variants of that file preferred when present.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.model.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly; a field without a matching key is given an
	 * NLS "missing message" text instead of a translation.
	 */
	public static String Connection_WaitingForResource;
	public static String Connection_NoTypes;
	public static String Connection_UnknownType;
	public static String PackageViewController_AfterListSCLWriteToFile;
	public static String PackageViewController_BeforeBrowseSCLCreateTempFile;
	public static String PackageViewController_BrowseSCLCopyLocalFileToTemp;
	public static String PackageViewController_Commit;
	public static String PackageViewController_Ended;
	public static String PackageViewController_EndevorCastPackage;
	public static String PackageViewController_EndevorDefinePackage;
	public static String PackageViewController_EndevorDeletePackage;
	public static String PackageViewController_EndevorListPackageSCL;
	public static String PackageViewController_EndevorRefreshPackage;
	public static String PackageViewController_EndevorRefreshPackagesIn;
	public static String PackageViewController_EndevorWaitForListPackagesActionFor;
	public static String PackageViewController_EndevorSCMUpdatePackage;
	public static String PackageViewController_EndevorShipPackage;
	public static String PackageViewController_Execute;
	public static String PackageViewController_in;
	public static String PackageViewController_Messages;
	public static String PackageViewController_NoResponseReceivedForTheRequest;
	public static String PackageViewController_PackageWasNotFound;
	public static String PackageViewController_PackageDelete;
	public static String PackageViewController_ListPackageSCLFor;
	public static String PackageViewController_ListPackageSCL;
	public static String PackageViewController_ListPackageSCLActionResponseProcessingHasFailed;
	public static String PackageViewController_ListPackageSCLActionWriteToFileHasFailed;
	public static String Project_LocalProject;
	public static String Project_RemoteProject;
	public static String Project_UnknownType;
	public static String Project_MapNotOpenError;
	public static String Project_MapBadObjectsError;
	public static String EndevorService;
	public static String EndevorRestManager_NoResponse;
	public static String ESEDsname_Sequential;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, so the class only serves as a holder of static fields and cannot be
	 * instantiated.
	 */
	private Messages() {
	}
}

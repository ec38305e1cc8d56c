/*
 * Holds the localized strings that this package's jobs use as job names, log text and status
 * messages, and as the multipart form field names sent with an SCL submission. The static
 * initializer fills each public static field from the messages bundle when the class loads,
 * matching field names to keys. Suffix strings such as Failed, Ended and Canceled are appended to
 * action names to build status text.
 */
package com.ca.endevor.jobs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each field needs a key of the same name in that bundle
	 * to receive its text.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.messages"; //$NON-NLS-1$
	public static String ElementRetrieveJob_ErrorLogMessage;
	public static String ElementRetrieveJob_CancelMessage;
	public static String ElementSaveJob_SeeLogMessage;
	public static String EndevorPluginJobManager_WaitingForJob;
	public static String ListConfigurationsJob_listConf;
	public static String ListConfigurationsJob_listConfigurations;
	public static String ListConfigurationsJob_failedAndLineBreak;
	public static String ListConfigurationsJob_JSON;
	public static String GetTypeSequenceJob_getTypeSequence;
	public static String GetTypeSequenceJob_gettingTypeSequence;
	public static String GetTypeSequenceJob_getTypeSequenceNotAvailable;
	public static String ListProcessorGroupsJob_ListProcessorGroup;
	public static String ListProcessorGroupsJob_ListProcessorGroupIn;
	public static String ListStagesJob_ListingStages;
	public static String ListStagesJob_refreshStages;
	public static String ListDirectoryJob_ListingDirectory;
	public static String ListSubSystemsJob_listingSubsystems;
	public static String ListSubSystemsJob_refreshSubSystems;
	public static String ListTypesJob_ListingTypes;
	public static String ListTypesJob_ListTypesIn;
	public static String ListTypesJob_refreshTypes;
	public static String Ended;
	public static String Failed;
	public static String Action;
	public static String HasBeenCancelled;
	public static String Canceled;
	public static String SubmitSCLJob_formLocalFile;
	public static String SubmitSCLJob_sclString;
	public static String SubmitSCLJob_submitType;
	public static String SubmitSCLJob_SubmitSCL;
	public static String SubmitSCLJob_SubmittedSCL;
	public static String SubmitSCLJob_NoResponseReceivedForTheRequest;
	public static String wasSuccessful;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of static strings.
	 */
	private Messages() {
	}
}

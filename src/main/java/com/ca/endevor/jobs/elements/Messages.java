/*
 * Loads localized strings for the element jobs: when the class first loads, NLS.initializeMessages
 * fills each public static String field from the messages bundle by matching the field name to a
 * key.
 */
package com.ca.endevor.jobs.elements;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved against the class loader of Messages.
     */
    private static final String BUNDLE_NAME = "com.ca.endevor.jobs.elements.messages"; //$NON-NLS-1$
    /**
     * Field names must match bundle keys exactly; renaming a field without renaming its key breaks
     * that lookup.
     */
    public static String AddElementJob_addElement;
    public static String AddElementJob_elementADD;
    public static String AddElementJob_SyncInPlaceNotInstalled;
    public static String AddElementJob_SyncInPlaceNotEnabled;
    /**
     * Ended, Failed and Canceled are suffixes joined to action names, for example
     * ListElementsJob_listElements + Failed in a failure message.
     */
    public static String Ended;
    public static String Failed;
    public static String SigninElementJob_ElementSignin;
    public static String SigninElementJob_SigninElement;
    public static String Canceled;
    public static String DeleteElementJob_Delete_Dialog_Message;
    public static String DeleteElementJob_Delete_Title;
    public static String DeleteElementJob_DeleteElement;
    public static String DeleteElementJob_ElementDelete;
    public static String DeleteElementJob_No;
    public static String DeleteElementJob_Yes;
    public static String GenerateElementJob_elementGenerate;
    public static String GenerateElementJob_generateElement;
    public static String HasBeenCancelled;
    public static String ListElementsJob_GettingELements;
    public static String ListElementsJob_listingElement;
    public static String ListElementsJob_listingElementsForProject;
    public static String ListElementsJob_listElementJob;
    public static String ListElementsJob_listElements;
    public static String MoveElementJob_ElementMove;
    public static String MoveElementJob_moveElement;
    public static String PrintElementJob_browse;
    public static String PrintElementJob_changes;
    public static String PrintElementJob_ElementPrint;
    public static String PrintElementJob_history;
    public static String PrintElementJob_master;
    public static String PrintElementJob_listing;
    public static String PrintElementJob_PackageListSCL;
    public static String PrintElementJob_PrintElement;
    public static String PrintElementJob_summary;
    public static String RetrieveElementJob_ElementRetrieve;
    public static String RetrieveElementJob_RetrieveElement;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder for its static fields.
     */
    private Messages() {}
}

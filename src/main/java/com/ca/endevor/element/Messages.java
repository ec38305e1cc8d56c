/*
 * Exposes the user-visible text for the element actions as public static String fields that NLS
 * fills by reflection when the class is first loaded. The static initializer hands NLS the bundle
 * name and this class, and NLS matches each field name to a key of the same name in the properties
 * bundle. Callers read the fields directly for fixed text and pass them to Messages.bind when the
 * text has placeholders. For example, MoveElements binds the element name into
 * MoveElements_ConfirmDialogMessage, and RevertElements binds the connection name and type name
 * into RevertElements_UnknownType.
 */
package com.ca.endevor.element;

import org.eclipse.osgi.util.NLS;

/**
 * NLS can only assign the fields if they are public, static and not final, so new entries must
 * follow the same form.
 */
public class Messages extends NLS {
    /**
     * The base name is resolved on the classpath as com/ca/endevor/element/messages.properties,
     * plus locale variants. Moving that file or this class's package means changing this value.
     */
    private static final String BUNDLE_NAME = "com.ca.endevor.element.messages"; //$NON-NLS-1$

    /**
     * Each field name is also the lookup key in the bundle. Renaming a field without renaming its
     * key leaves the field holding NLS's missing-message text instead of real text.
     */
    public static String AddElements_PreFetchProGroup;
    public static String AddElements_AddingElements;
    public static String AddElements_Add;
    public static String AddElements_ExceededSourceLengthTitle;
    public static String AddElements_ExceededSourceLengthMessage;
    public static String AddElements_MapperEntryNotExists;
    public static String AddElements_ElementNotExists;
    public static String AddElements_WaitingForJob;
    public static String AddElements_List;
    public static String AddElements_ProblemsWithLocalResource;
    public static String AddElements_LocalResourceNotExists;

    public static String AddProjectElements_AddingToProject;
    public static String AddProjectElements_RetrievingElement;
    public static String AddProjectElements_LocalFileExistsInProject;
    public static String AddProjectElements_ElementCouldNotBeAdded;
    public static String AddProjectElements_AddRetrievedElementTitle;
    public static String AddProjectElements_AddRetrievedElementMessage;
    public static String AddProjectElements_RememberDecision;
    public static String AddProjectElements_Add;

    public static String BrowseElement_OpeningMember;
    public static String BrowseElement_ComponentSummary;
    public static String BrowseElement_ComponentChanges;
    public static String BrowseElement_ComponentHistory;
    public static String BrowseElement_Components;
    public static String BrowseElement_ElementMaster;
    public static String BrowseElement_ElementSummary;
    public static String BrowseElement_ElementChanges;
    public static String BrowseElement_ElementHistory;
    public static String BrowseElement_Elements;

    public static String CreateElement_ResourceExistsTitle;
    public static String CreateElement_CreatingElement;
    public static String CreateElement_ResourceExistsMessage;
    public static String CreateElement_Add;
    public static String CreateElement_RetrievingElement;

    public static String DeleteElements_ConfirmDialogMessage;
    public static String DeleteElements_ConfirmDialogTitle;
    public static String DeleteElements_DeletingElement;

    public static String DeleteProjects_OpenElementsTitle;
    public static String DeleteProjects_RemovingProjectDef;
    public static String DeleteProjects_OpenElementsMessage1;
    public static String DeleteProjects_OpenElementsMessage2;

    public static String ElementId_MustBeElementId;

    public static String GenerateElements_GeneratingElement;
    public static String GenerateElements_WaitingForJob;
    public static String GenerateElements_Add;
    public static String GenerateElements_Generate;
    public static String GenerateElements_LocalChangesTitle;
    public static String GenerateElements_LocalChangesMessage;
    public static String GenerateElements_LocalChangesToggle;

    public static String GetSummary_ProcessingSummaryElement;
    public static String GetSummary_ProcessingSummaryComponent;

    public static String ListComponents_ProcessingComponentList;

    /**
     * MoveElements uses this both as the progress task name and as the title of the error shown
     * when writing to a package fails.
     */
    public static String MoveElements_MovingElement;
    /**
     * The title, message and toggle label of the yes/no prompt that MoveElements shows when a
     * local copy has unsaved changes before a move.
     */
    public static String MoveElements_LocalChangesTitle;
    public static String MoveElements_LocalChangesMessage;
    public static String MoveElements_LocalChangesToggle;
    /**
     * The title of the continue-or-cancel error shown when adding local changes before a move
     * fails.
     */
    public static String MoveElements_Add;
    /**
     * A pattern bound with the element name. It asks whether to remove the local copy after a move
     * that deleted the source element.
     */
    public static String MoveElements_ConfirmDialogMessage;
    public static String MoveElements_ConfirmDialogTitle;

    public static String RetrieveAndOpenElements_NoCompListMessage;
    public static String RetrieveAndOpenElements_ElementNotGenerated;
    public static String RetrieveAndOpenElements_ContactAdmin;
    public static String RetrieveAndOpenElements_ElementExistsDialogMessage;
    public static String RetrieveAndOpenElements_ElementExistsDialogTitle;
    public static String RetrieveAndOpenElements_TaskName;

    /**
     * RevertElements uses this as the title of the continue-or-cancel error when a retrieve fails.
     */
    public static String RetrieveElements_Retrieve;
    public static String RetrieveElements_RetrieveCanceled;
    public static String RetrieveElements_ProblemWithLocalResources;
    public static String RetrieveElements_ResourcesExist;
    public static String RetrieveElements_RetrievingElement;
    public static String RetrieveElements_UnknownType;

    public static String RetrieveElementsToMF_TaskName;
    public static String ElementRetrieve;
    public static String GetDependencies_DialogMessage;
    public static String GetDependencies_DialogTitle;
    public static String GetDependencies_ProgressMessage;

    public static String RevertElements_Retrieve;
    /**
     * The progress task name that RevertElements sets once the user has confirmed the revert.
     */
    public static String RevertElements_RevertingElements;
    /**
     * A pattern bound with the connection name and then the type name. The result is logged, not
     * shown, when an element's type cannot be loaded.
     */
    public static String RevertElements_UnknownType;

    public static String CompareElements;

    public static String SigninElements_SigningInElements;

    public static String Stage_MustBeStage;

    public static String SubSystem_MustBeSubsystem;

    public static String TempFileManager_MapNotOpenError;
    public static String TempFileManager_MapBadObjectsError;
    public static String TempFileManager_AddingElement;
    public static String TempFileManager_ResourceDeleteError;
    public static String TempFileManager_NotInitiatedMessage;

    public static String UpdateElementsStatuses_UpdatingElementsStatuses;
    public static String UpdateElementsStatuses_UpdatingStatus;

    public static String ViewElements_Retrieve;
    public static String ViewElements_UnknownType;

    public static String ViewListings_OpeningListings;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor means no instances are made; every use goes through the static
     * fields.
     */
    private Messages() {
    }
}

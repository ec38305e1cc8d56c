/*
 * Loads the localized text fragments that the package jobs join into job names, log lines and
 * status messages. The static block runs NLS.initializeMessages once, when the class loads. It
 * fills each public static String field from the properties bundle named by BUNDLE_NAME, matching
 * each key to the field of the same name. Code that reads any field therefore gets the bundle
 * text. The class holds only this shared static state and is never instantiated.
 */
package com.ca.endevor.jobs.packages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle. NLS looks up locale-specific variants of this name before
   * falling back to the base file.
   */
  private static final String BUNDLE_NAME = "com.ca.endevor.jobs.packages.messages"; //$NON-NLS-1$

  // ShipPackageJob messages
  public static String ShipPackageJob_PackageShip;
  public static String ShipPackageJob_ShipPackage;

  // Common messages
  public static String Canceled;

  // CastPackageJob messages
  public static String CastPackageJob_AfterCastDeleteLocalSCL;

  public static String CastPackageJob_CastPackage;

  public static String CastPackageJob_PackageCast;

  /**
   * Ended, Failed and Canceled are appended directly after an action label such as
   * ShipPackageJob_PackageShip, so the bundle text must carry its own leading space.
   */
  public static String Ended;

  public static String Failed;

  // DefinePackageJob messages
  public static String DefinePackageJob_AfterDefineDeleteLocalSCL;

  public static String DefinePackageJob_AfterDefineCopySCLFromTmpToLocal;

  public static String DefinePackageJob_DefinePackage;

  public static String DefinePackageJob_PackageDefine;

  // DeletePackageJob messages
  public static String DeletePackageJob_AfterDeleteDeleteInternalPackage;

  public static String DeletePackageJob_AfterDeleteDeleteLocalSCL;

  public static String DeletePackageJob_DeletePackage;

  public static String DeletePackageJob_PackageDelete;

  public static String HasBeenCancelled;

  /**
   * Used as the label placed before the raw response body in the message of a failed status.
   */
  public static String JSON;

  public static String ListPackageForApprovalJob_GetPackagesForApproval;

  public static String ListPackageForApprovalJob_GetPackagesForApprovalIn;

  public static String ListPackageForApprovalJob_ListPackages;

  public static String ListPackageForApprovalJob_PackagesForApprovalJob;

  public static String ListPackageForApprovalJob_RefreshPackagesJob;

  public static String ListPackageJob_ListPackage;

  public static String ListPackagesJob_ListPackages;

  public static String ListPackagesJob_ListPackagesAction;

  public static String ListPackagesJob_RefreshPackagesJob;

  // NoParamPackageJob messages
  public static String NoParamPackageJob_Endevor;

  public static String NoParamPackageJob_in;

  public static String NoParamPackageJob_InvalidPackageAction;

  public static String NoParamPackageJob_package;

  public static String NoParamPackageJob_Package;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only the static fields are used, so no instance is ever created.
   */
  private Messages() {
  }
}

package com.ca.endevor.model;

import com.ca.endevor.model.scl.ISCL;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Package List object to manage the packages for a package connection
 *
 */
public class PackageList {

    /**
     * The connection var.
     */
    private Connection connection = null;

    /**
     * The packages.
     * <p>
     */
    private ArrayList<PackageViewElement> packages = null;

    /**
     * Initializes a newly created PackageList object with a connection.
     *
     * @param connection the connection
     */
    public PackageList(Connection connection)
    {
        this.connection = connection;
        packages = new ArrayList<PackageViewElement>();
    }

    /**
     * Gets the packages.
     *
     * @return the packages
     */
    public ArrayList<PackageViewElement> getPackages()
    {
        return packages;
    }

    /**
     * Sets the packages.
     *
     * Clear the ArrayList of packages and then reset it to its new setting.
     *
     * @param packages the List of packages
     */
    public void setPackages(ArrayList<PackageViewElement> packages)
    {
    	// This clears the list currently held, then replaces the field with the given list.
    	this.packages.clear();
        this.packages = packages;
    }

    /**
     * Find package based on pkgId
     *
     * @param packageName the package Name, not null
     * @return the index of the package, -1 if it does not exist
     */
    public final int findPackage(String packageName)
    {
        for (int ii = 0; ii < packages.size(); ii++)
        {
        	PackageViewElement pkgElement = packages.get(ii);
        	// The first match wins, and names are compared without regard to case. Every element
        	// must have a non-null pkgId.
        	if (pkgElement.getPkgId().equalsIgnoreCase(packageName)) {
        		return ii;
        	}
        }

        return -1;
    }

    /**
     * Finds the package based on pkgId and returns the package element.
     *
     * @param packageName the package Name, not null
     * @return the package element, null if it does not exist
     */
    public final PackageViewElement getElement(String packageName) {
    	int index = findPackage(packageName);
    	if (index == -1) {
    		return null;
    	} else {
    		// findPackage is called again here and gives the same index as the check above.
    		return packages.get(findPackage(packageName));
    	}

    }


    /**
     * Creates the local SCL file of the package and writes the given SCL to it.
     *
     * @param packageName the package Name, not null
     * @param scl the scl statement
     * @param append <code>true</code> if bytes to be written to the end of the file rather than the beginning, <code>false</code> otherwise
     * @throws IOException throws if the file cannot be created or the write fails for any reason
     */
    public final void writeToPackage(String packageName, ISCL scl, boolean append) throws IOException {

    	// A null or empty name writes nothing and does not throw.
    	if (packageName == null || packageName.isEmpty()) {
    		return;
    	}

    	String packagePath = connection.getPackagePath().getLocation().toString();
    	// The SCL file is named after the package, inside the connection's package folder;
    	// getSCLFile resolves the same name.
    	packagePath = packagePath + File.separator + packageName;

		File pkgSCLFile = new File(packagePath);
		// An existing SCL file is written to (or appended to) as it is.
		if (!pkgSCLFile.exists() && !pkgSCLFile.createNewFile())
		{
			throw new IOException(
					"Failed to create SCL file: " + pkgSCLFile.getPath());
		}

		try (FileWriter fileWriter = new FileWriter(pkgSCLFile, append))
		{
			fileWriter.write(scl.generateSCLStatement());
			fileWriter.flush();
		} catch (IOException ex) {
			// The IOException is rethrown to the caller; try-with-resources has already closed the
			// writer.
			throw ex; //throw exception !
		}
    }

    public final IFile getSCLFile(String packageSCLFileName) {
    	return connection.getPackagePath().getFile(packageSCLFileName);
    }

    /**
     * Delete package from the list
     *
     * @param packageName the package Name, not null
     * @throws CoreException throws if delete of local SCL fails
     */
    public final void deletePackage(String packageName) throws CoreException
    {
    	int index = findPackage(packageName);
    	// The local SCL file is deleted only for packages found in the list; an unknown name does
    	// nothing.
    	if (index != -1) {
			// remove from list
			packages.remove(index);

			//delete local SCL
			deleteLocalSCL(packageName);
    	}
    }

    /**
     * Exists Endevor package SCL local
     *
     * @param packageName the package Name, not null
     * @return boolean true if SCL exists, false if not
     */
    public final boolean hasLocalSCL(String packageName) {
		if (getSCLFile(packageName).exists())
			return true;

        return false;
    }

    /**
     * Delete local SCL file
     *
     * @param packageName the package Name, not null
     * @throws CoreException throws if delete fails
     */
    public final void deleteLocalSCL(String packageName) throws CoreException {
    	// force=true deletes the file even if the workspace is out of sync with the file system.
    	getSCLFile(packageName).delete(true, null);
    }

    /**
     * Updates the Package Approver Status for the packages in the package List
     * Check all packages in passed ArrayList for their presence in the current
     * package List. If there is a match, then set the PackageApprover flag
     * to true.
     *
     * @param pkgsWaitingForApproval arrayList of {@link com.ca.endevor.model.PackageViewElement} with package names to set properties to <code>true</code>
     */
    public final void updatePackageApproverStatus(ArrayList<PackageViewElement> pkgsWaitingForApproval) {
    	// This only sets the flag to true and never clears it. Entries whose name is not in this
    	// list are ignored.
    	for (PackageViewElement pkg : pkgsWaitingForApproval) {
			int index = findPackage(pkg.getPkgId());
			if (index != -1) {
				packages.get(index).setEligibleForApproval(true);
			}
    	}
    }

}

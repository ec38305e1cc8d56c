package com.ca.endevor.model.scl;

/**
 * A builder of one SCL statement, written into a package SCL file by PackageList.writeToPackage.
 */
public interface ISCL {

	/**
	 * @return the SCL statement text, ended by " ."
	 */
	public String generateSCLStatement();
}

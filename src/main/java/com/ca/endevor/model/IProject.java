package com.ca.endevor.model;

/**
 * A project of the plug-in: one workspace project of the same name mapped to a location of a
 * connection.
 */
public interface IProject {

	/**
	 * @return the project name, which is also the name of its workspace project
	 */
	public String getName();

	/**
	 * @return the name of the connection the project uses
	 */
	public String getConnection();

	/**
	 * @return the connection the project uses, or null when no connection has its name
	 */
	public Connection getConnectionObject();

	/**
	 * @return the package that "to package" actions write their SCL into
	 */
	public String getContextPackage();

	/**
	 * @return true when this is the selected project of the ProjectController
	 */
	public boolean isCurrent();
}

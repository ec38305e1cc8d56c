/*
 * Loads localized tree node label texts into static fields when the class is first used.
 */
package com.ca.endevor.model.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the tree nodes
 */
public class Messages extends NLS {
	/**
	 * Base name of the messages properties file in this package.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.model.ui.messages"; //$NON-NLS-1$

	/**
	 * Each field takes the text of the bundle key with the same name, so renaming a field needs
	 * the same key rename in the properties file.
	 */
	public static String ElementTreeNode_StageIdString;
	public static String ElementTreeNode_StageNameString;
	public static String ElementTreeNode_StageNumberString;
	public static String StageTreeNode_StageIdString;
	public static String StageTreeNode_StageNameString;
	public static String StageTreeNode_StageNumberString;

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

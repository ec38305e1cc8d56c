/*
 * Holds three shared status image descriptors (error, information, warning); each is built once,
 * when the class loads, from a file under /icons/.
 */
package com.ca.endevor.ui.views;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Status image descriptors (error, warning, info) read from the bundle's icons folder.
 */
public final class LogViewImages {

	/** Error status image. */
	public static final ImageDescriptor DESC_ERROR_ST_OBJ = create("error_st_obj.png"); //$NON-NLS-1$
	/** Information status image. */
	public static final ImageDescriptor DESC_INFO_ST_OBJ = create("info_st_obj.png"); //$NON-NLS-1$
	/** Warning status image. */
	public static final ImageDescriptor DESC_WARNING_ST_OBJ = create("warning_st_obj.png"); //$NON-NLS-1$

	private LogViewImages() {
	}

	/**
	 * The leading slash makes the path resolve from the root of the class's loader rather than
	 * from this class's package.
	 */
	private static ImageDescriptor create(String name) {
		// A missing file gives a descriptor that creates the default "missing" image.
		return ImageDescriptor.createFromFile(LogViewImages.class, "/icons/" + name); //$NON-NLS-1$
	}
}

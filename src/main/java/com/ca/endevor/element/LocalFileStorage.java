/*
 * Adapts a java.io.File to the Eclipse IStorage interface so the file can be read through
 * storage-based APIs; failures are logged through the plugin.
 */
package com.ca.endevor.element;

import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Storage wrapper for a local file, implementing the IStorage interface.
 * 
 *
 */
class LocalFileStorage implements IStorage {
	private File file;

	LocalFileStorage(File file) {
		this.file = file;
	}

	LocalFileStorage(String path) {
		this.file = new File(path);
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * A missing file is logged and throws CoreException. The caller must close the returned stream.
	 */
	public InputStream getContents() throws CoreException {
		try {
			// Each call opens a new stream on the file.
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			UIPlugin.logError(
					"Failure when getting contents of the file "
							+ file.getAbsolutePath(), e);
			throw new CoreException(new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public IPath getFullPath() {
		try {
			// The canonical path resolves "." and ".." parts; on an IOException the error is
			// logged and null is returned.
			return Path.fromOSString(file.getCanonicalPath());
		} catch (IOException e) {
			UIPlugin.logError(
					"Failure when getting full path of the file "
							+ file.getAbsolutePath(), e);
		}
		return null;
	}

	public String getName() {
		return file.getName();
	}

	public boolean isReadOnly() {
		// A file that cannot be read, including one that does not exist, counts as not read-only.
		return ((file.canRead() == true) && (file.canWrite() == false));
	}
}

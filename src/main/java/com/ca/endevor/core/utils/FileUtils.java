/*
 * Helpers for element copies on disk and in the workspace. They read, write, move and hash plain
 * files with java.nio, and turn them into workspace files or links inside a project that is made
 * and opened on demand. checkFile also marks lines longer than a type's source length as problems.
 * checkFile and getFileHashCode return the same Arrays.hashCode of the raw bytes, so either can be
 * compared with a hash stored elsewhere.
 */
package com.ca.endevor.core.utils;

import com.ca.endevor.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * File helpers: local copies of elements, their workspace resources and the line-length check.
 */
public final class FileUtils {

	/** Source id of the line-length problem markers, so only these are replaced by a new check. */
	private static final String MARKER_SOURCE = "com.ca.endevor.linelength"; //$NON-NLS-1$

	private FileUtils() {
	}

	/**
	 * Checks the lines of a file against the source length of its type: each longer line gets a
	 * problem marker, an error when the part past the limit holds text, a warning when it is only
	 * blanks (AddElements.canBeAdded reads them). Earlier markers of this check are removed.
	 *
	 * @param file the workspace file
	 * @param sourceLength the source length of the element's type
	 * @param truncateLines the add option (0, 1 truncate, 2 warnings also stop); canBeAdded weighs it
	 * @return the hash code of the file's content, null when it could not be read
	 */
	public static Integer checkFile(IFile file, int sourceLength, int truncateLines) {
		// A file with no local location cannot be read from disk, so no check is made.
		if (file == null || file.getLocation() == null) {
			return null;
		}
		try {
			// Refreshes first, so the markers and charset match the file as it now is on disk.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
			for (IMarker marker : file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO)) {
				// Only markers this check made are dropped; problem markers from other sources
				// stay.
				if (MARKER_SOURCE.equals(marker.getAttribute(IMarker.SOURCE_ID, null))) {
					marker.delete();
				}
			}
			byte[] bytes = Files.readAllBytes(file.getLocation().toFile().toPath());
			// The split accepts CRLF, CR and LF endings. The lines exclude their terminators, so a
			// line's length counts its text only.
			String[] lines = new String(bytes, file.getCharset()).split("\r\n|\r|\n"); //$NON-NLS-1$
			for (int i = 0; i < lines.length; i++) {
				// Example: with source length 80, an 85-character line whose last five characters
				// are blanks gets a warning; any non-blank among them makes it an error. The
				// marker line is i + 1 because marker lines count from 1.
				if (lines[i].length() > sourceLength) {
					boolean blanks = lines[i].substring(sourceLength).trim().isEmpty();
					file.createMarker(IMarker.PROBLEM).setAttributes(
							new String[] { IMarker.SEVERITY, IMarker.MESSAGE, IMarker.LINE_NUMBER, IMarker.SOURCE_ID },
							new Object[] { blanks ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR,
									"Line longer than the source length " + sourceLength + " of the type", //$NON-NLS-1$ //$NON-NLS-2$
									i + 1, MARKER_SOURCE });
				}
			}
			// Hashes the bytes already read, so the result equals getFileHashCode of the same
			// content.
			return Arrays.hashCode(bytes);
		} catch (IOException | CoreException e) {
			UIPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Empties a workspace file, creating it when it does not exist.
	 */
	public static void clearResource(IFile file, IProgressMonitor monitor) throws CoreException {
		// Refreshing first makes exists() see a file already on disk that the workspace did not
		// yet know.
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		InputStream empty = new ByteArrayInputStream(new byte[0]);
		if (file.exists()) {
			// KEEP_HISTORY keeps the old content in local history.
			file.setContents(empty, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
		} else {
			file.create(empty, IResource.FORCE, monitor);
		}
	}

	/**
	 * Copies a file over another.
	 */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes a file if it exists.
	 */
	public static void deleteFile(File file) throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * @return the hash code of the file's content (the one kept in the file map)
	 */
	public static Integer getFileHashCode(File file) throws IOException {
		return Arrays.hashCode(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Gives the workspace file of a file inside the project's folder, refreshed from disk.
	 *
	 * @param readOnly true to make the file read-only
	 */
	public static IFile getFileResource(File file, IProject project, boolean readOnly) throws CoreException {
		openProject(project);
		// The path is made relative to the project folder, so the file must lie inside it.
		// Example: /ws/P/a.txt in a project at /ws/P gives a.txt.
		IFile resource = project.getFile(new Path(file.getAbsolutePath()).makeRelativeTo(project.getLocation()));
		resource.refreshLocal(IResource.DEPTH_ZERO, null);
		setReadOnly(resource, readOnly);
		return resource;
	}

	/**
	 * Links a file from outside the workspace (a temp file) into a folder of the project, replacing
	 * an earlier link of that name.
	 *
	 * @param file the file to link
	 * @param name the name of the link
	 * @param dir the project folder of the link, made when missing
	 * @param readOnly true to make the file read-only
	 * @return the linked workspace file
	 */
	public static IFile getFileResourceLink(File file, String name, String dir, IProject project, boolean readOnly)
			throws IOException {
		try {
			openProject(project);
			IFolder folder = project.getFolder(dir);
			if (!folder.exists()) {
				// Passing true for local makes the folder on disk as well as in the workspace.
				folder.create(IResource.FORCE, true, null);
			}
			IFile link = folder.getFile(name);
			// REPLACE lets the new link take the place of an earlier link of that name.
			link.createLink(new Path(file.getAbsolutePath()), IResource.REPLACE, null);
			setReadOnly(link, readOnly);
			return link;
		} catch (CoreException e) {
			// The CoreException is wrapped, so callers handle a single exception type.
			throw new IOException(e);
		}
	}

	/**
	 * Moves a file over another and refreshes the workspace file at the target, if any.
	 *
	 * @param target the file replaced
	 * @param source the new content, gone afterwards
	 */
	public static void replaceFile(File target, File source) throws IOException {
		// The move removes the source and replaces the target when it exists.
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			// getFileForLocation gives null for a path outside every project, so only workspace
			// files are refreshed.
			IFile resource = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(new Path(target.getAbsolutePath()));
			if (resource != null) {
				resource.refreshLocal(IResource.DEPTH_ZERO, null);
			}
		} catch (IllegalStateException | CoreException e) {
			// no workspace (outside a running platform): the file itself is replaced
		}
	}

	/**
	 * Writes a stream into a file (the stream is not closed).
	 */
	public static void saveFile(InputStream input, File file) throws IOException {
		// REPLACE_EXISTING overwrites the target. The stream is read to its end, but the caller
		// closes it.
		Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// makes and opens the workspace project when needed
	private static void openProject(IProject project) throws CoreException {
		// create with no description makes the project at its default place in the workspace; both
		// steps run only when needed.
		if (!project.exists()) {
			project.create(null);
		}
		if (!project.isOpen()) {
			project.open(null);
		}
	}

	/**
	 * Only sets read-only. false leaves the attribute unchanged, and a file without attributes is
	 * left alone.
	 */
	private static void setReadOnly(IFile file, boolean readOnly) throws CoreException {
		ResourceAttributes attributes = file.getResourceAttributes();
		if (readOnly && attributes != null) {
			attributes.setReadOnly(true);
			file.setResourceAttributes(attributes);
		}
	}
}

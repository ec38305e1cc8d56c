/*
 * Opens a compare of each selected element's mapped project file against the element's text as the
 * repository holds it. compare finds the file through TempFileManager, swaps in the out-of-sync
 * element when asked, and hands an ElementCompareInput to CompareUI. The compare framework then
 * calls prepareInput, which retrieves the text without signout through a blocking
 * RetrieveElementJob. It later calls saveChanges, which writes the edited left side back into the
 * workspace file. The right side is a RemoteText that holds the retrieved bytes in memory.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Compares the local files of elements with the elements' text in the repository (retrieved
 * without signout): the local file on the left can be edited and saved, so changes can be merged
 * into it.
 */
public final class EndevorCommands {

	private EndevorCommands() {
	}

	/**
	 * Compares each element's project file with the element's current text. Call on the UI thread.
	 *
	 * @param elements the elements (those without a project file are skipped)
	 * @param inDialog true to compare in a dialog, false in a compare editor
	 * @param mergeType the merge choice of MergeChoicesDialog
	 * @param part the active part
	 */
	public static void compareElementLocal(ArrayList<EndevorModelEntity> elements, boolean inDialog, int mergeType,
			IWorkbenchPart part) {
		compare(elements, inDialog, false);
	}

	/**
	 * Compares each element's project file with the text of the element up the map that it is out
	 * of sync with (the element itself when there is none). Call on the UI thread.
	 *
	 * @see #compareElementLocal(ArrayList, boolean, int, IWorkbenchPart)
	 */
	public static void compareElementOutOfSync(List<EndevorModelEntity> elements, boolean inDialog, int mergeType,
			IWorkbenchPart part) {
		compare(elements, inDialog, true);
	}

	/**
	 * Shared by both public entry points. outOfSync only decides whose text fills the right side;
	 * the file is always looked up by the selected element.
	 */
	private static void compare(List<EndevorModelEntity> elements, boolean inDialog, boolean outOfSync) {
		for (EndevorModelEntity entity : elements) {
			if (!(entity instanceof BaseElement)) {
				continue;
			}
			BaseElement element = (BaseElement) entity;
			// Kind 1 is the project-file map. An element that has no entry there gets no compare.
			IFile file = TempFileManager.getInstance().getFile(1, element, element.getProject());
			if (file == null) {
				continue;
			}
			// The swap comes after the file lookup. So the element's own local file stays on the
			// left, while the right side shows the text of the element it is out of sync with.
			if (outOfSync && element instanceof Element && ((Element) element).getOutOfSyncElement() != null) {
				element = ((Element) element).getOutOfSyncElement();
			}
			ElementCompareInput input = new ElementCompareInput(file, element);
			// Each element gets its own dialog or editor.
			if (inDialog) {
				CompareUI.openCompareDialog(input);
			} else {
				CompareUI.openCompareEditor(input);
			}
		}
	}

	/** Local file (left, editable) against the element's text (right). */
	private static final class ElementCompareInput extends CompareEditorInput {

		private final IFile file;
		private final BaseElement element;
		/**
		 * Set only by prepareInput. While it is still null, saveChanges writes nothing.
		 */
		private ResourceNode left;

		ElementCompareInput(IFile file, BaseElement element) {
			super(new CompareConfiguration());
			this.file = file;
			this.element = element;
			// Only the local side can be edited; the repository text on the right is read-only, so
			// merges flow into the file.
			getCompareConfiguration().setLeftEditable(true);
			getCompareConfiguration().setRightEditable(false);
			getCompareConfiguration().setLeftLabel(file.getFullPath().toString());
			getCompareConfiguration().setRightLabel(element.getName() + " " + element.getVvll()); //$NON-NLS-1$
			setTitle(element.getName());
		}

		@Override
		protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException {
			RetrieveActionOptions options = new RetrieveActionOptions();
			// Without signout: the compare only needs the element's text.
			options.setNoSignout(true);
			RetrieveElementJob job = new RetrieveElementJob(element.getProject().getConnectionObject(), element,
					options);
			// Blocks until the job ends, so the result and stream read next are final.
			EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, element.getProject().getConnectionObject());
			IStatus status = job.getResult();
			// A missing status, an error or a missing stream ends the compare. The IOException
			// carries the status message, or the element name when there is no status.
			if (status == null || status.getSeverity() == IStatus.ERROR || job.getStream() == null) {
				throw new InvocationTargetException(new IOException(
						(status == null) ? element.getName() : status.getMessage()));
			}
			byte[] text;
			// The stream is read whole and closed here. RemoteText keeps the bytes, so the right
			// side can be read again without another retrieve.
			try (InputStream in = job.getStream()) {
				text = in.readAllBytes();
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
			// The override makes the node report text, so the text compare viewer is used whatever
			// the file's extension.
			left = new ResourceNode(file) {
				@Override
				public String getType() {
					return ITypedElement.TEXT_TYPE;
				}
			};
			// With no ancestor node, this is a two-way compare of left against right.
			return new DiffNode(left, new RemoteText(element.getName(), text));
		}

		@Override
		public void saveChanges(IProgressMonitor monitor) throws CoreException {
			// The super call flushes the viewers' edits into the nodes first. Only then does left
			// hold the merged content, which is written to the file with FORCE and with local
			// history kept.
			super.saveChanges(monitor);
			if (left != null) {
				file.setContents(new ByteArrayInputStream(left.getContent()), IResource.FORCE | IResource.KEEP_HISTORY, monitor);
				setDirty(false);
			}
		}
	}

	/** The element's text as retrieved. */
	private static final class RemoteText extends BufferedContent implements ITypedElement {

		private final String name;

		RemoteText(String name, byte[] text) {
			this.name = name;
			// The bytes are held as given; createStream wraps them in a new stream each time the
			// compare reads this side.
			setContent(text);
		}

		@Override
		protected InputStream createStream() {
			return new ByteArrayInputStream(getContent());
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			return ITypedElement.TEXT_TYPE;
		}
	}
}

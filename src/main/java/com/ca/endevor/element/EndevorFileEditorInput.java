/*
 * Wraps a workspace file as editor input. It adds nothing to FileEditorInput's behaviour but gives
 * these editors a distinct input type.
 */
package com.ca.endevor.element;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor input of a retrieved element copy (a file linked into the project).
 */
public class EndevorFileEditorInput extends FileEditorInput {

	/**
	 * @param file the copy of the element
	 */
	public EndevorFileEditorInput(IFile file) {
		super(file);
	}
}

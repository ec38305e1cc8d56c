/*
 * Lets a tree node report the Project that contains it.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;

public interface INodeInProject {
	public Project getProject();
}

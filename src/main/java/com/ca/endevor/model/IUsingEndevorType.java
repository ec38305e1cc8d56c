package com.ca.endevor.model;

import com.ca.endevor.model.entities.Type;

/**
 * Implemented by objects that belong to a repository type, so they can be ordered by the type
 * sequence (see TypeSequenceOrderedSet).
 */
public interface IUsingEndevorType {

	/**
	 * @return the type this object uses
	 */
	public Type getType();
}

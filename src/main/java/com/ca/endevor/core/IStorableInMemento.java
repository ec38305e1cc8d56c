package com.ca.endevor.core;

import org.eclipse.ui.IMemento;

/**
 * An object that persists itself in an IMemento (an XMLMemento file in the plug-in's state
 * location).
 */
public interface IStorableInMemento {

	/**
	 * Writes this object as a new child of the given memento.
	 * @param memento the parent memento
	 */
	void saveToMemento(IMemento memento);

	/**
	 * Reads this object back from the child that {@link #saveToMemento} wrote.
	 * @param memento that child; null leaves the object as it is
	 */
	void loadFromMemento(IMemento memento);
}

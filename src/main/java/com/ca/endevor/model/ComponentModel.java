/*
 * Single shared holder, as an enum singleton, of a component list and the element it belongs to.
 * setComponents swaps both under the instance lock and then notifies listeners outside it, and the
 * getters read under the same lock.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last component list shown by the components view (com.ca.endevor.ComponetView).
 */
public enum ComponentModel {
	INSTANCE;

	/** Property name of the event fired when the components change. */
	public static final String P_COMPONENTS = "components"; //$NON-NLS-1$

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private List<Component> components = new ArrayList<Component>();
	private Element element;

	/**
	 * Replaces the components and tells the listeners (new value: the element).
	 * 
	 * @param components - components of the element, null for none
	 * @param element - the element they belong to
	 */
	public void setComponents(List<Component> components, Element element) {
		synchronized (this) {
			// null becomes an empty list, so getComponents never returns null; a non-null list is
			// kept as the caller's own instance, not copied.
			this.components = components == null ? new ArrayList<Component>() : components;
			this.element = element;
		}
		// With null as the old value, PropertyChangeSupport always fires, even when the same
		// element is set again.
		support.firePropertyChange(P_COMPONENTS, null, element);
	}

	public synchronized List<Component> getComponents() {
		return components;
	}

	/**
	 * @return the element whose components are held, or null
	 */
	public synchronized Element getElement() {
		return element;
	}

	/**
	 * The listener is called on the thread that set the components.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}

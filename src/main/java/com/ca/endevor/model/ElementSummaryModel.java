/*
 * Holds, as a single shared instance, the change-level list that the summary view last showed and
 * tells registered listeners whenever it is replaced. setSummary swaps the list under the instance
 * lock and then fires P_SUMMARY outside it, so listeners never run while the lock is held.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.entities.ElementChangeLvl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

/**
 * Holds the last change level summary shown by the summary view (com.ca.endevor.SumaryView).
 */
public enum ElementSummaryModel {
	INSTANCE;

	/** Property name of the event fired when the summary changes. */
	public static final String P_SUMMARY = "summary"; //$NON-NLS-1$

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private LinkedList<ElementChangeLvl> summary = new LinkedList<ElementChangeLvl>();

	/**
	 * Replaces the summary and tells the listeners (new value: the summary).
	 * 
	 * @param summary - element or component change levels, null for none
	 */
	public void setSummary(LinkedList<ElementChangeLvl> summary) {
		// A null argument becomes an empty list, so getSummary never returns null.
		LinkedList<ElementChangeLvl> newSummary = summary == null ? new LinkedList<ElementChangeLvl>() : summary;
		synchronized (this) {
			this.summary = newSummary;
		}
		// The old value is passed as null, so PropertyChangeSupport fires on every call, even when
		// the same list is set again.
		support.firePropertyChange(P_SUMMARY, null, newSummary);
	}

	/**
	 * Returns the stored list itself, so callers share it with every other reader and with the
	 * listeners that received it.
	 */
	public synchronized LinkedList<ElementChangeLvl> getSummary() {
		return summary;
	}

	/**
	 * The listener is called on the thread that set the summary.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}

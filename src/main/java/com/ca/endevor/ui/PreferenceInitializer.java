/*
 * Registers the default values for every action option key in the UI plug-in's preference store.
 * setDefault only fills the default layer, so values the user has stored keep priority, and any
 * code reading a key gets the value here until one is stored. Keys are plain strings, so a reader
 * must use exactly the same spelling to get these defaults.
 */
package com.ca.endevor.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Defaults of the action option preferences (pref_ao_*). The options dialogs always open; an
 * "add changes before" value of 0 asks, 1 adds and 2 does not add.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Needs a running plug-in: getDefault is null outside the framework and this line would
		// then throw.
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		// Booleans default to opening the options dialog for every action, so users see the
		// options before changing them.
		store.setDefault("pref_ao_add_always_open_ao_dialog", true); //$NON-NLS-1$
		store.setDefault("pref_ao_add_generate_afterwards", false); //$NON-NLS-1$
		store.setDefault("pref_ao_add_override_signout", false); //$NON-NLS-1$
		// Stored as an int, so readers must use getInt. A boolean read would not find this
		// default.
		store.setDefault("pref_ao_addtoproj_add_afterwards", 0); //$NON-NLS-1$
		store.setDefault("pref_ao_del_always_open_ao_dialog", true); //$NON-NLS-1$
		store.setDefault("pref_ao_del_override_signout", false); //$NON-NLS-1$
		store.setDefault("pref_ao_gen_always_open_ao_dialog", true); //$NON-NLS-1$
		// Integer choice, read as an int: 1 and 2 are the other two behaviours described in the
		// class comment.
		store.setDefault("pref_ao_gen_add_changes_before", 0); //$NON-NLS-1$
		store.setDefault("pref_ao_gen_gen_in_place", true); //$NON-NLS-1$
		store.setDefault("pref_ao_gen_override_signout", false); //$NON-NLS-1$
		store.setDefault("pref_ao_gen_nosource", false); //$NON-NLS-1$
		store.setDefault("pref_ao_move_always_open_ao_dialog", true); //$NON-NLS-1$
		store.setDefault("pref_ao_move_add_changes_before", 0); //$NON-NLS-1$
		store.setDefault("pref_ao_move_move_with_history", false); //$NON-NLS-1$
		// One of the few options that defaults to true besides dialog opening and generate in
		// place.
		store.setDefault("pref_ao_move_del_from_element", true); //$NON-NLS-1$
		store.setDefault("pref_ao_move_sync", false); //$NON-NLS-1$
		store.setDefault("pref_ao_move_ack_elem_jump", false); //$NON-NLS-1$
		store.setDefault("pref_ao_move_retain_signout", false); //$NON-NLS-1$
		store.setDefault("pref_ao_move_signout_to", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("pref_ao_move_append_to_package", false); //$NON-NLS-1$
		store.setDefault("pref_ao_signin_always_open_ao_dialog", true); //$NON-NLS-1$
		store.setDefault("pref_ao_signit_signout_current", false); //$NON-NLS-1$
		store.setDefault("pref_ao_signin_signout_to", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

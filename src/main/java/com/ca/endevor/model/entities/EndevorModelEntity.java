/*
 * Gives inventory entities and elements a shared name, a test for a generic name and a name-based
 * sameness check that Project uses when removing elements.
 */
package com.ca.endevor.model.entities;

/**
 * Base of the repository's inventory entities (environment, stage, system, subsystem, type) and of
 * the elements: an entity has a name, which may be a pattern holding '*' or '%'.
 */
public abstract class EndevorModelEntity {
	protected String name;

	/**
	 * @return the name of the entity
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return true when the name is a pattern (holds '*' or '%')
	 */
	public boolean isGeneric() {
		// For example, "PAY*" and "A%C" are generic and "PAYROLL" is not; a null name is not
		// generic.
		return name != null && (name.indexOf('*') >= 0 || name.indexOf('%') >= 0);
	}

	/**
	 * @param entity the entity to compare with
	 * @return true when the entity is of the same class and has the same name (case ignored)
	 */
	public boolean isSameEndevorEntity(EndevorModelEntity entity) {
		// The classes must match exactly, so a subclass instance never counts as the same; a null
		// name never matches.
		return entity != null && entity.getClass() == getClass() && name != null
				&& name.equalsIgnoreCase(entity.getName());
	}

	/**
	 * Copies the values of the given entity into this one.
	 * @param entity the entity to copy from
	 */
	public void copyEntity(EndevorModelEntity entity) {
		// Only the name is copied here.
		name = entity.getName();
	}
}

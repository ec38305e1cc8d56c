/*
 * Two helpers over lists of model entities. One finds an element's index by repository identity or
 * by full name. The other puts elements with a complete type in TypeSequenceOrderedSet order ahead
 * of all the rest.
 */
package com.ca.endevor.core.utils;

import com.ca.endevor.element.actionopts.TypeSequenceOrderedSet;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on model entities.
 */
public final class EndevorUtils {

	private EndevorUtils() {
	}

	/**
	 * Finds an element in a list by its full name (name and type).
	 *
	 * @param element the element to find
	 * @param list the list to search
	 * @param sameLocation true to match the location too (the same repository entity)
	 * @return the index of the first match, -1 when there is none
	 */
	public static int getIndexOfElementInList(Element element, List<Element> list, boolean sameLocation) {
		for (int i = 0; i < list.size(); i++) {
			Element e = list.get(i);
			// With sameLocation the test is isSameEndevorEntity; without it, only getFullName of
			// the two elements is compared.
			if (sameLocation ? element.isSameEndevorEntity(e) : element.getFullName().equals(e.getFullName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Orders the elements of a list by system, stage and type sequence (TypeSequenceOrderedSet), so
	 * actions run on them in the order the repository builds them. Entries that are not elements are
	 * left out; elements without a known type follow the others in list order.
	 *
	 * @param list the entities
	 * @return the elements in type-sequence order
	 */
	public static List<BaseElement> orderByTypeSequence(List<EndevorModelEntity> list) {
		TypeSequenceOrderedSet<BaseElement> ordered = new TypeSequenceOrderedSet<>();
		List<BaseElement> untyped = new ArrayList<>();
		for (EndevorModelEntity entity : list) {
			if (entity instanceof BaseElement) {
				BaseElement e = (BaseElement) entity;
				// A type needs both a system and a stage to be placed in the sequence; otherwise
				// the element goes to the tail. Example: the list [A typed, B untyped, C typed]
				// gives A and C in set order, then B.
				if (e.getType() != null && e.getType().getSystem() != null && e.getType().getStage() != null) {
					ordered.add(e);
				} else {
					untyped.add(e);
				}
			}
		}
		List<BaseElement> result = new ArrayList<>(ordered.getOrderedSet());
		result.addAll(untyped);
		return result;
	}
}

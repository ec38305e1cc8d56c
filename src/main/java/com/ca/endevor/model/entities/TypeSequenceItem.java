/*
 * Orders types by their position in the type sequence.
 */
package com.ca.endevor.model.entities;

/**
 * The place of a type in the connection's type sequence (the order in which the server processes
 * types). Types in the sequence come first, by position; types not in it (position 0) come after
 * them and are equal to each other.
 */
public class TypeSequenceItem implements Comparable<TypeSequenceItem> {

	private final int sequenceNumber;

	/**
	 * @param sequenceNumber the position in the type sequence, 0 when the type is not in it
	 */
	public TypeSequenceItem(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public int compareTo(TypeSequenceItem other) {
		// Positions of 0 or less become Integer.MAX_VALUE so they sort last: 3 against 0 compares
		// 3 with MAX_VALUE and is negative, and Integer.compare avoids subtraction overflow.
		int mine = (sequenceNumber > 0) ? sequenceNumber : Integer.MAX_VALUE;
		int theirs = (other.sequenceNumber > 0) ? other.sequenceNumber : Integer.MAX_VALUE;
		return Integer.compare(mine, theirs);
	}
}

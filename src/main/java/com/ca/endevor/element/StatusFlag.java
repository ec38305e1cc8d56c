package com.ca.endevor.element;

/**
 * State of a local file mapped to an element (see ListingMapperEntry.getFileStatus()).
 */
public enum StatusFlag {
	/** The local file was saved with changes since it was retrieved or added. */
	FILE_CHANGED,
	/** The element in the repository has a level other than the one the local file was made from. */
	NOT_SYNCHRONIZED,
	/** The state is not known: the file should be retrieved again. */
	UNKNOWN
}

package com.ca.endevor.model.ui;

/**
 * @category Endevor nodes
 * 
 *           Represents a tree node for an environment.
 */
public class EnvironmentTreeNode extends LocationTreeNode implements
		Comparable<EnvironmentTreeNode> {

	private int environmentSequenceNumber;

	public int getEnvironmentSequenceNumber() {
		return environmentSequenceNumber;
	}

	public void setEnvironmentSequenceNumber(int environmentSequenceNumber) {
		this.environmentSequenceNumber = environmentSequenceNumber;
	}

	/**
	 * A constructor, which receives the location descriptor.
	 * 
	 * @param locDesc
	 *            - location descriptor with an environment.
	 */
	public EnvironmentTreeNode(LocationDescriptor locDesc) {
		super(locDesc);
		// Checked only when assertions are enabled.
		assert locDesc.getEnvironment() != null;
	}

	// simply sort by environment sequence numbers
	@Override
	public final int compareTo(EnvironmentTreeNode other) {
		// Ascending by sequence number. For example, 1 against 3 gives -2, so the first sorts
		// ahead.
		return environmentSequenceNumber - other.environmentSequenceNumber;
	}

	/**
	 * Get Name
	 */
	@Override
	public String getNodeName() {
		// Requires the descriptor's environment to be non-null.
		return locationDesc.getEnvironment().getName(); // return environment
														// name
	}
}

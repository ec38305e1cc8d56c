/*
 * Names a data set target, where a null member marks a sequential data set and getName gives the
 * member, else the data set name.
 */
package com.ca.endevor.model.ese;

/**
 * A data set target: a member of a partitioned data set, or a sequential data set (no member).
 */
public class ESEDsname extends ESEDirectory {

	private final String dsname;
	private final String member;

	/**
	 * @param dsname the data set name
	 * @param member the member name; null or empty for a sequential data set
	 */
	public ESEDsname(String dsname, String member) {
		this.dsname = dsname;
		// Empty and null both become null, so ("A.B", "") is sequential and its getName is "A.B".
		this.member = (member == null || member.isEmpty()) ? null : member;
	}

	/**
	 * @return the data set name
	 */
	public String getDsname() {
		return dsname;
	}

	/**
	 * @return the member name, null for a sequential data set
	 */
	public String getMember() {
		return member;
	}

	/**
	 * @return true for a sequential data set (no member)
	 */
	public boolean isSequential() {
		return member == null;
	}

	/**
	 * @return the member name; the data set name for a sequential data set
	 */
	@Override
	public String getName() {
		return isSequential() ? dsname : member;
	}
}

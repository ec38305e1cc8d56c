/*
 * Represents a subsystem by name, optionally with the bean the server listed it with and a link to
 * its system.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.SubsystemJsonBean;

/**
 * A subsystem of a system.
 */
public class SubSystem extends EndevorModelEntity {

	private SubsystemJsonBean bean;
	private System system;

	/**
	 * A subsystem known by its name only.
	 * @param name the subsystem name, or a pattern
	 */
	public SubSystem(String name) {
		this.name = name;
	}

	/**
	 * A subsystem as the server lists it. It is linked to its system when the connection already
	 * knows that system, else when it is added with {@link Connection#setSubSystems}.
	 * @param bean the subsystem bean
	 * @param conn the connection it was listed from
	 */
	public SubSystem(SubsystemJsonBean bean, Connection conn) {
		this(bean.getSbsName());
		this.bean = bean;
		// The lookup may return null when the connection does not yet hold that system; the link
		// is then left for setSystem, so getSystem can be null until that call.
		this.system = conn.findSystem(bean.getEnvName(), bean.getSysName());
	}

	/**
	 * @return the subsystem bean, null for a subsystem known by name only
	 */
	public SubsystemJsonBean getBean() {
		return bean;
	}

	/**
	 * @return the system of the subsystem
	 */
	public System getSystem() {
		return system;
	}

	/**
	 * @param system the system of the subsystem
	 */
	public void setSystem(System system) {
		this.system = system;
	}
}

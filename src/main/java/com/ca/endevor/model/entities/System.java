/*
 * Represents a system of an environment and owns a live list of its subsystems; getRepository
 * reaches the connection through the environment, so a system without an environment has none.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * A system of an environment, with its subsystems.
 */
public class System extends EndevorModelEntity {

	private Environment environment;
	private final List<SubSystem> subsystems = new ArrayList<SubSystem>();

	/**
	 * @param name the system name
	 */
	public System(String name) {
		this.name = name;
	}

	/**
	 * @return the environment of the system
	 */
	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * @param environment the environment of the system
	 */
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * @return the connection of the system's environment, or null without an environment
	 */
	public Connection getRepository() {
		// Returns null rather than throwing when setEnvironment was never called.
		return (environment == null) ? null : environment.getRepository();
	}

	/**
	 * @return the subsystems of the system (live list)
	 */
	public List<SubSystem> getSubSystems() {
		return subsystems;
	}

	/**
	 * @param subsystemName the subsystem name
	 * @return the subsystem, or null
	 */
	public SubSystem findSubSystem(String subsystemName) {
		for (SubSystem subsystem : subsystems) {
			// Names compare ignoring case and the first match wins, so a later subsystem of the
			// same name is never returned.
			if (subsystem.getName().equalsIgnoreCase(subsystemName)) {
				return subsystem;
			}
		}
		return null;
	}
}

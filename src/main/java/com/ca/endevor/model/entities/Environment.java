/*
 * Holds one environment of a connection's inventory: its name, the connection it came from and
 * live lists of its stages and systems, which callers fill through the getters. Lookups scan those
 * lists in order, and findEntryStage falls back on the connection's environment of the same name
 * when this one was built without stages.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * An environment of a connection's inventory, with its stages and systems.
 */
public class Environment extends EndevorModelEntity {

	private final Connection repository;
	private final List<Stage> stages = new ArrayList<Stage>();
	private final List<System> systems = new ArrayList<System>();

	/**
	 * @param name the environment name
	 * @param repository the connection the environment belongs to
	 */
	public Environment(String name, Connection repository) {
		this.name = name;
		this.repository = repository;
	}

	/**
	 * @return the connection of the environment
	 */
	public Connection getRepository() {
		return repository;
	}

	/**
	 * @return the stages of the environment (live list)
	 */
	public List<Stage> getStages() {
		return stages;
	}

	/**
	 * @return the systems of the environment (live list)
	 */
	public List<System> getSystems() {
		return systems;
	}

	/**
	 * @param sequenceNumber the stage number (1 or 2)
	 * @return the stage, or null
	 */
	public Stage findStage(int sequenceNumber) {
		// A stage named by a pattern parses to 0, so it is found by asking for 0.
		for (Stage stage : stages) {
			if (stage.getSequenceNumber() == sequenceNumber) {
				return stage;
			}
		}
		return null;
	}

	/**
	 * @param systemName the system name
	 * @return the system, or null
	 */
	public System findSystem(String systemName) {
		for (System system : systems) {
			// Case is ignored, so "prd" finds a system named "PRD"; a null argument matches
			// nothing.
			if (system.getName().equalsIgnoreCase(systemName)) {
				return system;
			}
		}
		return null;
	}

	/**
	 * The entry stage of the environment: the stage flagged as entry, else its first stage. An
	 * environment made from a name only (no stages) asks the connection's environment of that name.
	 * @return the entry stage, or null when the environment has no stages
	 */
	public Stage findEntryStage() {
		// No stages means this object was made from a name only, so the connection's environment
		// of that name answers; null comes back when that environment is this object, which would
		// otherwise recurse forever.
		if (stages.isEmpty()) {
			Environment known = (repository == null) ? null : repository.findEnvironment(name);
			return (known == null || known == this) ? null : known.findEntryStage();
		}
		for (Stage stage : stages) {
			if (stage.isEntryStage()) {
				return stage;
			}
		}
		return stages.get(0);
	}
}

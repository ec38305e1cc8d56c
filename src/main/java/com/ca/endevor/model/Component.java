/*
 * Immutable value holding one component's name, type, location (environment, stage, system and
 * subsystem), vvll and whether it is an input. Every value is stored exactly as given, with no
 * checks, and is only read through the getters.
 */
package com.ca.endevor.model;

/**
 * One input or output component of an element, as listed by the component print of the element
 * (one row of the components view).
 */
public class Component {

	private String name;
	private String type;
	private String environment;
	/**
	 * The stage is kept as text, as the listing gives it, not as a Stage of the inventory.
	 */
	private String stage;
	private String system;
	private String subsystem;
	/**
	 * vvll is stored as the raw string; nothing here splits or validates it.
	 */
	private String vvll;
	/** true for an input component, false for an output component */
	private boolean input;

	/**
	 * @param name - component name
	 * @param type - component type
	 * @param environment - environment of the component
	 * @param stage - stage number of the component
	 * @param system - system of the component
	 * @param subsystem - subsystem of the component
	 * @param vvll - version and level of the component
	 * @param input - true for an input component, false for an output component
	 */
	public Component(String name, String type, String environment, String stage, String system,
			String subsystem, String vvll, boolean input) {
		this.name = name;
		this.type = type;
		this.environment = environment;
		this.stage = stage;
		this.system = system;
		this.subsystem = subsystem;
		this.vvll = vvll;
		// null is accepted for every string and returned unchanged by its getter.
		this.input = input;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getStage() {
		return stage;
	}

	public String getSystem() {
		return system;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public String getVvll() {
		return vvll;
	}

	/**
	 * @return true for an input component, false for an output component
	 */
	public boolean isInput() {
		return input;
	}
}

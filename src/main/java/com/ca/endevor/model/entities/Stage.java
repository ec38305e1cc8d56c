/*
 * Represents one stage, identified by its name, which holds the stage number as text; it may carry
 * the server's stage bean, its environment and a link to the next stage on the map.
 * getSequenceNumber parses the name, and isEntryStage reads the bean's entry flag.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.service.beans.StageJsonBean;

/**
 * A stage of an environment. Its name is the stage number ("1", "2", or a pattern such as "*").
 */
public class Stage extends EndevorModelEntity {

	private StageJsonBean bean;
	private Environment environment;
	private Stage nextStage;

	/**
	 * A stage known by its number only (no bean).
	 * @param stageNumber the stage number, or a pattern
	 */
	public Stage(String stageNumber) {
		this.name = stageNumber;
	}

	/**
	 * A stage of the inventory.
	 * @param bean the stage as the server lists it
	 * @param environment its environment
	 */
	public Stage(StageJsonBean bean, Environment environment) {
		// The name comes from the bean's stage number, so the bean must not be null.
		this(bean.getStgNum());
		this.bean = bean;
		this.environment = environment;
	}

	/**
	 * @return the stage bean, null for a stage known by number only
	 */
	public StageJsonBean getBean() {
		return bean;
	}

	/**
	 * @return the stage number; 0 when the name is not a number
	 */
	public int getSequenceNumber() {
		try {
			// Whitespace is trimmed first: " 2" gives 2, while "*" or a null name gives 0.
			return Integer.parseInt(name.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * @return the stage number as text (the name)
	 */
	public String getSequenceNumberAsString() {
		return name;
	}

	/**
	 * @return true when the server flags this stage as the entry stage of its environment
	 */
	public boolean isEntryStage() {
		// The constant is compared first, so a missing flag gives false; "y" counts as set.
		return bean != null && "Y".equalsIgnoreCase(bean.getEntryStg()); //$NON-NLS-1$
	}

	/**
	 * @return the environment of the stage
	 */
	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * @param environment the environment of the stage
	 */
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * @return the next stage on the map, or null at the end of the map
	 */
	public Stage getNextStage() {
		return nextStage;
	}

	/**
	 * @param nextStage the next stage on the map
	 */
	public void setNextStage(Stage nextStage) {
		this.nextStage = nextStage;
	}
}

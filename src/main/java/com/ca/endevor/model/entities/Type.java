/*
 * Represents an element type at one system and stage, built either from a server bean or from a
 * name with a given system and stage. The bean constructor resolves the environment, system and
 * stage through the connection, and getExtension and getTypeSequenceNumber read bean values with
 * fallbacks for a type that has no bean.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.TypeJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An element type defined for a system at one stage of an environment.
 */
public class Type extends EndevorModelEntity {

	private TypeJsonBean bean;
	private System system;
	private Stage stage;
	private List<String> processorGroups = new ArrayList<String>();

	/**
	 * A type as the server lists it, linked to the connection's system and stage (or, when the
	 * inventory does not hold them, to a system and stage made from the bean's names).
	 * @param bean the type bean
	 * @param conn the connection it was listed from
	 */
	public Type(TypeJsonBean bean, Connection conn) {
		this.name = bean.getTypeName();
		this.bean = bean;
		// When the connection does not hold the bean's environment, one is made from its name and
		// the connection; it is not added to any list.
		Environment env = conn.findEnvironment(bean.getEnvName());
		if (env == null) {
			env = new Environment(bean.getEnvName(), conn);
		}
		system = conn.findSystem(bean.getEnvName(), bean.getSysName());
		// A system made here is linked to the environment found or made above, so its
		// getRepository still reaches the connection.
		if (system == null) {
			system = new System(bean.getSysName());
			system.setEnvironment(env);
		}
		// A throwaway stage parses the bean's stage number: "1" looks up stage 1, while a pattern
		// parses to 0 and finds only a stage whose own number also parses to 0.
		stage = env.findStage(new Stage(bean.getStgNum()).getSequenceNumber());
		if (stage == null) {
			stage = new Stage(bean.getStgNum());
			stage.setEnvironment(env);
		}
	}

	/**
	 * A type known by name only (no bean), at the given system and stage.
	 * @param name the type name
	 * @param system its system
	 * @param stage its stage
	 */
	public Type(String name, System system, Stage stage) {
		this.name = name;
		this.system = system;
		this.stage = stage;
	}

	/**
	 * @return the type bean, null for a type known by name only
	 */
	public TypeJsonBean getBean() {
		return bean;
	}

	/**
	 * @return the file extension of the type's elements; the type name when the server gives none
	 */
	public String getExtension() {
		String ext = (bean == null) ? null : bean.getFileExt();
		// A blank or missing extension falls back to the type name, e.g. type COBOL with extension
		// " " gives "COBOL".
		return (ext == null || ext.trim().isEmpty()) ? name : ext.trim();
	}

	/**
	 * @return the position of the type in the type sequence; 0 when it is not in it
	 */
	public int getTypeSequenceNumber() {
		try {
			// RuntimeException covers a null bean, a null value and a non-numeric one, all giving
			// 0.
			return Integer.parseInt(bean.getTypeSeqNum().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return the system of the type
	 */
	public System getSystem() {
		return system;
	}

	/**
	 * @return the stage of the type
	 */
	public Stage getStage() {
		return stage;
	}

	/**
	 * @return the processor group names of the type (empty until they are fetched)
	 */
	public List<String> getProcessorGroups() {
		return processorGroups;
	}

	/**
	 * @param processorGroups the processor group names of the type
	 */
	public void setProcessorGroups(List<String> processorGroups) {
		this.processorGroups = processorGroups;
	}
}

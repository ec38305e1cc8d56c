package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.entities.Element;

import org.apache.log4j.Logger;

/**
 * Move element builder for SCL
 *
 */
public class MoveSCL implements ISCL {

	private static final Logger LOGGER = Logger.getLogger(MoveSCL.class);	
	private Element fromElement;

	private MoveActionOptions options;
	private boolean formatted;

	public MoveSCL(Element fromElement, MoveActionOptions options,
			boolean formatted) {
		this.fromElement = fromElement;
		this.options = options;
		this.formatted = formatted;
	}

	/**
	 * Builds one MOVE statement ending in " .". OPT is always present, and each option flag adds
	 * its keyword in a fixed order.
	 */
	@Override
	public final String generateSCLStatement() {
		String requestSCL = "";
		String newLine = "";
		if (formatted)
			newLine = "\n";
		requestSCL = newLine + " MOVE ELEMENT '" + fromElement.getName() + "'"
				+ newLine + 
				" FROM ENV " + fromElement.getEnvironment().getName() +
				" SYS "	+ fromElement.getSystem().getName() + 
				" SUB " + fromElement.getSubsystem().getName() + 
				" TYP " + fromElement.getTypeName() + 
				" STA NUM "	+ fromElement.getStage().getSequenceNumberAsString() + newLine;

		// Options are mandatory, either empty options or options set is
		// expected.
		requestSCL += " OPT" + newLine;
		if (!options.getCcid().isEmpty()) {
			// A value containing an apostrophe is wrapped in double quotes instead of single ones,
			// with any double quote in it doubled.
			if (options.getCcid().contains("'")) {
				requestSCL += " CCI \"" + options.getCcid().replace("\"", "\"\"") + "\"";
			} else {
				requestSCL += " CCI '" + options.getCcid() + "'";
			}
		}
		if (!options.getComment().isEmpty()) {
			if (options.getComment().contains("'")) {
				requestSCL += " COM \"" + options.getComment().replace("\"", "\"\"") + "\"";
			} else {
				requestSCL += " COM '" + options.getComment() + "'";
			}
		}
		// For example, sync and history set with delete off give " SYN WIT HIS BYP ELE DEL".
		if (options.isSync())
			requestSCL += " SYN";
		if (options.isMoveWithHistory())
			requestSCL += " WIT HIS";
		// The flag is inverted here: keeping the source element (delete flag false) is what writes
		// BYP ELE DEL.
		if (!options.isDeleteFromElement())
			requestSCL += " BYP ELE DEL";
		if (options.isRetainSignout())
			requestSCL += " RETA SIGNO";
		// Cannot have RETAIN SIGNOUT and SIGNOUT TO options at the same time
		if (!options.isRetainSignout() && options.getSignoutTo().length() > 0)
			requestSCL += " SIGNO TO " + options.getSignoutTo().toUpperCase();
		if (options.isAckElemJump())
			requestSCL += " JUM";

		requestSCL += newLine + " ." + newLine;
		LOGGER.debug("Request SCL :"
				+ requestSCL);
		return requestSCL;
	}

}

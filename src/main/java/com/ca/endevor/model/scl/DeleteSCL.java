package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.model.entities.Element;

import org.apache.log4j.Logger;

/**
 * Delete element builder for SCL
 *
 */
public class DeleteSCL implements ISCL {

	private static final Logger LOGGER = Logger.getLogger(DeleteSCL.class);	
	private Element fromElement;

	private DeleteActionOptions options;
	private boolean formatted;

	public DeleteSCL(Element fromElement, DeleteActionOptions options,
			boolean formatted) {
		this.fromElement = fromElement;
		this.options = options; 
		this.formatted = formatted;
	}

	/**
	 * Builds one DELETE statement. With formatted set, each clause goes on its own line; otherwise
	 * everything is on one line. The OPT keyword is always written, even when no option follows,
	 * and " ." ends the statement.
	 */
	@Override
	public final String generateSCLStatement() {
		String requestSCL = "";
		String newLine = "";
		if (formatted) newLine = "\n";
		requestSCL = newLine+ " DELETE ELEMENT '"+ fromElement.getName() +"'"+newLine+
				" FROM ENV "+ fromElement.getEnvironment().getName()+ " SYS "+ fromElement.getSystem().getName()+ " SUB "+ fromElement.getSubsystem().getName()+" TYP "+
				fromElement.getTypeName()+" STA NUM "+ fromElement.getStage().getSequenceNumberAsString() + newLine;
		//Options are mandatory, either empty options or options set is expected.
		requestSCL += " OPT"+newLine;
		if (!options.getCcid().isEmpty()) {
			// A value containing an apostrophe is wrapped in double quotes, with any double quote in
			// it doubled, so no quote ends the literal early. Empty values are left out.
			if (options.getCcid().contains("'")) {
				requestSCL += " CCI \"" + options.getCcid().replace("\"", "\"\"") +"\"";	
			} else {
				requestSCL += " CCI '" + options.getCcid() +"'";
			}
		}
		if (!options.getComment().isEmpty()) {
			if (options.getComment().contains("'")) {
				requestSCL += " COM \"" + options.getComment().replace("\"", "\"\"") +"\"";
			} else {
				requestSCL += " COM '" + options.getComment() +"'";
			}
		}
		if(options.isOverrideSignout()){
			requestSCL += " OVE SIGNO";
		}
		
		requestSCL+= newLine+ " ." +newLine;
		LOGGER.debug("Request SCL :" + requestSCL);
		return requestSCL;
	}

	

}

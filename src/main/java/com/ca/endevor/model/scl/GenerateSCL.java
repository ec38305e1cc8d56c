/*
 * Builds the SCL text of a GENERATE ELEMENT request from an element's location and a set of
 * generate options. The constructor only stores the element, the options and a formatted flag.
 * Each call to generateSCLStatement reads them afresh and appends, in a fixed order, the element
 * clause, the FROM location, the mandatory OPT keyword, any chosen options and a closing period.
 * It then logs the finished text at debug level.
 */
package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.model.entities.Element;

import org.apache.log4j.Logger;

/**
 * Generate element builder for SCL
 *
 */
public class GenerateSCL implements ISCL {

	private static final Logger LOGGER = Logger.getLogger(GenerateSCL.class);	
	private Element fromElement;
	
	private GenerateActionOptions options;
	private boolean formatted;

	public GenerateSCL(Element fromElement, GenerateActionOptions options, boolean formatted) {
		this.fromElement = fromElement;
		this.options = options;
		this.formatted = formatted;
	}

	@Override
	public final String generateSCLStatement() {
		String requestSCL = "";
		String newLine = "";
		// With formatted off, the whole statement stays on one line; with it on, each clause
		// starts on a new line.
		if (formatted) newLine = "\n";
		requestSCL = newLine+ " GENERATE ELEMENT '"+ fromElement.getName() +"'"+newLine+
				" FROM ENV "+ fromElement.getEnvironment().getName()+ " SYS "+ fromElement.getSystem().getName()+ " SUB "+ fromElement.getSubsystem().getName()+" TYP "+
				fromElement.getTypeName()+" STA NUM "+ fromElement.getStage().getSequenceNumberAsString() + newLine;
		//Options are mandatory, either empty options or options set is expected. 
		requestSCL += " OPT"+newLine;
		if (!options.getCcid().isEmpty()) {
			// An apostrophe in the value switches the quoting to double quotes, and a double quote
			// in it is doubled, so the literal is not closed early.
			if (options.getCcid().contains("'")) {
				requestSCL += " CCI \"" + options.getCcid().replace("\"", "\"\"") +"\"";	
			} else {
				requestSCL += " CCI '" + options.getCcid() +"'";
			}
		}
		// The comment value follows the same quoting rule as the CCID.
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
		// COP is added only when neither in-place nor no-source generation is chosen. With both
		// flags false the text gains " COP"; with no-source set it gains " NOSO" and no COP.
		if (!options.isGenerateInPlace() && !options.isGenerateNoSource()) requestSCL += " COP";
		if(options.isGenerateNoSource()){
			requestSCL += " NOSO";
		}
		// The group is used only when the override flag is set and the name is non-empty, and it
		// is upper-cased, so "grp1" becomes " PRO GRO EQ GRP1".
		if (options.isProcGroupOverride() && options.getProcGroup().length() > 0) {
			requestSCL += " PRO GRO EQ "+options.getProcGroup().toUpperCase();
		}
		// The period closes the statement.
		requestSCL+= newLine+ " ."+newLine;
		LOGGER.debug("Request SCL :" + requestSCL);
		
		return requestSCL;
	}

}

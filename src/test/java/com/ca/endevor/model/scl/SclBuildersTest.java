/*
 * Builds one element at DEV/FINANCE/ACCTPAY/COBOL stage 1 and compares the exact SCL text that
 * DeleteSCL, GenerateSCL and MoveSCL write from their action options. A true third argument gives
 * the multi-line layout, with the location, the OPT keyword, the option list and the closing
 * period each on its own line. False gives a single line.
 */
package com.ca.endevor.model.scl;

import static org.junit.Assert.assertEquals;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;

import org.junit.Test;

/** The DELETE, GENERATE and MOVE statements the package actions write. */
public class SclBuildersTest {

	/**
	 * The leading space lets LOC follow the element clause directly on one line, and follow a
	 * newline in the multi-line form.
	 */
	private static final String LOC = " FROM ENV DEV SYS FINANCE SUB ACCTPAY TYP COBOL STA NUM 1"; //$NON-NLS-1$
	private final Element ele;

	public SclBuildersTest() {
		LocationDescriptor loc = new LocationDescriptor("DEV", "FINANCE", "ACCTPAY", "1", new Connection()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The Type takes its system and stage from the same location, and the element has no
		// project.
		ele = new Element("PAYROLL", loc, new Type("COBOL", loc.getSystem(), loc.getStage()), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void delete() {
		DeleteActionOptions o = new DeleteActionOptions();
		// With no options the OPT keyword is still written; in the multi-line form an empty option
		// line follows it.
		assertEquals("\n DELETE ELEMENT 'PAYROLL'\n" + LOC + "\n OPT\n\n .\n", new DeleteSCL(ele, o, true).generateSCLStatement());
		o.setCcid("CHG1");
		o.setComment("it's done");
		o.setOverrideSignout(true);
		// Values holding an apostrophe are double-quoted and others single-quoted, as CCI 'CHG1'
		// and COM "it's done" show.
		assertEquals(" DELETE ELEMENT 'PAYROLL'" + LOC + " OPT CCI 'CHG1' COM \"it's done\" OVE SIGNO .",
				new DeleteSCL(ele, o, false).generateSCLStatement());
	}

	@Test
	public void generate() {
		GenerateActionOptions o = new GenerateActionOptions();
		assertEquals(" GENERATE ELEMENT 'PAYROLL'" + LOC + " OPT COP .", new GenerateSCL(ele, o, false).generateSCLStatement());
		o.setCcid("CH'1");
		o.setComment("fix");
		o.setOverrideSignout(true);
		o.setGenerateInPlace(true);
		o.setProcGroupOverride(true);
		// The COP keyword written with default options is gone. A processor group override with no
		// group name adds nothing.
		assertEquals(" GENERATE ELEMENT 'PAYROLL'" + LOC + " OPT CCI \"CH'1\" COM 'fix' OVE SIGNO .",
				new GenerateSCL(ele, o, false).generateSCLStatement());
		o.setGenerateNoSource(true);
		o.setProcGroup("cbldb2");
		// Once a group name is set it is written upper-cased, as PRO GRO EQ CBLDB2, after NOSO.
		assertEquals("\n GENERATE ELEMENT 'PAYROLL'\n" + LOC + "\n OPT\n CCI \"CH'1\" COM 'fix' OVE SIGNO NOSO PRO GRO EQ CBLDB2\n .\n",
				new GenerateSCL(ele, o, true).generateSCLStatement());
	}

	@Test
	public void move() {
		MoveActionOptions o = new MoveActionOptions();
		o.setDeleteFromElement(true);
		// With only delete-from-element set, OPT has no options; clearing it later writes BYP ELE
		// DEL.
		assertEquals(" MOVE ELEMENT 'PAYROLL'" + LOC + " OPT .", new MoveSCL(ele, o, false).generateSCLStatement());
		o.setCcid("CH'1");
		o.setComment("it's moved");
		o.setDeleteFromElement(false);
		o.setSync(true);
		o.setMoveWithHistory(true);
		o.setSignoutTo("user2");
		o.setAckElemJump(true);
		assertEquals(" MOVE ELEMENT 'PAYROLL'" + LOC + " OPT CCI \"CH'1\" COM \"it's moved\" SYN WIT HIS BYP ELE DEL SIGNO TO USER2 JUM .",
				new MoveSCL(ele, o, false).generateSCLStatement());
		o.setCcid("CHG1");
		o.setComment("");
		o.setRetainSignout(true);
		// The empty comment is left out. RETA SIGNO replaces the SIGNO TO USER2 clause even though
		// signoutTo is still set.
		assertEquals("\n MOVE ELEMENT 'PAYROLL'\n" + LOC + "\n OPT\n CCI 'CHG1' SYN WIT HIS BYP ELE DEL RETA SIGNO JUM\n .\n",
				new MoveSCL(ele, o, true).generateSCLStatement());
	}
}

/*
 * Checks the order of TypeSequenceOrderedSet against a stub inventory whose type sequence numbers
 * are COPYBOOK 1, COBOL 2 and JCL 3. Elements are added out of order, and the expected order shows
 * that system name is compared first, then stage number (regardless of environment), then type
 * sequence. The stub is stopped in finally, so a failed assertion does not leave it running.
 */
package com.ca.endevor.element.actionopts;

import static org.junit.Assert.assertArrayEquals;

import com.ca.endevor.StubFixture;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.model.entities.Type;

import org.junit.Test;

/** Elements ordered for an action: system name, stage, then the repository's type sequence. */
public class TypeSequenceOrderedSetTest {

	@Test
	public void order() throws Exception {
		StubFixture stub = new StubFixture();
		try {
			Connection conn = stub.connection();
			System acctg = new System("ACCTG"); //$NON-NLS-1$
			acctg.setEnvironment(conn.findEnvironment("DEV")); //$NON-NLS-1$
			TypeSequenceOrderedSet<Element> set = new TypeSequenceOrderedSet<>();
			set.add(new Element("JOB", null, conn.getOrCreateType("JCL", "DEV", "1", "FINANCE"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			set.add(new Element("LEDGER", null, conn.getOrCreateType("COBOL", "DEV", "2", "FINANCE"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			set.add(new Element("QA1", null, conn.getOrCreateType("COBOL", "QA", "1", "FINANCE"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			set.add(new Element("REC", null, conn.getOrCreateType("COPYBOOK", "DEV", "1", "FINANCE"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// OTHER is built with a new Type under system ACCTG at DEV stage 2 instead of
			// getOrCreateType, so the comparison sees a different system.
			set.add(new Element("OTHER", null, new Type("COBOL", acctg, conn.findStage("DEV", 2)), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			set.add(new Element("QA2", null, conn.getOrCreateType("COBOL", "QA", "1", "FINANCE"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// OTHER is first because ACCTG sorts before FINANCE, even though it is at stage 2. REC
			// (stage 1, sequence 1) comes next, then QA1 and QA2 (QA stage 1, COBOL 2), then JOB
			// (DEV stage 1, JCL 3), and LEDGER (stage 2) is last.
			assertArrayEquals(new String[] {"OTHER", "REC", "QA1", "QA2", "JOB", "LEDGER"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					set.getOrderedSet().stream().map(Element::getName).toArray());
		} finally {
			stub.stop();
		}
	}
}

/*
 * Checks ListingMapperEntry's status flags and its synchronisation check against element levels.
 * One StubSession serves the whole class, opened in @BeforeClass and closed in @AfterClass, and
 * supplies the project that el attaches elements to. el builds PAYROLL elements at DEV stage 1
 * from single-quoted JSON, varying only the level and the last level date.
 */
package com.ca.endevor.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.EnumSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The state flags of a local file's entry and its check against the element's level. */
public class ListingMapperEntryTest {

	private static StubSession session;
	private static Project prj;

	@BeforeClass
	public static void setUp() throws Exception {
		session = new StubSession();
		prj = session.project;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		session.close();
	}

	/** PAYROLL at DEV stage 1 as listed, with that level and last level date. */
	private static Element el(String vvll, String date) throws Exception {
		// ALLOW_SINGLE_QUOTES lets the JSON be written with ' inside a Java string.
		return new Element(new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true).readValue(
				"{'envName':'DEV','stgNum':'1','sysName':'FINANCE','sbsName':'ACCTPAY','typeName':'COBOL','fullElmName':'PAYROLL'," //$NON-NLS-1$
						+ "'elmVVLL':'" + vvll + "','elmLastLLDate':'" + date + "'}", ElementJsonBean.class), prj); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void flags() throws Exception {
		ListingMapperEntry entry = new ListingMapperEntry(el("0100", "D0"), null, StatusFlag.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
		entry.setFileStatusFlag(StatusFlag.FILE_CHANGED);
		entry.setFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
		assertEquals(EnumSet.of(StatusFlag.FILE_CHANGED, StatusFlag.NOT_SYNCHRONIZED), entry.getFileStatus());
		entry.unsetFileStatusFlag(StatusFlag.FILE_CHANGED);
		assertEquals(EnumSet.of(StatusFlag.NOT_SYNCHRONIZED), entry.getFileStatus());
		// Setting UNKNOWN replaces the other flags: NOT_SYNCHRONIZED is gone and only UNKNOWN
		// remains.
		entry.setFileStatusFlag(StatusFlag.UNKNOWN);
		assertEquals(EnumSet.of(StatusFlag.UNKNOWN), entry.getFileStatus());
		// Unsetting NOT_SYNCHRONIZED, which is absent here, still leaves the set empty while
		// UNKNOWN was the only flag.
		entry.unsetFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
		assertTrue(entry.getFileStatus().isEmpty());
		entry.setFileStatusFlag(StatusFlag.FILE_CHANGED);
		// Unsetting UNKNOWN clears FILE_CHANGED too, so the test expects it to empty the whole
		// set.
		entry.unsetFileStatusFlag(StatusFlag.UNKNOWN);
		assertTrue(entry.getFileStatus().isEmpty());
		entry.setFileStatusFlag(StatusFlag.FILE_CHANGED);
		// resetDetails clears all flags and takes the hash and the new element's level and date.
		entry.resetDetails(el("0102", "D2"), 42); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(entry.getFileStatus().isEmpty());
		assertEquals(Integer.valueOf(42), entry.getHashCode());
		assertEquals("0102", entry.getElementVer()); //$NON-NLS-1$
		assertEquals("D2", entry.getLastLevelTime()); //$NON-NLS-1$
	}

	@Test
	public void updateIfSynchronized() throws Exception {
		Element local = el("0101", "D1"); //$NON-NLS-1$ //$NON-NLS-2$
		// The entry records 0101/D1 from local, and local is then changed in place so that it
		// differs from the entry.
		ListingMapperEntry entry = new ListingMapperEntry(local, null);
		local.updateFromElement(el("0102", "D2")); //$NON-NLS-1$ //$NON-NLS-2$
		// Nothing is flagged while the entry is unsourced, even though 0102 differs from 0101.
		entry.updateIfSynchronized();
		assertTrue(entry.getFileStatus().isEmpty());
		entry.setUnsourced(false);
		entry.updateIfSynchronized();
		assertTrue(entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED));
		// Level and date match the entry again (0101/D1), so the flag is cleared.
		local.updateFromElement(el("0101", "D1")); //$NON-NLS-1$ //$NON-NLS-2$
		entry.updateIfSynchronized();
		assertFalse(entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED));
		// The same level with a different date (D9 against D1) is enough to flag the entry.
		local.updateFromElement(el("0101", "D9")); //$NON-NLS-1$ //$NON-NLS-2$
		entry.updateIfSynchronized();
		assertTrue(entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED));
		// With no recorded date, the check adopts the element's D9 and does not flag.
		entry.setLastLevelTime(null);
		entry.updateIfSynchronized();
		assertFalse(entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED));
		assertEquals("D9", entry.getLastLevelTime()); //$NON-NLS-1$
	}
}

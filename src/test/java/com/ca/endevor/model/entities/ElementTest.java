/*
 * Builds Element objects from compact bean JSON against the project of a shared StubSession. It
 * checks how the status and signout decorations are derived, and which listed element counts as
 * out of sync with a base element. It also checks that equal tree nodes hash alike, and that a
 * missing type or stage gives false instead of an exception. el() reads prj, so it works only
 * after setUp has run. The one session opened there is closed once, after every test.
 */
package com.ca.endevor.model.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Decorations and the out-of-sync element of elements listed from the server. */
public class ElementTest {

	/**
	 * Single quotes and unquoted field names are allowed so that the bean JSON can be written
	 * inline as short Java strings, such as {envName:'DEV'}.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
			.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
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

	/** An element of DEV/FINANCE/ACCTPAY/COBOL from the bean fields given. */
	static Element el(String fields) throws Exception {
		// Every element gets the same environment, system, subsystem and type. The caller's fields
		// are spliced in after them, so tests vary only the stage, the name and the fields under
		// test.
		return new Element(JSON.readValue("{envName:'DEV',sysName:'FINANCE',sbsName:'ACCTPAY',typeName:'COBOL'," //$NON-NLS-1$
				+ fields + "}", ElementJsonBean.class), prj); //$NON-NLS-1$
	}

	private static int status(String fields) throws Exception {
		// Stage 1 and name P are fixed, so only the generate date and the return codes differ
		// between cases.
		return el("stgNum:'1',fullElmName:'P'," + fields).getStatusDecor(); //$NON-NLS-1$
	}

	@Test
	public void statusDecor() throws Exception {
		// An empty generateDate gives 1 even with zero codes, while a date with 0000/0000 gives 0.
		// From there the value climbs with the codes: 0008/0004 gives 2, 0012/0004 gives 3, and
		// 0016/0012 gives 4. A procRC of 0012 alone, with no endevorRC, also reaches 4.
		assertEquals(1, status("generateDate:'',endevorRC:'0000',procRC:'0000'")); //$NON-NLS-1$
		assertEquals(0, status("generateDate:'D',endevorRC:'0000',procRC:'0000'")); //$NON-NLS-1$
		assertEquals(2, status("generateDate:'D',endevorRC:'0008',procRC:'0004'")); //$NON-NLS-1$
		assertEquals(3, status("generateDate:'D',endevorRC:'0012',procRC:'0004'")); //$NON-NLS-1$
		assertEquals(4, status("generateDate:'D',endevorRC:'0016',procRC:'0012'")); //$NON-NLS-1$
		assertEquals(4, status("generateDate:'D',procRC:'0012'")); //$NON-NLS-1$
	}

	@Test
	public void signoutDecor() throws Exception {
		// Empty gives 0 and another user gives 1. The padded, lower-case ' user1 ' still gives 2.
		assertEquals(0, el("stgNum:'1',fullElmName:'P',signoutId:''").getSignoutDecor()); //$NON-NLS-1$
		assertEquals(1, el("stgNum:'1',fullElmName:'P',signoutId:'USER2'").getSignoutDecor()); //$NON-NLS-1$
		assertEquals(2, el("stgNum:'1',fullElmName:'P',signoutId:' user1 '").getSignoutDecor()); //$NON-NLS-1$
	}

	@Test
	public void outOfSyncElement() throws Exception {
		// The base sits at stage 1, level 0100, with base date D0. The other candidates sit at
		// stage 2, one with a different name.
		Element base = el("stgNum:'1',fullElmName:'PAYROLL',baseVVLL:'0100',elmBaseDate:'D0'"); //$NON-NLS-1$
		Element other = el("stgNum:'2',fullElmName:'INVOICE',elmVVLL:'0105',elmLastLLDate:'D5'"); //$NON-NLS-1$
		Element newer = el("stgNum:'2',fullElmName:'PAYROLL',elmVVLL:'0101',elmLastLLDate:'D1'"); //$NON-NLS-1$
		Element redated = el("stgNum:'2',fullElmName:'PAYROLL',elmVVLL:'0100',elmLastLLDate:'D1'"); //$NON-NLS-1$
		Element same = el("stgNum:'2',fullElmName:'PAYROLL',elmVVLL:'0100',elmLastLLDate:'D0'"); //$NON-NLS-1$
		// INVOICE is skipped by name and base is itself. newer (0101) is picked even though same,
		// with the base's own level and date, follows it.
		base.refreshOutOfSyncElement(Arrays.asList(base, other, newer, same));
		assertSame(newer, base.getOutOfSyncElement());
		base.refreshOutOfSyncElement(Arrays.asList(newer, same));
		assertSame(newer, base.getOutOfSyncElement());
		// redated keeps level 0100 but its date D1 differs from the base date D0, so it still
		// counts as out of sync.
		base.refreshOutOfSyncElement(Arrays.asList(base, redated));
		assertSame(redated, base.getOutOfSyncElement());
		// The result depends on list order. Here same, matching 0100/D0, comes before newer, so it
		// decides and the result is null.
		base.refreshOutOfSyncElement(Arrays.asList(other, base, same, newer));
		assertNull(base.getOutOfSyncElement());
	}

	@Test
	public void equalNodesHashAlike() throws Exception {
		Set<ElementTreeNode> nodes = new HashSet<ElementTreeNode>();
		nodes.add(new ElementTreeNode(el("stgNum:'1',fullElmName:'PAYROLL',elmVVLL:'0100'"))); //$NON-NLS-1$
		// The two elements are built separately, so contains succeeds only if their nodes are
		// equal and also hash alike.
		assertTrue(nodes.contains(new ElementTreeNode(el("stgNum:'1',fullElmName:'PAYROLL',elmVVLL:'0100'")))); //$NON-NLS-1$
	}

	/** A local element with no type, and a location with no stage, answer no instead of failing. */
	@Test
	public void missingTypeOrStage() throws Exception {
		// The element has a null location and a null type.
		assertFalse(new Element("PAYROLL", null, null, prj).hasSameFullName("PAYROLL", "COBOL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LocationDescriptor loc = el("stgNum:'1',fullElmName:'P'").getLocation(); //$NON-NLS-1$
		// The copied location has a null stage.
		assertFalse(new LocationDescriptor(loc.getEnvironment(), loc.getSystem(), loc.getSubsystem(), null).isGeneric());
	}
}

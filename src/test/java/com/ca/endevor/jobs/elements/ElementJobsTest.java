/*
 * Runs each element job (list, add, retrieve, generate, move, sign in, delete) against a fresh
 * StubSession and checks both the returned IStatus and the element state read back by listing
 * again. Helpers build the action options the way the element actions do, then call run directly
 * with a NullProgressMonitor, so each job finishes before the next line. list and element query
 * the stub anew each time, so assertions see the server's state rather than an element object
 * fetched earlier. Refusals are read by casting the status to EndevorStatus, and the last two
 * tests switch the datasource or the URL to check that failures come back as ERROR statuses.
 */
package com.ca.endevor.jobs.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Element jobs against the stub server, with options built as the element actions build them. */
public class ElementJobsTest {

	/**
	 * JUnit gives each test its own folder for the add source files and deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A NullProgressMonitor is never cancelled, so every job run here goes to completion.
	 */
	private final IProgressMonitor monitor = new NullProgressMonitor();
	/**
	 * Replaced in start before each test; its conn and project are what every helper uses.
	 */
	private StubSession s;

	@Before
	public void start() throws Exception {
		// A new session per test keeps added, moved or deleted elements from leaking into the next
		// test. addExistingElementGivesServerMessage, for example, relies on NEWPROG not existing
		// before its first add.
		s = new StubSession();
	}

	@After
	public void stop() throws Exception {
		s.close();
	}

	/** Lists elements of the name at DEV stage 1 or 2 of FINANCE/ACCTPAY, no search. */
	private LinkedList<Element> list(String name, int stage) {
		// The location is built from objects looked up in the connection's map, with stage given
		// as a number, 1 or 2.
		LocationDescriptor loc = new LocationDescriptor(s.conn.findEnvironment("DEV"), s.conn.findSystem("DEV", "FINANCE"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				s.conn.findSubSystem("DEV", "FINANCE", "ACCTPAY"), s.conn.findStage("DEV", stage)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ListElementsJob<Element> job = new ListElementsJob<>(s.project, loc, "*", name, new ListElementActionOptions(), false, //$NON-NLS-1$
				Element.class);
		// Asserting here makes any listing failure fail the calling test instead of returning an
		// empty list.
		assertTrue(job.run(monitor).isOK());
		return job.getElemList();
	}

	private Element element(String name) {
		// getFirst throws NoSuchElementException if nothing matches at stage 1, so callers only
		// ask for elements they expect to be there.
		return list(name, 1).getFirst();
	}

	@SuppressWarnings("unchecked")
	private static String messages(IStatus status) {
		// Only valid for statuses the jobs return as EndevorStatus carrying a
		// ProcessedActionResponse; any other status type throws ClassCastException.
		return ((EndevorStatus<ProcessedActionResponse>) status).getResponse().getMessages().toString();
	}

	@Test
	public void listProjectElements() {
		ListElementActionOptions options = new ListElementActionOptions();
		options.setSearch(false);
		ListElementsJob<Element> job = new ListElementsJob<>(s.project, options, false, Element.class);
		assertTrue(job.run(monitor).isOK());
		List<String> rows = new ArrayList<>();
		for (Element e : job.getElemList()) {
			// Each row is name/vvll/signout/extension. An element that is not signed out has an
			// empty signout, hence the double slash in the PAYROLL and PAYREC rows.
			rows.add(e.getName() + "/" + e.getVvll() + "/" + e.getSignout() + "/" + e.getType().getExtension()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		assertEquals(List.of("PAYROLL/0101//cbl", "PAYREC/0100//cpy", "INVOICE/0102/USER2/cbl"), rows); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private AddElementJob addJob(String text, boolean update) throws Exception {
		// newFolder makes a new folder on each call, so the second addJob in a test doesn't
		// collide with the first file of the same name.
		File file = new File(tmp.newFolder(), "NEWPROG.cbl"); //$NON-NLS-1$
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		AddActionOptions options = new AddActionOptions();
		// Fills CCID and comment from the project's defaults; addThenUpdateRaisesLevel expects
		// CCID9 on the element, and nothing else here sets a CCID.
		options.updateDefaultCcidComment(s.project);
		options.setElementName("NEWPROG"); //$NON-NLS-1$
		options.setType(s.project.getType("COBOL")); //$NON-NLS-1$
		options.setEnvironment("DEV"); //$NON-NLS-1$
		options.setStage(s.project.getEntryStage());
		options.setSystem("FINANCE"); //$NON-NLS-1$
		options.setSubsystem("ACCTPAY"); //$NON-NLS-1$
		// With doUpdate false, adding an element that already exists fails with an "already
		// exists" message; true updates it and raises its level.
		options.setDoUpdate(update);
		FormDataMultiPart form = new FormDataMultiPart();
		// The multipart form carries the source file plus ccid, comment and the three flags in the
		// string form the options give for queries.
		form.bodyPart(new FileDataBodyPart("fromFile", file, MediaType.TEXT_PLAIN_TYPE)); //$NON-NLS-1$
		form.field("ccid", options.getCcid()).field("comment", options.getComment()) //$NON-NLS-1$ //$NON-NLS-2$
				.field("oveSign", options.getOverrideSignoutAsQuery()) //$NON-NLS-1$
				.field("generate", options.getGenerateAfterAddAsQuery()).field("sync", options.getSynchronizeAsQuery()); //$NON-NLS-1$ //$NON-NLS-2$
		return new AddElementJob("add", form, options, s.conn); //$NON-NLS-1$
	}

	@Test
	public void addThenUpdateRaisesLevel() throws Exception {
		AddElementJob add = addJob("       ID DIVISION.\n", false); //$NON-NLS-1$
		assertTrue(add.run(monitor).isOK());
		// A first add gives version 01 level 00; the update raises it to 0101, and a fresh listing
		// must report the same level the job did.
		assertEquals("0100", add.getVvllForElement()); //$NON-NLS-1$
		AddElementJob update = addJob("       ID DIVISION.\n      * changed\n", true); //$NON-NLS-1$
		assertTrue(update.run(monitor).isOK());
		assertEquals("0101", update.getVvllForElement()); //$NON-NLS-1$
		Element e = element("NEWPROG"); //$NON-NLS-1$
		assertEquals("0101", e.getVvll()); //$NON-NLS-1$
		assertEquals("CCID9", e.getCCID()); //$NON-NLS-1$
	}

	@Test
	public void addExistingElementGivesServerMessage() throws Exception {
		assertTrue(addJob("x\n", false).run(monitor).isOK()); //$NON-NLS-1$
		IStatus again = addJob("y\n", false).run(monitor); //$NON-NLS-1$
		// The duplicate add must come back as ERROR, with the server's reason in the response
		// messages.
		assertEquals(IStatus.ERROR, again.getSeverity());
		assertTrue(messages(again).contains("already exists")); //$NON-NLS-1$
	}

	private String retrieve(boolean noSignout) throws Exception {
		RetrieveActionOptions options = new RetrieveActionOptions();
		// noSignout true retrieves without signing the element out; false signs it out to the
		// session user.
		options.setNoSignout(noSignout);
		RetrieveElementJob job = new RetrieveElementJob(s.conn, element("PAYROLL"), options); //$NON-NLS-1$
		assertTrue(job.run(monitor).isOK());
		return new String(job.getStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void retrieveTextWithAndWithoutSignout() throws Exception {
		// Order matters: the retrieve without signout must leave the signout empty before the
		// second retrieve sets it to USER1.
		assertTrue(retrieve(true).contains("PROGRAM-ID. PAYROLL.")); //$NON-NLS-1$
		assertEquals("", element("PAYROLL").getSignout()); //$NON-NLS-1$ //$NON-NLS-2$
		retrieve(false);
		assertEquals("USER1", element("PAYROLL").getSignout()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private IStatus generate(Element e) {
		GenerateActionOptions options = new GenerateActionOptions();
		options.updateDefaultCcidComment(s.project);
		// Override is set because INVOICE, the element these tests generate, is signed out to
		// USER2 in the listing.
		options.setGenerateInPlace(true);
		options.setOverrideSignout(true);
		options.setProcGroup(""); //$NON-NLS-1$
		return new GenerateElementJob(s.conn, e, options).run(monitor);
	}

	@Test
	public void generateSetsDateAndReturnCode() {
		// before is fetched ahead of the generate, so its bean keeps the old RC 0008 while a new
		// listing shows 0000 and a changed generate date.
		Element before = element("INVOICE"); //$NON-NLS-1$
		assertTrue(generate(before).isOK());
		Element after = element("INVOICE"); //$NON-NLS-1$
		assertEquals("0008", before.getBean().getEndevorRC()); //$NON-NLS-1$
		assertEquals("0000", after.getBean().getEndevorRC()); //$NON-NLS-1$
		assertNotEquals(before.getBean().getGenerateDate(), after.getBean().getGenerateDate());
	}

	private IStatus move(Element e, boolean deleteSource) {
		MoveActionOptions options = new MoveActionOptions();
		options.updateDefaultCcidComment(s.project);
		// true removes the element from the source stage after the move; false leaves a copy,
		// which is why PAYREC is then listed at both stages.
		options.setDeleteFromElement(deleteSource);
		options.setSignoutTo(""); //$NON-NLS-1$
		return new MoveElementJob(s.conn, e, options).run(monitor);
	}

	@Test
	public void moveGoesUpTheMapAndLeavesSourceOnlyWhenBypassed() {
		assertTrue(move(element("PAYROLL"), true).isOK()); //$NON-NLS-1$
		// The moved PAYROLL keeps its level 0101 at stage 2 and no longer appears at stage 1.
		assertEquals("0101", list("PAYROLL", 2).getFirst().getVvll()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(list("PAYROLL", 1).isEmpty()); //$NON-NLS-1$
		assertTrue(move(element("PAYREC"), false).isOK()); //$NON-NLS-1$
		assertEquals(1, list("PAYREC", 2).size()); //$NON-NLS-1$
		assertEquals(1, list("PAYREC", 1).size()); //$NON-NLS-1$
	}

	@Test
	public void signinClearsSignout() {
		SignIOActionOptions options = new SignIOActionOptions();
		options.updateDefaultCcidComment(s.project);
		options.setSignoutTo(""); //$NON-NLS-1$
		// INVOICE is signed out to USER2, so sign-in needs the override to succeed.
		options.setOverrideSignout(true);
		assertTrue(new SigninElementJob(s.conn, element("INVOICE"), options).run(monitor).isOK()); //$NON-NLS-1$
		assertEquals("", element("INVOICE").getSignout()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private IStatus delete(Element e, boolean override) {
		DeleteActionOptions options = new DeleteActionOptions();
		options.updateDefaultCcidComment(s.project);
		// Without override, deleting an element signed out to another user is refused;
		// deleteSignedOutToAnotherUserGivesServerMessage relies on that.
		options.setOverrideSignout(override);
		// The element API resource is built for the element's own environment, stage, system,
		// subsystem and type, so the delete targets the element's location.
		return new DeleteElementJob("delete", s.project, e, options, EndevorRestManager.getInstance().eleAPIResource(s.conn, //$NON-NLS-1$
				e.getEnvironment().getName(), e.getStage().getName(), e.getSystem().getName(), e.getSubsystem().getName(),
				e.getTypeName())).run(monitor);
	}

	@Test
	public void deleteRemovesElement() {
		assertTrue(delete(element("PAYREC"), false).isOK()); //$NON-NLS-1$
		assertTrue(list("PAYREC", 1).isEmpty()); //$NON-NLS-1$
	}

	@Test
	public void deleteSignedOutToAnotherUserGivesServerMessage() {
		IStatus status = delete(element("INVOICE"), false); //$NON-NLS-1$
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(messages(status).contains("signed out to USER2")); //$NON-NLS-1$
		// The refused delete must leave INVOICE listed at stage 1.
		assertEquals(1, list("INVOICE", 1).size()); //$NON-NLS-1$
	}

	@Test
	public void configurationDownFailsEachAction() throws Exception {
		// Both elements are fetched before the datasource is switched, because list asserts
		// success and would fail afterwards.
		Element payroll = element("PAYROLL"), payrec = element("PAYREC"); //$NON-NLS-1$ //$NON-NLS-2$
		s.conn.setDatasource("CONFIG2"); // down: answered with 503 and no body //$NON-NLS-1$
		// Add, delete, move and generate must each turn the failed response into an ERROR status.
		assertEquals(IStatus.ERROR, addJob("x\n", false).run(monitor).getSeverity()); //$NON-NLS-1$
		assertEquals(IStatus.ERROR, delete(payrec, false).getSeverity());
		assertEquals(IStatus.ERROR, move(payroll, true).getSeverity());
		assertEquals(IStatus.ERROR, generate(payroll).getSeverity());
	}

	@Test
	public void noServerGivesErrorStatus() throws Exception {
		Element e = element("PAYROLL"); //$NON-NLS-1$
		// With the URL pointing where nothing answers, jobs fail on the connection itself instead
		// of on a server reply.
		s.conn.setUrl(StubSession.deadUrl());
		RetrieveElementJob retrieve = new RetrieveElementJob(s.conn, e, new RetrieveActionOptions());
		assertEquals(IStatus.ERROR, retrieve.run(monitor).getSeverity());
		// After a failed run, the retrieve job leaves no stream and the list job leaves an empty
		// list rather than null.
		assertNull(retrieve.getStream());
		ListElementsJob<Element> list = new ListElementsJob<>(s.project, new ListElementActionOptions(), false, Element.class);
		assertEquals(IStatus.ERROR, list.run(monitor).getSeverity());
		assertTrue(list.getElemList().isEmpty());
	}
}

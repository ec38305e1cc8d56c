/*
 * Runs package actions through NoParamPackageJob, ShipPackageJob, SubmitSCLJob and
 * PackageViewController against a fresh StubSession, then reads the package list the connection
 * holds. start lists packages before each test so that pkg can look packages up by name. Tests
 * read that cached list right after an action without listing again, so each job is expected to
 * update it. Server refusals arrive as INFO statuses with the server's messages, and an
 * unreachable server gives INFO with an exception attached.
 */
package com.ca.endevor.jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.jobs.SubmitSCLJob;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageFilter;
import com.ca.endevor.model.PackageList;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.wizards.DefinePackagePage.DefinePackageParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Package jobs and PackageViewController against the stub server, on the package list the view shows. */
public class PackageJobsTest {

	private final IProgressMonitor monitor = new NullProgressMonitor();
	/**
	 * A singleton shared by all tests; each test still works on its own session's connection.
	 */
	private final PackageViewController pvc = PackageViewController.getInstance();
	private StubSession s;

	@Before
	public void start() throws Exception {
		s = new StubSession();
		// This fills the connection's PackageList; without it pkg would find nothing to look up.
		assertTrue(pvc.listPackages(s.conn, monitor).isSuccess());
	}

	@After
	public void stop() throws Exception {
		s.close();
	}

	private PackageViewElement pkg(String name) {
		// Reads the cached list only; it does not send a request.
		return s.conn.getPackageList().getElement(name);
	}

	private IStatus action(String action, String name) {
		return new NoParamPackageJob(action, s.conn, name, EndevorRestManager.getInstance().packageAPIResource(s.conn),
				new ArrayList<>(List.of("looks fine"))).run(monitor); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	private static String messages(IStatus status) {
		return ((EndevorStatus<ProcessedActionResponse>) status).getResponse().getMessages().toString();
	}

	@Test
	public void approveChangesStatus() {
		assertTrue(action("Approve", "PKGFIX01").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("APPROVED", pkg("PKGFIX01").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(pkg("PKGFIX01").isExecuting()); //$NON-NLS-1$
	}

	@Test
	public void actionInWrongStateGivesServerMessage() {
		IStatus status = action("Commit", "PKGREL02"); //$NON-NLS-1$ //$NON-NLS-2$
		// A package in the wrong state is refused with INFO, not ERROR, and its status stays
		// unchanged.
		assertEquals(IStatus.INFO, status.getSeverity());
		assertTrue(messages(status).contains("PKGREL02 is INEDIT, not EXECUTED")); //$NON-NLS-1$
		assertEquals("INEDIT", pkg("PKGREL02").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void shipExecutedPackage() {
		// The package is approved and then executed first, so it is in EXECUTED before it is
		// shipped.
		assertTrue(action("Approve", "PKGFIX01").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(action("Execute", "PKGFIX01").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("EXECUTED", pkg("PKGFIX01").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
		ShipPackageJob job = new ShipPackageJob("ship", s.conn, "PKGFIX01", //$NON-NLS-1$ //$NON-NLS-2$
				EndevorRestManager.getInstance().packageAPIResource(s.conn));
		// The stub's reply names the destination given here, which the assertion below checks.
		job.setOptions("DEST1", "B", "PFX"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IStatus status = job.run(monitor);
		assertTrue(status.isOK());
		assertTrue(messages(status).contains("shipped to DEST1")); //$NON-NLS-1$
	}

	@Test
	public void listWithStatusFilterMarksPackagesToApprove() {
		assertTrue(pkg("PKGFIX01").isEligibleForApproval()); //$NON-NLS-1$
		assertFalse(pkg("PKGREL02").isEligibleForApproval()); //$NON-NLS-1$
		// Only the first status flag is set; after relisting, the list holds just PKGREL02, still
		// INEDIT, while PKGFIX01 drops out.
		s.conn.setPackageFilter(new PackageFilter(false, "*", new PackageFilter.Status(true, false, false, false, false, false, //$NON-NLS-1$
				false, false), PackageFilter.PackageType.A, PackageFilter.PackagePromotion.A, PackageFilter.EnterprisePackage.A));
		assertTrue(pvc.listPackages(s.conn, monitor).isSuccess());
		assertEquals(1, s.conn.getPackageList().getPackages().size());
		assertEquals("INEDIT", pkg("PKGREL02").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void definePackage() {
		DefinePackageParameters params = new DefinePackageParameters();
		params.packageName = "PKGNEW03"; //$NON-NLS-1$
		params.description = "New one"; //$NON-NLS-1$
		params.notes.add("note"); //$NON-NLS-1$
		assertTrue(pvc.definePackage(s.conn, params, false, monitor).isOK());
		assertEquals("INEDIT", pkg("PKGNEW03").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("New one", pkg("PKGNEW03").getBean().getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void submitToPackageSclThenListEmptyScl() throws Exception {
		PackageList list = s.conn.getPackageList();
		// The first write (false) starts the local SCL file and the second (true) appends to it,
		// so the file holds both GENERATE statements.
		list.writeToPackage("PKGNEW01", () -> " GENERATE ELEMENT 'PAYREC'\n FROM ENV DEV SYS FINANCE SUB ACCTPAY" //$NON-NLS-1$ //$NON-NLS-2$
				+ " TYP COPYBOOK STA NUM 1\n .\n", false); //$NON-NLS-1$
		list.writeToPackage("PKGNEW01", () -> " GENERATE ELEMENT 'PAYROLL'\n FROM ENV DEV SYS FINANCE SUB ACCTPAY" //$NON-NLS-1$ //$NON-NLS-2$
				+ " TYP COBOL STA NUM 1\n .\n", true); //$NON-NLS-1$
		File file = list.getSCLFile("PKGNEW01").getLocation().toFile(); //$NON-NLS-1$
		SubmitSCLJob<String> job = new SubmitSCLJob<>(s.conn, new String(Files.readAllBytes(file.toPath())), "package", null, //$NON-NLS-1$
				String.class);
		// schedule runs the job through the Eclipse job manager; join waits for it, so getResult
		// and getOutput are complete afterwards.
		job.schedule();
		job.join();
		assertTrue(job.getResult().isOK());
		// The output must hold both generate messages in submit order; on failure, the output
		// itself is shown as the assertion message.
		assertTrue(job.getOutput(), job.getOutput().contains("Element PAYREC generated\",\"Element PAYROLL generated")); //$NON-NLS-1$
		File listed = new File(file.getParentFile(), "PKGREL02.scl"); //$NON-NLS-1$
		EndevorServiceRest.DatasourcePackages client = EndevorRestManager.getInstance().packageAPIResource(s.conn);
		// PKGREL02 has no SCL on the stub, so listSCLPackage still creates the file but leaves it
		// empty.
		pvc.listSCLPackage("PKGREL02", listed, client, monitor); //$NON-NLS-1$
		// The client was opened by this test, so the test closes it.
		client.closeClient();
		assertTrue(listed.isFile());
		assertEquals(0, listed.length());
		// The local SCL files and the connection's package folder sit outside any temporary
		// folder, so the test removes them itself.
		Files.delete(listed.toPath());
		list.deleteLocalSCL("PKGNEW01"); //$NON-NLS-1$
		s.conn.getPackagePath().delete(true, null);
	}

	@Test
	public void noServerEndsRunningState() throws Exception {
		s.conn.setUrl(StubSession.deadUrl());
		IStatus status = action("Approve", "PKGFIX01"); //$NON-NLS-1$ //$NON-NLS-2$
		// With no server, the action comes back as INFO with the exception attached rather than as
		// ERROR.
		assertEquals(IStatus.INFO, status.getSeverity());
		assertTrue(status.getException() != null);
		// Even on failure, the package must leave the running state and keep its previous status.
		assertFalse(pkg("PKGFIX01").isExecuting()); //$NON-NLS-1$
		assertEquals("INAPPROVAL", pkg("PKGFIX01").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

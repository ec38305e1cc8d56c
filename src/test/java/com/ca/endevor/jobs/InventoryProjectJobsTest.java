/*
 * Runs inventory, listing, SCL and job-scheduling code against a new StubSession per test, closed
 * afterwards. Some jobs are called through run(monitor) on the test thread to get their status
 * directly, while others are scheduled and joined so that they go through the job framework. The
 * last tests check that EndevorPluginJobManager runs jobs on the same element one after another,
 * that cancelling a batch skips its remaining jobs, and that an unreachable server leaves a
 * connection empty.
 */
package com.ca.endevor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Inventory, project listing and SCL jobs against the stub server. */
public class InventoryProjectJobsTest {

	private StubSession s;

	@Before
	public void start() throws Exception {
		s = new StubSession();
	}

	@After
	public void stop() throws Exception {
		s.close();
	}

	@Test
	public void listTypesOfASystem() {
		ListActionOptions options = new ListActionOptions();
		// Return-all makes the listing cover both stages of DEV, which gives the 6 types counted
		// below.
		options.setReturnall(true);
		LocationDescriptor loc = new LocationDescriptor(s.conn.findEnvironment("DEV"), s.conn.findSystem("DEV", "FINANCE"), null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null);
		ListTypesJob job = new ListTypesJob(s.conn, loc, options, false);
		assertTrue(job.run(new NullProgressMonitor()).isOK());
		assertEquals(6, job.getTypeList().size()); // at both stages of DEV
		Set<String> names = new TreeSet<>();
		for (Type t : job.getTypeList()) {
			names.add(t.getName() + "." + t.getExtension() + "/" + t.getBean().getSrcLgt() + "/" + t.getTypeSequenceNumber()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Six types collapse to three entries because the TreeSet drops duplicates: each type has
		// the same extension, source length and sequence at both stages.
		assertEquals("[COBOL.cbl/80/2, COPYBOOK.cpy/80/1, JCL.jcl/72/3]", names.toString()); //$NON-NLS-1$
	}

	@Test
	public void listOneSubsystem() {
		ListSubSystemsJob job = new ListSubSystemsJob(s.conn, "ACCTREC", false); //$NON-NLS-1$
		assertTrue(job.run(new NullProgressMonitor()).isOK());
		// Four results means ACCTREC exists at both stages of each of DEV and QA, all with the
		// same description.
		assertEquals(4, job.getSubSystemList().size()); // at each stage of DEV and QA
		for (SubSystem sub : job.getSubSystemList()) {
			assertEquals("ACCTREC", sub.getName()); //$NON-NLS-1$
			assertEquals("Accounts receivable", sub.getBean().getDescription()); //$NON-NLS-1$
		}
	}

	@Test
	public void projectRetrieveFillsElementMap() throws Exception {
		ProjectRetrieveJob job = new ProjectRetrieveJob(s.project, false);
		job.schedule();
		job.join();
		assertTrue(job.getResult().isOK());
		Set<String> names = new TreeSet<>();
		for (Element e : s.project.fetchMapElementsList()) {
			names.add(e.getName() + "@" + e.getStage().getSequenceNumberAsString() + "/" + e.getVvll()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The map holds one entry per element across the project's stages; LEDGER is the only one
		// at stage 2.
		assertEquals("[INVOICE@1/0102, LEDGER@2/0100, PAYREC@1/0100, PAYROLL@1/0101]", names.toString()); //$NON-NLS-1$
	}

	@Test
	public void mapEventRedrawsProjectsViewWithoutListingAgain() {
		s.project.addPropertyChangeListener(new ProjectTreeViewContentProvider());
		s.project.fetchMapElements(true);
		// The property event must not queue any ElementTableRetrieveJob, so the view is redrawn
		// from the map alone.
		assertEquals(0, Job.getJobManager().find(ElementTableRetrieveJob.JOB_FAMILY).length);
	}

	@Test
	public void listingMadeBeforeCredentialsSendsThemWhenRun() throws Exception {
		// The password is missing when the job is created and restored before it is scheduled.
		// Success therefore shows that credentials are read when the job runs.
		s.conn.setPassword(null);
		ListElementsJob<Element> job = new ListElementsJob<>(s.project, new ListElementActionOptions(), true, Element.class);
		s.conn.setPassword("secret"); //$NON-NLS-1$
		job.schedule();
		job.join();
		assertTrue(job.getResult().getMessage(), job.getResult().isOK());
		// Three elements at stage 1: INVOICE, PAYREC and PAYROLL.
		assertEquals(3, job.getElemList().size()); // at stage 1
	}

	@Test
	public void findElementInProjectListsProjectFirst() {
		assertFalse(s.project.isActive());
		// The project is inactive, yet lookup by name and the "cbl" extension still finds PAYROLL.
		assertEquals("PAYROLL", s.project.findElementInProject("PAYROLL", "cbl").getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void submitSclGeneratesOnServer() throws Exception {
		// SCL lines are separated by \n and end with a lone "." line.
		SubmitSCLJob<String> job = new SubmitSCLJob<>(s.conn, " GENERATE ELEMENT 'PAYREC'\n FROM ENV DEV SYS FINANCE SUB ACCTPAY" //$NON-NLS-1$
				+ " TYP COPYBOOK STA NUM 1\n .\n", "package", null, String.class); //$NON-NLS-1$
		assertTrue(job.run(new NullProgressMonitor()).isOK());
		assertTrue(job.getOutput(), job.getOutput().contains("PAYREC generated")); //$NON-NLS-1$
		ListElementsJob<Element> list = new ListElementsJob<>(s.project, s.project.getLocationDescriptor(), "COPYBOOK", "PAYREC", //$NON-NLS-1$ //$NON-NLS-2$
				new ListElementActionOptions(), false, Element.class);
		list.schedule();
		list.join();
		// The later listing shows return code 0000 for PAYREC, proving the generate reached the
		// server's inventory.
		assertEquals("0000", list.getElemList().get(0).getBean().getEndevorRC()); //$NON-NLS-1$
	}

	@Test
	public void submitUnknownSclGivesServerMessage() {
		SubmitSCLJob<String> job = new SubmitSCLJob<>(s.conn, "NONSENSE .", "package", null, String.class); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus status = job.run(new NullProgressMonitor());
		assertEquals(IStatus.ERROR, status.getSeverity());
		@SuppressWarnings("unchecked")
		ProcessedActionResponse response = ((EndevorStatus<ProcessedActionResponse>) status).getResponse();
		assertTrue(response.getMessages().toString().contains("No SCL statement")); //$NON-NLS-1$
	}

	/** An element job that does nothing else. */
	private static final class OnElement extends Job implements IElementJob {
		private final BaseElement element;

		OnElement(BaseElement element) {
			super("on element"); //$NON-NLS-1$
			this.element = element;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}

		@Override
		public BaseElement getElement() {
			return element;
		}
	}

	@Test
	public void secondJobOnAnElementRunsAfterTheFirst() throws Exception {
		Element e = s.project.findElementInProject("PAYROLL", "cbl"); //$NON-NLS-1$ //$NON-NLS-2$
		Job first = new OnElement(e), second = new OnElement(e);
		CountDownLatch firstStarts = new CountDownLatch(1), secondRuns = new CountDownLatch(1);
		// A one-slot array lets the listener record the result for the assertion.
		boolean[] overlap = new boolean[1];
		// the first job starts running and lingers there until the second runs (or a second passes)
		first.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void running(IJobChangeEvent event) {
				firstStarts.countDown();
				try {
					secondRuns.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		});
		second.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void running(IJobChangeEvent event) {
				// getResult is null while the first job has not finished, so true here means the
				// two overlapped.
				overlap[0] = first.getResult() == null;
				secondRuns.countDown();
			}
		});
		EndevorPluginJobManager.getInstance().schedule(first);
		// The second job is scheduled only once the first is running; otherwise the second might
		// start first and the test would prove nothing.
		firstStarts.await();
		EndevorPluginJobManager.getInstance().schedule(second);
		second.join();
		assertFalse(overlap[0]);
	}

	@Test
	public void cancelledBlockingBatchRunsNoFurtherJob() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		Job first = Job.create("first", m -> { //$NON-NLS-1$
			started.countDown();
			// Spins until its monitor is cancelled, which only cancelling the batch brings about.
			while (!m.isCanceled()) {
				Thread.onSpinWait();
			}
			return Status.CANCEL_STATUS;
		});
		Job second = Job.create("second", m -> Status.OK_STATUS); //$NON-NLS-1$
		// The two jobs are handed to the manager as one batch (second argument true), and the
		// returned Job stands for the whole batch.
		Job batch = EndevorPluginJobManager.getInstance().schedule(new Job[] { first, second }, true, null);
		started.await();
		batch.cancel();
		batch.join();
		// A null result means the second job never ran after the batch was cancelled.
		assertNull(second.getResult());
	}

	@Test
	public void noServerLeavesConnectionEmpty() throws Exception {
		Connection conn = new Connection();
		conn.setConnectionName("dead"); //$NON-NLS-1$
		// Points at a loopback port with no listener, so the inventory request cannot connect.
		conn.setUrl(StubSession.deadUrl());
		conn.setDatasource("CONFIG1"); //$NON-NLS-1$
		conn.setUserName("USER1"); //$NON-NLS-1$
		conn.setPassword("secret"); //$NON-NLS-1$
		IStatus status = new InventoryRetrieveJob(conn).run(new NullProgressMonitor());
		assertEquals(IStatus.ERROR, status.getSeverity());
		// Besides the error status, the failed load must leave the connection without any
		// inventory.
		assertTrue(conn.isEmpty());
	}
}

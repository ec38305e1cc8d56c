/*
 * Checks that GetSummary and ListComponents fill ElementSummaryModel and ComponentModel from the
 * stub server. Each test gets a new StubSession and lists PAYROLL (COBOL) in the project's
 * location first. Both model singletons are cleared before and after each test so that results do
 * not carry over. The actions are run directly, and any SWTError from opening the view is ignored.
 */
package com.ca.endevor.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.StubSession;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.elements.GenerateElementJob;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.ElementSummaryModel;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.entities.EndevorModelEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWTError;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Summary (GetSummary) and component list (ListComponents) filling their models from the stub server. */
public class SummaryComponentsTest {

	private final IProgressMonitor monitor = new NullProgressMonitor();
	private StubSession s;
	private Element payroll;

	private static void clearModels() {
		ElementSummaryModel.INSTANCE.setSummary(null);
		ComponentModel.INSTANCE.setComponents(null, null);
	}

	@Before
	public void start() throws Exception {
		// Cleared before the session too, in case an earlier test class left values in the
		// singletons.
		clearModels();
		s = new StubSession();
		ListElementActionOptions options = new ListElementActionOptions();
		// Search is off, so the listing is limited to the project's own location.
		options.setSearch(false);
		ListElementsJob<Element> job = new ListElementsJob<>(s.project, s.project.getLocationDescriptor(), "COBOL", "PAYROLL", //$NON-NLS-1$ //$NON-NLS-2$
				options, false, Element.class);
		job.schedule();
		job.join();
		// Every later action in the test works on this first listed PAYROLL.
		payroll = job.getElemList().getFirst();
	}

	@After
	public void stop() throws Exception {
		s.close();
		clearModels();
	}

	/** Runs the action; it fills the model, then opening the view needs a display (none here). */
	private void run(IRunnableWithProgress action) throws Exception {
		try {
			// Runs synchronously on the test thread, so the model is filled when this returns.
			action.run(monitor);
		} catch (SWTError e) {
			// no display
		}
	}

	private List<ElementChangeLvl> summary(int type) throws Exception {
		// Passes a modifiable ArrayList holding PAYROLL rather than the immutable List.of result.
		run(new GetSummary(new ArrayList<EndevorModelEntity>(List.of(payroll)), type));
		return ElementSummaryModel.INSTANCE.getSummary();
	}

	@Test
	public void summaryOfLevelsAndComponentLevels() throws Exception {
		// Type 0 yields the element's change levels: one level, 0101, with CCID CHG001 from the
		// stub data, and not marked as a component.
		List<ElementChangeLvl> levels = summary(0);
		assertEquals(1, levels.size());
		assertEquals("0101", levels.get(0).getChangeVvll()); //$NON-NLS-1$
		assertEquals("CHG001", levels.get(0).getBean().getChgCcid()); //$NON-NLS-1$
		assertFalse(levels.get(0).isComponent());
		GenerateActionOptions options = new GenerateActionOptions();
		// Generating in place gives PAYROLL component data, which the summary of type 1 lists
		// next.
		options.setGenerateInPlace(true);
		GenerateElementJob generate = new GenerateElementJob(s.conn, payroll, options);
		generate.schedule();
		generate.join();
		assertTrue(generate.getResult().isOK());
		// Type 1 yields one entry, marked as a component level.
		List<ElementChangeLvl> comps = summary(1);
		assertEquals(1, comps.size());
		assertTrue(comps.get(0).isComponent());
	}

	@Test
	public void componentsOfElement() throws Exception {
		run(new ListComponents(new ArrayList<EndevorModelEntity>(List.of(payroll))));
		List<Component> components = payroll.getComponents();
		List<String> rows = new ArrayList<>();
		for (Component c : components) {
			rows.add(c.getName() + "/" + c.getType() + "/" + c.isInput() + "/" + c.getVvll()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Expected rows are name/type/input/level: the PAYREC copybook as input and the PAYROLL
		// load module as output, both at 0101.
		assertEquals(List.of("PAYREC/COPYBOOK/true/0101", "PAYROLL/LOADLIB/false/0101"), rows); //$NON-NLS-1$ //$NON-NLS-2$
		// The model must hold the very PAYROLL instance, not just an equal one.
		assertSame(payroll, ComponentModel.INSTANCE.getElement());
		assertEquals(components, ComponentModel.INSTANCE.getComponents());
	}
}

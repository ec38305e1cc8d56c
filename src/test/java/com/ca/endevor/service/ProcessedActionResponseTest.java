/*
 * Feeds raw response bodies to ProcessedActionResponse and checks what the jobs read from it. That
 * covers the return code as a number and as success or error, the messages, and the data rows
 * mapped to bean classes. It also covers the C1MSGS1 report text scraped into a Report. A null,
 * blank or non-JSON body becomes a synthetic error response.
 */
package com.ca.endevor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.service.beans.StageJsonBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The server's JSON envelope as the jobs read it. */
public class ProcessedActionResponseTest {

	@Test
	public void codesMessagesAndBeans() {
		// The unknown fields "extra" and "x" do not stop parsing. nextEnv is absent in the first
		// row and empty in the second.
		ProcessedActionResponse r = new ProcessedActionResponse("{\"returnCode\":\"0004\",\"reasonCode\":\"0000\",\"extra\":1," //$NON-NLS-1$
				+ "\"messages\":[\"M1\",\"M2\"],\"data\":[{\"envName\":\"DEV\",\"stgNum\":\"1\",\"entryStg\":\"Y\",\"x\":\"?\"}," //$NON-NLS-1$
				+ "{\"envName\":\"QA\",\"stgNum\":\"2\",\"nextEnv\":\"\"}]}"); //$NON-NLS-1$
		assertEquals(4, r.getIntReturnCode());
		// Return code 0004 still counts as success; 0008 below counts as an error.
		assertTrue(r.isSuccess());
		assertEquals(Arrays.asList("M1", "M2"), r.getMessages()); //$NON-NLS-1$ //$NON-NLS-2$
		List<StageJsonBean> stages = r.getProcessedData(StageJsonBean.class);
		assertEquals(2, stages.size());
		assertEquals("DEV", stages.get(0).getEnvName()); //$NON-NLS-1$
		assertEquals("Y", stages.get(0).getEntryStg()); //$NON-NLS-1$
		assertEquals("2", stages.get(1).getStgNum()); //$NON-NLS-1$
		// With no reports member, scrapeReport gives null.
		assertNull(r.scrapeReport());
		ProcessedActionResponse err = new ProcessedActionResponse("{\"returnCode\":\"0008\",\"messages\":[\"signed out to USER2\"]}"); //$NON-NLS-1$
		assertTrue(err.isError());
		// An error body without data gives an empty list, not null.
		assertTrue(err.getProcessedData(StageJsonBean.class).isEmpty());
	}

	@Test
	public void scrapeReport() {
		// The level comes after "VVLL" on the ELEMENT line, and each SYNC line ends in Y or N.
		ProcessedActionResponse r = new ProcessedActionResponse("{\"returnCode\":\"0000\",\"reports\":{\"C1MSGS1\":" //$NON-NLS-1$
				+ "\"ELEMENT PAYROLL VVLL 0102\\nSYNC IN PLACE: Y\\nSYNC FEATURE: N\\n\"}}"); //$NON-NLS-1$
		ProcessedActionResponse.Report report = r.scrapeReport();
		assertEquals("0102", report.getVvll()); //$NON-NLS-1$
		assertTrue(report.isSynchronize());
		assertFalse(report.isSyncFeatureEnabled());
		report = new ProcessedActionResponse("{\"returnCode\":\"0000\",\"reports\":{\"C1MSGS1\":" //$NON-NLS-1$
				+ "\"ELEMENT NEW VVLL 0100\\nSYNC IN PLACE: N\\nSYNC FEATURE: Y\\n\"}}").scrapeReport(); //$NON-NLS-1$
		assertEquals("0100", report.getVvll()); //$NON-NLS-1$
		assertFalse(report.isSynchronize());
		assertTrue(report.isSyncFeatureEnabled());
	}

	@Test
	public void missingOrUnreadableBody() {
		for (String body : new String[] {null, " ", "<html>Service Unavailable</html>"}) { //$NON-NLS-1$ //$NON-NLS-2$
			ProcessedActionResponse r = new ProcessedActionResponse(body);
			// Each of the three bodies yields return code 0012, exactly one message and an empty
			// data list.
			assertEquals("0012", r.getReturnCode()); //$NON-NLS-1$
			assertTrue(r.isError());
			assertEquals(1, r.getMessages().size());
			assertTrue(r.getProcessedData(StageJsonBean.class).isEmpty());
		}
	}
}

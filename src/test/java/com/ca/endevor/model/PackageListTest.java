/*
 * Writes SCL for package PKG1 through PackageList.writeToPackage and reads the local file back to
 * check create, append, overwrite and delete.
 */
package com.ca.endevor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** The local SCL file a "to package" action writes for each element. */
public class PackageListTest {

	private final Connection conn = new Connection();
	private final PackageList list;

	public PackageListTest() {
		// nanoTime makes the connection name differ from run to run.
		conn.setConnectionName("t1-" + java.lang.System.nanoTime()); //$NON-NLS-1$
		list = conn.getPackageList();
	}

	@After
	public void tearDown() throws Exception {
		// Cleanup runs even if the test fails midway, removing the SCL file and then the package
		// folder.
		list.deleteLocalSCL("PKG1"); //$NON-NLS-1$
		conn.getPackagePath().delete(true, null);
	}

	private String scl() throws Exception {
		return new String(Files.readAllBytes(new File(list.getSCLFile("PKG1").getLocation().toString()).toPath()), //$NON-NLS-1$
				StandardCharsets.UTF_8);
	}

	@Test
	public void firstWritesThenNextAppend() throws Exception {
		// false starts the file afresh and true appends with no separator, so " ONE ." then " TWO
		// ." gives " ONE . TWO .", and a later false write leaves only " NEW .".
		list.writeToPackage("PKG1", () -> " ONE .", false); //$NON-NLS-1$ //$NON-NLS-2$
		list.writeToPackage("PKG1", () -> " TWO .", true); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(list.hasLocalSCL("PKG1")); //$NON-NLS-1$
		assertEquals(" ONE . TWO .", scl()); //$NON-NLS-1$
		list.writeToPackage("PKG1", () -> " NEW .", false); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(" NEW .", scl()); //$NON-NLS-1$
		list.deleteLocalSCL("PKG1"); //$NON-NLS-1$
		assertFalse(list.hasLocalSCL("PKG1")); //$NON-NLS-1$
	}
}

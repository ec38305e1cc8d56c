/*
 * Checks that a PackageFilter set on a Connection survives saving the connection to an XML memento
 * and loading it into a new Connection. roundTrip serialises the memento to a string and parses it
 * back, so the values go through the XML text. One test sets every field away from its default,
 * and the other uses the default constructor to check that defaults return and isFilterSet stays
 * false.
 */
package com.ca.endevor.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.endevor.model.PackageFilter.EnterprisePackage;
import com.ca.endevor.model.PackageFilter.PackagePromotion;
import com.ca.endevor.model.PackageFilter.PackageType;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

/** The package filter kept with its connection in an XML memento. */
public class PackageFilterTest {

	// saves the connection with the filter to XML text and loads it into a new connection
	private static PackageFilter roundTrip(PackageFilter filter) throws Exception {
		Connection conn = new Connection();
		conn.setConnectionName("c"); //$NON-NLS-1$
		conn.setPackageFilter(filter);
		XMLMemento root = XMLMemento.createWriteRoot("Connections"); //$NON-NLS-1$
		conn.saveToMemento(root);
		StringWriter xml = new StringWriter();
		root.save(xml);
		Connection loaded = new Connection();
		// getChild returns the first Connection child under the parsed root, which is the one
		// saveToMemento wrote.
		loaded.loadFromMemento(XMLMemento.createReadRoot(new StringReader(xml.toString())).getChild("Connection")); //$NON-NLS-1$
		return loaded.getPackageFilter();
	}

	@Test
	public void setFilterIsKept() throws Exception {
		PackageFilter f = roundTrip(new PackageFilter(true, "PKG*", //$NON-NLS-1$
				new PackageFilter.Status(false, true, true, false, false, false, true, false),
				PackageType.E, PackagePromotion.P, EnterprisePackage.X));
		assertTrue(f.isDoNotLoad());
		assertEquals("PKG*", f.getPackageName()); //$NON-NLS-1$
		// Status flags map to status names in argument order: the second, third and seventh flags
		// here give INAPPROVAL, APPROVED and DENIED.
		assertArrayEquals(new String[] {"INAPPROVAL", "APPROVED", "DENIED"}, f.getPackageStatus().getStatusList()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(PackageType.E, f.getPackageType());
		assertEquals(PackagePromotion.P, f.getPackagePromotion());
		assertEquals(EnterprisePackage.X, f.getEnterprisePackage());
		assertTrue(f.isFilterSet());
	}

	@Test
	public void noFilterStaysUnset() throws Exception {
		PackageFilter f = roundTrip(new PackageFilter());
		assertFalse(f.isDoNotLoad());
		assertEquals("*", f.getPackageName()); //$NON-NLS-1$
		// With no status flag set, the list is null rather than an empty array.
		assertNull(f.getPackageStatus().getStatusList());
		assertEquals(PackageType.A, f.getPackageType());
		assertEquals(EnterprisePackage.A, f.getEnterprisePackage());
		assertFalse(f.isFilterSet());
	}
}

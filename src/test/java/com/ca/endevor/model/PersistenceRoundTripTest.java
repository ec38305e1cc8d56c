/*
 * Saves a connection and a project through RepositoryController and ProjectController, then drops
 * both singletons so that new instances load them back from connections.xml and projects.xml in
 * the state folder. swap replaces the private static instance field by reflection and returns the
 * old value, which lets the test force a reload and later put the original instances back. The
 * state files are read first and, in finally, restored or deleted. The loaded connection comes
 * back without its password, and the loaded project must refer to the very Connection object the
 * reloaded RepositoryController holds.
 */
package com.ca.endevor.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/** Connections and projects saved by RepositoryController / ProjectController and loaded by fresh instances. */
public class PersistenceRoundTripTest {

	/**
	 * Needs a static field named instance; the test relies on getInstance building a new
	 * controller when that field is null.
	 */
	private static Object swap(Class<?> type, Object value) throws Exception {
		Field f = type.getDeclaredField("instance"); //$NON-NLS-1$
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	@Test
	public void connectionAndProjectSurviveSaveAndLoad() throws Exception {
		File[] files = { new File(RepositoryController.getStateFolder(), "connections.xml"), //$NON-NLS-1$
				new File(RepositoryController.getStateFolder(), "projects.xml") }; //$NON-NLS-1$
		byte[][] saved = new byte[2][];
		for (int i = 0; i < 2; i++) {
			// null marks a file that did not exist, so finally deletes it instead of rewriting it.
			saved[i] = files[i].isFile() ? Files.readAllBytes(files[i].toPath()) : null;
		}
		// The current instances are kept so finally can put them back unchanged.
		Object repo = swap(RepositoryController.class, null);
		Object projects = swap(ProjectController.class, null);
		try {
			Connection conn = new Connection();
			conn.setConnectionName("roundtrip"); //$NON-NLS-1$
			conn.setUrl("http://127.0.0.1:1/EndevorService/api/v2"); //$NON-NLS-1$
			conn.setDatasource("CONFIG1"); //$NON-NLS-1$
			conn.setUserName("USER1"); //$NON-NLS-1$
			conn.setPassword("secret"); //$NON-NLS-1$
			conn.setPackageFilter(new PackageFilter(false, "PKG*", new PackageFilter.Status(false, true, true, false, false, //$NON-NLS-1$
					false, false, false), PackageFilter.PackageType.E, PackageFilter.PackagePromotion.A,
					PackageFilter.EnterprisePackage.X));
			RepositoryController.getInstance().addConnection(conn, false);
			Project p = new Project("RTPROJ", "roundtrip", "DEV", "1", "FINANCE", "ACCTPAY", "COBOL", "PAY*", 1); //$NON-NLS-1$
			p.setCCID("CHG9"); //$NON-NLS-1$
			p.setDescription("round trip"); //$NON-NLS-1$
			p.setContextPackage("PKGFIX01"); //$NON-NLS-1$
			p.setProjctLocnFilter(true);
			ProjectController.getInstance().addProject(p);
			// Dropping the controllers again makes the next getInstance calls load from the files
			// just written, not from memory.
			swap(RepositoryController.class, null);
			swap(ProjectController.class, null);

			Connection c = RepositoryController.getInstance().getConnection("roundtrip"); //$NON-NLS-1$
			assertEquals("http://127.0.0.1:1/EndevorService/api/v2|CONFIG1|USER1", //$NON-NLS-1$
					c.getUrl() + "|" + c.getDatasource() + "|" + c.getUserName()); //$NON-NLS-1$ //$NON-NLS-2$
			// The password is not expected to come back after loading.
			assertNull(c.getPassword());
			PackageFilter f = c.getPackageFilter();
			assertEquals("PKG*", f.getPackageName()); //$NON-NLS-1$
			// The second and third status flags give INAPPROVAL and APPROVED, in that order.
			assertArrayEquals(new String[] { "INAPPROVAL", "APPROVED" }, f.getPackageStatus().getStatusList()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(PackageFilter.PackageType.E, f.getPackageType());
			assertEquals(PackageFilter.PackagePromotion.A, f.getPackagePromotion());
			assertEquals(PackageFilter.EnterprisePackage.X, f.getEnterprisePackage());
			Project q = (Project) ProjectController.getInstance().getProject("RTPROJ"); //$NON-NLS-1$
			assertEquals("roundtrip|DEV|1|FINANCE|ACCTPAY|COBOL|PAY*|1|CHG9|round trip|PKGFIX01", //$NON-NLS-1$
					String.join("|", q.getConnection(), q.getEnvironmentName(), q.getStageNum(), q.getSystemName(), //$NON-NLS-1$
							q.getSubsystemName(), q.getType(), q.getElement(), "" + q.getProjectType(), q.getCCID(), //$NON-NLS-1$
							q.getDescription(), q.getContextPackage()));
			assertTrue(q.getProjctLocnFilter());
			// An identity check: the project must be linked to the reloaded connection object, not
			// to a copy.
			assertTrue(q.getConnectionObject() == c);
		} finally {
			// The singletons are put back before the files, and the files are restored even if an
			// assertion failed.
			swap(RepositoryController.class, repo);
			swap(ProjectController.class, projects);
			for (int i = 0; i < 2; i++) {
				if (saved[i] == null) {
					Files.deleteIfExists(files[i].toPath());
				} else {
					Files.write(files[i].toPath(), saved[i]);
				}
			}
		}
	}
}

/*
 * Registers, browses, updates and deletes a servlet entry in bs_b_servlet through an admin client.
 * Entries are grouped under dotted Package names, which getsubservlet.do walks one level at a time
 * from the root id "00". The test goes from "test" to "test.sub" and down to the added "probe.do".
 * Reply codes and column values are both checked.
 */
package org.selvovel.framework.actions.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class ServletActionsTest extends WebTestBase {

	@Test
	public void servlets() throws Exception {
		Client c = admin();
		assertEquals("1", code(c.call("addservlet.do", "ServletName", "probe.do", "OperateName", "Probe",
				"Package", "test.sub", "ServletClass", "org.example.Probe", "ServletDesc", "", "LogOut", "")));
		String id = value("select ServletId from bs_b_servlet where ServletName='probe.do'");
		// An empty LogOut is stored as "0".
		assertEquals("0", value("select LogOut from bs_b_servlet where ServletId=?", id));
		// A second entry with the same ServletName is refused, even with different other fields.
		assertEquals("0", code(c.call("addservlet.do", "ServletName", "probe.do", "OperateName", "P",
				"Package", "test", "ServletClass", "X", "ServletDesc", "", "LogOut", "")));
		// An empty OperateName is refused.
		assertEquals("0", code(c.call("addservlet.do", "ServletName", "other.do", "OperateName", "",
				"Package", "test", "ServletClass", "X", "ServletDesc", "", "LogOut", "")));

		// Listing the root shows the first segment "test" of the package "test.sub", and listing
		// "test" shows "test.sub".
		assertTrue(tags(c.call("getsubservlet.do", "Package", "00"), "key").contains("test"));
		assertTrue(tags(c.call("getsubservlet.do", "Package", "test"), "key").contains("test.sub"));
		assertTrue(tags(c.call("getsubservlet.do", "Package", "test.sub"), "name").contains("probe.do"));
		assertTrue(tags(c.call("getservletinfo.do", "ServletId", id), "field").contains("org.example.Probe"));
		assertEquals("0", code(c.call("getservletinfo.do", "ServletId", "")));

		// Renaming the entry to "login.do" is refused, while renaming it to the new name
		// "probe2.do" below succeeds and stores LogOut "2".
		assertEquals("0", code(c.call("updateservlet.do", "ServletId", id, "ServletName", "login.do",
				"OperateName", "P", "Package", "test", "ServletClass", "X", "ServletDesc", "", "LogOut", "2")));
		assertEquals("1", code(c.call("updateservlet.do", "ServletId", id, "ServletName", "probe2.do",
				"OperateName", "P", "Package", "test", "ServletClass", "X", "ServletDesc", "", "LogOut", "2")));
		assertEquals("probe2.do", value("select ServletName from bs_b_servlet where ServletId=?", id));
		assertEquals("2", value("select LogOut from bs_b_servlet where ServletId=?", id));

		assertEquals("1", code(c.call("deleteservlet.do", "ServletId", id)));
		assertEquals(0, count("select count(*) from bs_b_servlet where ServletId=?", id));
		// An empty id is refused with "0".
		assertEquals("0", code(c.call("deleteservlet.do", "ServletId", "")));
	}
}

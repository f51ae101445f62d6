/*
 * Checks the CDO data class without Android: XML round trips for every field type, reads of
 * missing, empty and converted fields, the failure envelope shape, and rejection of bad XML.
 */
package com.soldenix.cdolib.data.cdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** CDO runs on a plain JVM: the backend stand-in uses it too. */
public class CDOTest {

    @Test
    public void xmlRoundTripKeepsEveryFieldType() {
        CDO item = new CDO();
        // Ampersand, angle brackets and quotes must be escaped by toXML and restored by fromXML.
        item.setStringValue("strName", "A&B <\"x\">");
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserService");
        // A null string is not kept, so after the round trip the field does not exist.
        cdo.setStringValue("strNull", null);
        cdo.setIntegerValue("nCode", -60001);
        cdo.setLongValue("lId", 12345678901L);
        cdo.setCDOValue("cdoUser", item);
        cdo.setCDOArrayValue("cdosList", new CDO[]{item, new CDO()});

        // fromXML accepts a leading XML declaration. Comparing both toXML outputs shows nothing
        // else changed.
        CDO back = CDO.fromXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + cdo.toXML());
        assertEquals("UserService", back.getStringValue("strServiceName"));
        assertFalse(back.exists("strNull"));
        assertEquals(-60001, back.getIntegerValue("nCode"));
        assertEquals(12345678901L, back.getLongValue("lId"));
        // A long field can also be read as its decimal string.
        assertEquals("12345678901", back.getStringValue("lId"));
        assertEquals("A&B <\"x\">", back.getCDOValue("cdoUser").getStringValue("strName"));
        assertEquals(2, back.getCDOArrayValue("cdosList").length);
        assertEquals(cdo.toXML(), back.toXML());
    }

    @Test
    public void missingAndEmptyFields() {
        // An empty string counts as empty, as a missing field does. NF 7 reads as long 7, and the
        // double reads back as its text 1.0E10.
        CDO cdo = CDO.fromXML("<CDO><STRF N=\"s\" V=\"\"/><NF N=\"n\" V=\"7\"/><DBLF N=\"d\" V=\"1.0E10\"/></CDO>");
        assertTrue(cdo.isEmpty("s"));
        assertTrue(cdo.isEmpty("missing"));
        assertFalse(cdo.isEmpty("n"));
        assertNull(cdo.getStringValue("missing"));
        assertNull(cdo.getCDOValue("missing"));
        assertNull(cdo.getCDOArrayValue("missing"));
        assertEquals(7L, cdo.getLongValue("n"));
        assertEquals("1.0E10", cdo.getStringValue("d"));
        // Reading a missing field as an int throws rather than returning a default.
        try {
            cdo.getIntegerValue("missing");
            fail();
        } catch (RuntimeException expected) {
        }
        // Setting a string on a name that held a number replaces it.
        cdo.setStringValue("n", "text");
        assertEquals("text", cdo.getStringValue("n"));
        // Changing the copy's s leaves the original's s empty.
        CDO copy = cdo.clone();
        copy.setStringValue("s", "changed");
        assertTrue(cdo.isEmpty("s"));
    }

    @Test
    public void failureEnvelopeParses() {
        String error = "网络出现异常，请重新检查网络并重试 !(10013)";
        CDO cdo = CDO.fromXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
        assertEquals(-90000, cdo.getCDOValue("cdoReturn").getIntegerValue("nCode"));
        assertEquals(error, cdo.getCDOValue("cdoReturn").getStringValue("strText"));
        assertEquals("<CDO></CDO>", cdo.getCDOValue("cdoResponse").toXML());
    }

    @Test
    public void badXmlThrowsRuntimeException() {
        // Empty text, non-XML, a field tag XF and a number field holding x must each throw a
        // RuntimeException.
        for (String xml : new String[]{"", "not xml", "<CDO><XF N=\"x\" V=\"1\"/></CDO>", "<CDO><NF N=\"n\" V=\"x\"/></CDO>"}) {
            try {
                CDO.fromXML(xml);
                fail(xml);
            } catch (RuntimeException expected) {
            }
        }
    }
}

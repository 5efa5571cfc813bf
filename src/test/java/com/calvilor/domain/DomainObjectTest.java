/*
 * Feeds literal server replies to DomainObject.parseXML and checks that each root tag yields its
 * type: user, error, orgCustomize with its whitelist apps, and deptList with its departments. Each
 * result's is... flag is checked before its fields are read. Malformed XML or an unknown root
 * gives null rather than an exception.
 */
package com.calvilor.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainObjectTest {

    @Test
    public void parsesEachKindOfReply() {
        User user = (User) DomainObject.parseXML(
                "<user><userkey>u1</userkey><adminOrgKey>org1</adminOrgKey></user>");
        assertTrue(user.isUser());
        assertEquals("u1", user.key);
        assertEquals("org1", user.adminOrgKey);

        ErrorMessage error = (ErrorMessage) DomainObject.parseXML("<error><message>Denied</message></error>");
        assertTrue(error.isErrorMessage());
        assertEquals("Denied", error.message);

        OrganizationCustomization org = (OrganizationCustomization) DomainObject.parseXML(
                "<orgCustomize><domainobjectlist>"
                + "<whitelistapp><package>com.a</package><appName>A</appName><appOrder>3</appOrder><inter>1</inter></whitelistapp>"
                + "<whitelistapp><package>com.b</package><appName>B</appName><appOrder>x</appOrder><inter>true</inter></whitelistapp>"
                + "</domainobjectlist></orgCustomize>");
        assertTrue(org.isOrganizationCustomization());
        // Apps come back in the order of the whitelistapp elements.
        WhiteListApplication a = org.whiteListApps.get(0);
        WhiteListApplication b = org.whiteListApps.get(1);
        assertEquals("com.a", a.getPackageName());
        assertEquals("A", a.getName());
        assertEquals(3, a.appOrder);
        // A parsed whitelist app also comes back ticked, besides allowing interaction for an inter
        // of 1.
        assertTrue(a.isInteractionAllowed && a.isSelected());
        // Only "1" allows interaction; an unreadable order stays the default.
        assertFalse(b.isInteractionAllowed);
        assertEquals(0, b.appOrder);

        // The first department has a second key after its name; d1 staying shows that the later
        // key does not replace the first.
        DepartmentList depts = (DepartmentList) DomainObject.parseXML(
                "<deptList><department><key>d1</key><name>Sales</name><key>x</key></department>"
                + "<department><key>d2</key><name>Support</name></department></deptList>");
        assertTrue(depts.isDepartmentList());
        assertEquals("d1", depts.get(0).key);
        assertEquals("d2", depts.get(1).key);
        assertArrayEquals(new String[] {"Sales", "Support"}, depts.toStringArray());
    }

    @Test
    public void unreadableOrUnknownXmlGivesNull() {
        // The closing tag does not match its opening one, so the text is not well-formed.
        assertNull(DomainObject.parseXML("<user><userkey>u1</adminOrgKey></user>"));
        // Well-formed, but no known root.
        assertNull(DomainObject.parseXML("<other></other>"));
    }
}

/*
 * Turns a server reply string into one model object. parseXML feeds it to an Android pull parser,
 * and readXML hands that parser to the sub-parser for the first error, orgCustomization, user or
 * deptList start tag. The sub-parsers share the parser, and most of them read until the end of the
 * document, not to their own closing tag, so the first root tag takes all the rest of the input.
 * parseDepartment and parseWhiteListApp return at their end tag so that their list parsers can go
 * on.
 */
package com.calvilor.domain;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transforms the xml that comes from the server into a series of model objects
 *
 */
public class DomainObject {

    //This are all the node tags we need
    private static final String ND_ER = "error";
    private static final String ND_USR = "user";
    private static final String ND_CSTMZ = "orgCustomize";
    private static final String ND_WHTLST = "domainobjectlist";
    private static final String ND_DEPT = "department";
    private static final String ND_ALLWD = "whitelistapp";
    private static final String ND_DEPTLIST = "deptList";
    private static final String KEY = "key";
    private static final String NAME = "name";
    private static final String MESSAGE = "message";
    private static final String PACKAGE_NAME = "package";
    private static final String APP_NAME = "appName";
    private static final String USR_KEY = "userkey";
    private static final String ORG_KEY = "adminOrgKey";
    private static final String APP_ORDER = "appOrder";
    private static final String INTER = "inter";

    /**
     * Filled by parseUser from a userkey tag and by parseDepartment from a key tag; stays null
     * when no such tag is read.
     */
    public String key = null;



    /**
     * Each subclass overrides one of these to return true, so the result of parseXML can be told
     * apart by kind before a cast.
     */
    public boolean isDepartment() {
        return false;
    }

    public boolean isDepartmentList() {
        return false;
    }

    public boolean isUser() {
        return false;
    }

    public boolean isStringList() {
        return false;
    }

    public boolean isErrorMessage() {
        return false;
    }

    public boolean isOrganizationCustomization() {
        return false;
    }


    /**
     * Returns null when the XML is malformed, reading fails or readXML finds no known root tag.
     * val must not be null, since getBytes on null throws and that is not caught. Its bytes use
     * the platform default charset.
     */
    public static DomainObject parseXML(String val) {
        InputStream in = null;
        try {

            in = new ByteArrayInputStream(val.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);

            return readXML(parser);

        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Stops at the first end tag at any depth. Example: for <error><message>m</message></error> it
     * dispatches on error; for <a><b>x</b></a> it skips a and b, reaches </b> and returns null.
     */
    private static DomainObject readXML(XmlPullParser parser) throws XmlPullParserException, IOException {

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals(ND_ER)) {
                return parseErrorMessage(parser);
            } else if (name.equals(ND_CSTMZ)) {
                return parseOrganizationCustomization(parser);
            } else if (name.equals(ND_USR)) {
                return parseUser(parser);
            } else if (name.equals(ND_DEPTLIST)) {
                return parseDepartmentList(parser);
            }
        }
        return null;
    }

    /**
     * Keeps the text of userkey and adminOrgKey tags found anywhere until the end of the document;
     * a later tag with the same name overwrites the earlier value.
     */
    private static User parseUser(XmlPullParser parser) throws XmlPullParserException, IOException {

        User aUser = new User();

        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return aUser;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                // This next() consumes the event after the start tag; if that event is not text,
                // such as a nested start tag, it is passed over without being matched by name.
                if (parser.next() == XmlPullParser.TEXT) {
                    if (lastNode.equals(USR_KEY)) {
                        aUser.key = parser.getText();
                    } else if (lastNode.equals(ORG_KEY)) {
                        aUser.adminOrgKey = parser.getText();
                    }
                }
            }
        }

    }

    /**
     * Same loop as parseUser, applied to message tags; with none, message keeps its initial value
     * from ErrorMessage.
     */
    private static ErrorMessage parseErrorMessage(XmlPullParser parser) throws XmlPullParserException, IOException {

        ErrorMessage er = new ErrorMessage();
        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return er;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                if (parser.next() == XmlPullParser.TEXT) {
                    if (lastNode.equals(MESSAGE)) {
                        er.message = parser.getText();
                    }
                }

            }
        }

    }

    /**
     * Each domainobjectlist start tag gets a fresh list from parseWhiteListApps, which reads to
     * the end of the document, so the first such tag collects every whitelistapp after it, whether
     * inside it or not.
     */
    private static OrganizationCustomization parseOrganizationCustomization(XmlPullParser parser) throws XmlPullParserException, IOException {

        OrganizationCustomization orgCustomization = new OrganizationCustomization();
        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return orgCustomization;
            }
            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if (lastNode.equals(ND_WHTLST)) {
                    orgCustomization.whiteListApps = parseWhiteListApps(parser);
                }
            }
        }

    }

    /**
     * Adds one Department per department start tag, in document order; parseDepartment returns at
     * the matching end tag, so this loop goes on to the next one until the end of the document.
     */
    private static DepartmentList parseDepartmentList(XmlPullParser parser) throws XmlPullParserException, IOException {
        DepartmentList deptList = new DepartmentList();

        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return deptList;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                if (lastNode.equals(ND_DEPT)) {
                    Department dept =  parseDepartment(parser);
                    deptList.addDepartment(dept);
                }
            }
        }


    }


    /**
     * Called just after a department start tag, and returns at the first </department>. Only the
     * first key and the first name text are kept, so a later one inside the same element is
     * ignored.
     */
    private static Department parseDepartment(XmlPullParser parser) throws XmlPullParserException, IOException {

        Department dept = new Department();

        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return dept;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                if (parser.next() == XmlPullParser.TEXT) {
                    if (lastNode.equals(KEY)) {
                        if(dept.key == null)
                            dept.key = parser.getText();
                    }
                    else if (lastNode.equals(NAME)) {
                        if(dept.name == null)
                            dept.name = parser.getText();
                    }
                }
            }else if (eventType == XmlPullParser.END_TAG){
                if(lastNode.equals(ND_DEPT)){
                    return dept;
                }
            }


        }


    }

    /**
     * Gives an empty list, not null, when no whitelistapp start tag follows.
     */
    private static ArrayList<WhiteListApplication> parseWhiteListApps(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<WhiteListApplication> whiteListApps = new ArrayList<>();
        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return whiteListApps;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                if (lastNode.equals(ND_ALLWD)) {
                    WhiteListApplication app = parseWhiteListApp(parser);
                    whiteListApps.add(app);
                }
            }
        }


    }


    /**
     * Called just after a whitelistapp start tag; returns at </whitelistapp> with the app marked
     * selected, or returns without setSelected if the document ends first.
     */
    private static WhiteListApplication parseWhiteListApp(XmlPullParser parser) throws XmlPullParserException, IOException {

        WhiteListApplication app = new WhiteListApplication();
        //temporarily used for holding current node
        String lastNode;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return app;
            }

            lastNode = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {

                if (parser.next() == XmlPullParser.TEXT) {
                    if (lastNode.equals(PACKAGE_NAME)) {
                        app.setPackageName(parser.getText());
                    } else if (lastNode.equals(APP_NAME)) {
                        app.setName(parser.getText());
                    } else if (lastNode.equals(APP_ORDER)) {

                        String val = parser.getText();
                        // Empty text is skipped; text that valueOf cannot parse, such as "x" or "
                        // 3", throws and leaves appOrder as it was, while "3" sets 3.
                        if (val != null && val.length() > 0) {
                            try {
                                app.appOrder = Integer.valueOf(val);
                            } catch (Exception e) {
                            }
                        }
                    } else if (lastNode.equals(INTER)) {

                        String val = parser.getText();
                        // Only the exact text "1" allows interaction; "0", "true" or " 1" give
                        // false.
                        app.isInteractionAllowed = val.equals("1");
                    }
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (lastNode.equals(ND_ALLWD)) {
                    //We have this app in our white list!!!!
                    app.setSelected(true);
                    return app;
                }

            }
        }


    }

    /**
     * Advances to the first end tag and returns a StringList with nothing read into it.
     */
    private static StringList parseStringList(XmlPullParser parser) throws XmlPullParserException, IOException {

        StringList list = new StringList();
        //temporarily used for holding current node
        String lastNode;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            lastNode = parser.getName();

        }

        return list;
    }

}

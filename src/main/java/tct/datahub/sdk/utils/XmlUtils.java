/*
 * Helpers for stepping an XmlPullParser to start tags. beginDocument advances to the first element
 * and checks its name. nextElement advances to the next element or to the end of the document.
 * Callers check parser.getEventType after nextElement to tell which one was reached.
 */
package tct.datahub.sdk.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

    public static final void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        // Skips text, comments and end tags until a start tag or the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                   && type != XmlPullParser.END_DOCUMENT) {
                        ;
        }

        // Reaching END_DOCUMENT first means the input has no elements at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                                  ", expected " + firstElementName);
        }
    }
    
    /**
     * Unlike beginDocument this never throws on running out of elements; it simply stops at
     * END_DOCUMENT.
     */
    public static final void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                   && type != XmlPullParser.END_DOCUMENT) {
                        ;
         }
    }
}

/*
 * Attributes are written and read with no namespace and as text: numbers in decimal, booleans as
 * true or false. Each reader expects the form its matching writer stores.
 */
package tct.datahub.sdk.gpupload.utils;

import java.io.IOException;
import java.net.ProtocolException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The SDK's XmlUtils with typed attributes for datahub.xml. A null string is not written and reads
 * back as null; a number that is missing or not a number fails the read.
 */
public class XmlUtils extends tct.datahub.sdk.utils.XmlUtils {

    public static void writeStringAttribute(XmlSerializer out, String name, String value)
            throws IOException {
        if (value != null) {
            out.attribute(null, name, value);
        }
    }

    public static void writeIntAttribute(XmlSerializer out, String name, int value)
            throws IOException {
        out.attribute(null, name, Integer.toString(value));
    }

    public static void writeLongAttribute(XmlSerializer out, String name, long value)
            throws IOException {
        out.attribute(null, name, Long.toString(value));
    }

    public static void writeBooleanAttribute(XmlSerializer out, String name, boolean value)
            throws IOException {
        out.attribute(null, name, Boolean.toString(value));
    }

    public static String readStringAttribute(XmlPullParser in, String name) {
        return in.getAttributeValue(null, name);
    }

    public static int readIntAttribute(XmlPullParser in, String name) throws IOException {
        // The value is read as a long and then narrowed, so a value outside int range such as
        // 4294967297 comes back as 1 instead of failing.
        return (int) readLongAttribute(in, name);
    }

    public static long readLongAttribute(XmlPullParser in, String name) throws IOException {
        String value = in.getAttributeValue(null, name);
        try {
            // A missing attribute gives null, and parseLong(null) throws NumberFormatException, so
            // it fails with the same ProtocolException as text like 12a.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // ProtocolException is an IOException, so callers handle a bad number together with
            // the read's I/O errors.
            throw new ProtocolException("problem parsing " + name + "=" + value + " as a number");
        }
    }

    public static boolean readBooleanAttribute(XmlPullParser in, String name) {
        // Unlike the numbers, a missing or unrecognised value reads as false; only "true", in any
        // letter case, gives true.
        return Boolean.parseBoolean(in.getAttributeValue(null, name));
    }
}

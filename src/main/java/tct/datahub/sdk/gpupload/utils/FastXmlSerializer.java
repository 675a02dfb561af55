/*
 * Wraps a serializer from Xml.newSerializer and forwards each XmlSerializer call to it unchanged,
 * so output, features and errors are those of the platform serializer. The chaining methods return
 * this wrapper rather than the inner serializer's result, so a chain of startTag, attribute, text
 * and endTag stays on the wrapper. Callers follow the usual XmlSerializer order: setOutput first,
 * then startDocument, the tags and text, endDocument, and flush.
 */
package tct.datahub.sdk.gpupload.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * The XmlSerializer that datahub.xml is written with: the platform's serializer.
 */
public class FastXmlSerializer implements XmlSerializer {

    /**
     * Each wrapper has its own inner serializer, which keeps the state of the document being
     * written (open tags, depth, prefixes).
     */
    private final XmlSerializer mOut = Xml.newSerializer();

    @Override
    public void setFeature(String name, boolean state) {
        mOut.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return mOut.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        mOut.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return mOut.getProperty(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        // The stream is written in the given encoding; calling startDocument before setOutput
        // fails in the inner serializer.
        mOut.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException {
        mOut.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        mOut.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException {
        mOut.endDocument();
    }

    @Override
    public void setPrefix(String prefix, String namespace) throws IOException {
        mOut.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return mOut.getPrefix(namespace, generatePrefix);
    }

    @Override
    public int getDepth() {
        // The depth counts open start tags, for example 2 after startTag("a") and startTag("b")
        // with no endTag.
        return mOut.getDepth();
    }

    @Override
    public String getNamespace() {
        return mOut.getNamespace();
    }

    @Override
    public String getName() {
        return mOut.getName();
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        mOut.startTag(namespace, name);
        // Returning this instead of the inner serializer's return value keeps chained calls going
        // through the wrapper.
        return this;
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        mOut.attribute(namespace, name, value);
        return this;
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        mOut.endTag(namespace, name);
        return this;
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        mOut.text(text);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        mOut.text(buf, start, len);
        // Writes len chars of buf from start, escaped the same way as text(String).
        return this;
    }

    @Override
    public void cdsect(String text) throws IOException {
        mOut.cdsect(text);
    }

    @Override
    public void entityRef(String text) throws IOException {
        mOut.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        mOut.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException {
        mOut.comment(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        mOut.ignorableWhitespace(text);
    }

    @Override
    public void docdecl(String text) throws IOException {
        mOut.docdecl(text);
    }

    @Override
    public void flush() throws IOException {
        // Pushes buffered output to the stream or writer given to setOutput.
        mOut.flush();
    }
}

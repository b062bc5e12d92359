package com.ralnoro.entities.persist;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A DOM document that can be emptied, loaded from a stream or a reader, and written to a writer.
 */
public class DOMDoc extends DocumentImpl {

    /**
     * A reference to one of the five predefined XML entities or a character reference.
     */
    private static final Pattern REFERENCE = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);");

    /**
     * Empties the document.
     *
     * @param standalone whether the XML declaration written says standalone="yes"
     */
    public void newDocument(boolean standalone) {
        removeChildren();
        setXmlStandalone(standalone);
    }

    /**
     * Replaces the content of this document by the XML read from the stream.
     *
     * @param validating whether the XML is validated against its DTD
     * @throws DOMDOCException if the XML cannot be read
     */
    public void loadDocument(InputStream in, boolean validating) {
        load(new InputSource(in), validating);
    }

    /**
     * Replaces the content of this document by the XML read from the reader.
     *
     * @param validating whether the XML is validated against its DTD
     * @throws DOMDOCException if the XML cannot be read
     */
    public void loadDocument(Reader in, boolean validating) {
        load(new InputSource(in), validating);
    }

    protected void load(InputSource source, boolean validating) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXParseException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            doc = builder.parse(source);
        } catch (Exception e) {
            DOMDOCException ex = new DOMDOCException(RB.getStringResource("malformedXML.ex.txt"));
            ex.initCause(e);
            throw ex;
        }
        removeChildren();
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
                appendChild(importNode(n, true));
            }
        }
    }

    private void removeChildren() {
        while (getFirstChild() != null) {
            removeChild(getFirstChild());
        }
    }

    /**
     * Writes the document with no indentation and flushes the writer. Values that already hold
     * references to the predefined entities are written as they are, so a value escaped by its
     * writer is escaped once.
     *
     * @param xmlDeclaration whether the XML declaration is written first
     */
    public void writeDocument(Writer out, boolean xmlDeclaration) {
        writeDocument(out, xmlDeclaration, true);
    }

    /**
     * Writes the document with no indentation and flushes the writer.
     *
     * @param xmlDeclaration whether the XML declaration is written first
     * @param escapeXMLPredefinedEntities true to escape the values, keeping the references to the
     *        predefined entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;) and character
     *        references they may already hold; false to write every text and attribute value as it
     *        is, already escaped by its writer
     * @throws DOMDOCException if the writer fails
     */
    public void writeDocument(Writer out, boolean xmlDeclaration, boolean escapeXMLPredefinedEntities) {
        try {
            if (xmlDeclaration) {
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"" + (getXmlStandalone() ? " standalone=\"yes\"" : "") + "?>");
            }
            for (Node n = getFirstChild(); n != null; n = n.getNextSibling()) {
                writeNode(out, n, escapeXMLPredefinedEntities);
            }
            out.flush();
        } catch (IOException e) {
            DOMDOCException ex = new DOMDOCException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    protected void writeNode(Writer out, Node node, boolean escapeValues) throws IOException {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                out.write("<" + node.getNodeName());
                NamedNodeMap attributes = node.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attr = attributes.item(i);
                    out.write(" " + attr.getNodeName() + "=\"" + escape(attr.getNodeValue(), true, escapeValues) + "\"");
                }
                if (!node.hasChildNodes()) {
                    out.write("/>");
                    break;
                }
                out.write(">");
                for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                    writeNode(out, n, escapeValues);
                }
                out.write("</" + node.getNodeName() + ">");
                break;
            case Node.TEXT_NODE:
                out.write(escape(node.getNodeValue(), false, escapeValues));
                break;
            case Node.CDATA_SECTION_NODE:
                out.write("<![CDATA[" + node.getNodeValue() + "]]>");
                break;
            case Node.COMMENT_NODE:
                out.write("<!--" + node.getNodeValue() + "-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                out.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                out.write("&" + node.getNodeName() + ";");
                break;
            default:
                break;
        }
    }

    /**
     * Escapes the characters that XML does not allow as they are. In attributes, quotes, tabs and
     * line ends are escaped too, so they read back unchanged. References already in the value are
     * kept. When escapeValues is false the value is returned as it is.
     */
    protected static String escape(String value, boolean attribute, boolean escapeValues) {
        if (value == null) {
            return "";
        }
        if (!escapeValues) {
            return value;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&') {
                sb.append(REFERENCE.matcher(value).region(i, value.length()).lookingAt() ? "&" : "&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"' && attribute) {
                sb.append("&quot;");
            } else if (c == '\r' || (attribute && (c == '\n' || c == '\t'))) {
                sb.append("&#" + (int) c + ";");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

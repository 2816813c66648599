/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library
 * (not served on Maven Central). Written from the app's callers: it writes the SOAP 1.1 request for
 * a SoapObject and reads the text of the response's return element.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private Object bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The text of the response method's first child (ksoap2's return value), or null if there is none.
     */
    public Object getResponse() {
        return response;
    }

    /**
     * The request envelope as XML text.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            sb.append("<n0:").append(so.getName()).append(" xmlns:n0=\"").append(escape(so.getNamespace()))
                    .append("\">");
            for (int i = 0; i < so.getPropertyCount(); i++) {
                Object v = so.getProperty(i);
                sb.append('<').append(so.getPropertyName(i)).append('>');
                // Each property is written only as its toString() text, so a nested SoapObject
                // ends up as flat text, while ksoap2 writes it as child elements.
                sb.append(v == null ? "" : escape(v.toString()));
                sb.append("</").append(so.getPropertyName(i)).append('>');
            }
            sb.append("</n0:").append(so.getName()).append('>');
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /**
     * Reads a response envelope. A SOAP Fault throws an IOException with the fault string.
     */
    public void parse(String xml) throws IOException {
        response = null;
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IOException("Bad SOAP response: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP response without Body");
        }
        Element method = firstChild(body, null);
        if (method == null) {
            return;
        }
        if ("Fault".equals(localName(method))) {
            Element fs = firstChild(method, "faultstring");
            throw new IOException("SOAP Fault: " + (fs == null ? "" : fs.getTextContent()));
        }
        Element ret = firstChild(method, null);
        if (ret != null) {
            // The return element always becomes a SoapPrimitive holding its whole text, even when
            // it has child elements, in which case ksoap2 would give a SoapObject.
            response = new SoapPrimitive(ret.getNamespaceURI(), localName(ret), ret.getTextContent());
        }
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}

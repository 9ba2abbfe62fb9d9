// Stand-in for ksoap2's SoapEnvelope: writes and reads the SOAP 1.1 frame (Header, Body, Fault) with kxml2.
package org.ksoap2;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER10 = 100;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Elements written into the Header, in order. */
    public Element[] headerOut;
    /** What goes into the Body; subclasses write it. */
    public Object bodyOut;
    /** The answer's first Body element as read by the subclass, or a SoapFault. */
    public Object bodyIn;

    protected SoapEnvelope(int version) {
        // Any version other than VER10 throws here, unlike ksoap2, which also accepts VER11 and
        // VER12.
        if (version != VER10) {
            throw new IllegalArgumentException("only SOAP 1.1 (VER10) is supported: " + version);
        }
    }

    public void write(XmlSerializer out) throws IOException {
        out.setPrefix("i", XSI);
        out.setPrefix("d", XSD);
        out.setPrefix("v", ENV);
        out.startTag(ENV, "Envelope");
        out.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element e : headerOut) {
                e.write(out);
            }
        }
        out.endTag(ENV, "Header");
        out.startTag(ENV, "Body");
        writeBody(out);
        out.endTag(ENV, "Body");
        out.endTag(ENV, "Envelope");
    }

    /** Reads a whole answer; bodyIn becomes the Body's first element (readBody) or a SoapFault. */
    public void parse(XmlPullParser in) throws IOException, XmlPullParserException {
        Document doc = new Document();
        doc.parse(in);
        List<Element> roots = childElements(doc);
        Element envelope = roots.isEmpty() ? null : roots.get(0);
        if (envelope == null || !isEnv(envelope, "Envelope")) {
            throw new XmlPullParserException("the answer is not a SOAP 1.1 envelope");
        }
        Element body = null;
        for (Element e : childElements(envelope)) {
            if (isEnv(e, "Body")) {
                body = e;
            }
        }
        if (body == null) {
            throw new XmlPullParserException("SOAP Body missing");
        }
        List<Element> parts = childElements(body);
        if (parts.isEmpty()) {
            bodyIn = null;
        } else {
            Element first = parts.get(0);
            bodyIn = isEnv(first, "Fault") ? readFault(first) : readBody(first);
        }
    }

    protected abstract void writeBody(XmlSerializer out) throws IOException;

    protected abstract Object readBody(Element element);

    /**
     * Only faultcode and faultstring are read here, unlike ksoap2's SoapFault, which also keeps
     * faultactor and detail.
     */
    private static SoapFault readFault(Element fault) {
        String code = null;
        String text = null;
        for (Element e : childElements(fault)) {
            if ("faultcode".equals(e.getName())) {
                code = textOf(e);
            } else if ("faultstring".equals(e.getName())) {
                text = textOf(e);
            }
        }
        return new SoapFault(code, text);
    }

    private static boolean isEnv(Element e, String name) {
        return ENV.equals(e.getNamespace()) && name.equals(e.getName());
    }

    protected static List<Element> childElements(Node parent) {
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                list.add(parent.getElement(i));
            }
        }
        return list;
    }

    /** The element's own text, all text pieces joined (whitespace included). */
    protected static String textOf(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) {
                sb.append(e.getText(i));
            }
        }
        return sb.toString();
    }
}

// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as the request body and maps the answer to SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true (.NET style): the parameters are in the method's namespace; false: in no namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The result inside the answer's body element: null when there is no answer or it holds
     * nothing, the single child when there is one, a Vector of them when there are more.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn == null) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        return new Vector<Object>(body.values);
    }

    @Override
    protected void writeBody(XmlSerializer out) throws IOException {
        SoapObject method = (SoapObject) bodyOut;
        if (dotNet) {
            out.setPrefix("", method.namespace);
        }
        out.startTag(method.namespace, method.name);
        writeProperties(out, method, dotNet ? method.namespace : "");
        out.endTag(method.namespace, method.name);
    }

    private void writeProperties(XmlSerializer out, SoapObject object, String ns) throws IOException {
        for (int i = 0; i < object.names.size(); i++) {
            String name = object.names.get(i);
            Object value = object.values.get(i);
            out.startTag(ns, name);
            if (value == null) {
                out.attribute(XSI, "null", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(out, (SoapObject) value, ns);
            } else {
                out.text(value.toString());
            }
            out.endTag(ns, name);
        }
    }

    /** The body's first element: always an object, its child elements being the properties. */
    @Override
    protected Object readBody(Element element) {
        SoapObject object = new SoapObject(element.getNamespace(), element.getName());
        for (Element child : childElements(element)) {
            object.addProperty(child.getName(), readValue(child));
        }
        return object;
    }

    /**
     * Child elements → SoapObject (text between them ignored); text only → SoapPrimitive;
     * nothing inside → null when marked nil/null, else an empty SoapObject (anyType{}).
     */
    private Object readValue(Element element) {
        List<Element> children = childElements(element);
        if (!children.isEmpty()) {
            return readBody(element);
        }
        String text = textOf(element);
        if (text.length() > 0) {
            return new SoapPrimitive(text);
        }
        if ("true".equals(element.getAttributeValue(XSI, "nil"))
                || "true".equals(element.getAttributeValue(XSI, "null"))) {
            return null;
        }
        return new SoapObject(element.getNamespace(), element.getName());
    }
}

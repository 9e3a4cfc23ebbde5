// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (no registry serves
// ksoap2): writes a SoapObject request into the envelope's body and reads the reply's body into
// SoapObjects and texts.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Envelope whose request is a SoapObject: the method element, then one child element per
 * property (a KvmSerializable value gives one grandchild per item).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Leaves out the xsi:type of simple values. */
    public boolean implicitTypes;

    private SoapObject bodyOut;

    /** Only SOAP 1.1 (VER11), the version the app asks for, is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /**
     * The content of the reply's body element: null when it is empty, its one child (a
     * SoapObject, or the text of a simple one), or a Vector of its children when there are more.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.properties.isEmpty()) {
            return null;
        }
        if (body.properties.size() == 1) {
            return body.properties.get(0).value;
        }
        Vector<Object> values = new Vector<>();
        for (PropertyInfo property : body.properties) {
            values.add(property.value);
        }
        return values;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (PropertyInfo property : bodyOut.properties) {
            // Without dotNet the parameters are in no namespace rather than in the method's.
            writeElement(xml, property.name, dotNet ? null : "", property.value);
        }
        xml.append("</").append(tag).append('>');
    }

    private void writeElement(StringBuilder xml, String name, String namespace, Object value) {
        xml.append('<').append(name);
        if (namespace != null) {
            xml.append(" xmlns=\"").append(escape(namespace)).append('"');
        }
        if (value == null) {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        if (value instanceof KvmSerializable) {
            xml.append('>');
            KvmSerializable items = (KvmSerializable) value;
            for (int i = 0; i < items.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                items.getPropertyInfo(i, null, info);
                writeElement(xml, info.name, info.namespace, items.getProperty(i));
            }
        } else {
            if (!implicitTypes) {
                xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
            }
            xml.append('>').append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        return "string";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The body's first element is always read as a SoapObject, even when it holds only text. */
    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        readChildren(parser, body);
        return body;
    }

    /** A SoapObject when the element holds elements, else its text, or null when it is xsi:nil. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        String text = readChildren(parser, element);
        if (!element.properties.isEmpty()) {
            return element;
        }
        return nil ? null : text;
    }

    /** Reads up to the element's end tag, adding child elements to element; returns its text. */
    private String readChildren(XmlPullParser parser, SoapObject element) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("The reply ends inside " + element.name);
            }
        }
        return text.toString();
    }
}

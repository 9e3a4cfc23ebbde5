// Stands in for ksoap2's org.ksoap2.SoapEnvelope (no registry serves ksoap2): the SOAP 1.1
// envelope frame around a request body, and the reading of the reply's body.
package org.ksoap2;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP envelope. Subclasses write the body of the request and read the body of the reply.
 */
public abstract class SoapEnvelope {
    /** SOAP 1.1, the version the app speaks. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The first element of the reply's Body, once a reply is read. */
    public Object bodyIn;

    /** Writes the request's parameters in the namespace of its method, as .NET services read them. */
    public boolean dotNet;

    protected abstract void writeBody(StringBuilder xml);

    /** Reads the element the parser stands on, up to and including its end tag. */
    protected abstract Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** The whole request document in UTF-8. */
    public byte[] write() {
        StringBuilder xml = new StringBuilder();
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a reply into bodyIn. An empty Body leaves bodyIn null; a Fault is thrown with its
     * content as the message.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
                    Object body = readBody(parser);
                    if (fault) {
                        throw new IOException("SOAP fault: " + body);
                    }
                    bodyIn = body;
                }
                return;
            }
        }
        throw new XmlPullParserException("The reply holds no SOAP Body");
    }
}

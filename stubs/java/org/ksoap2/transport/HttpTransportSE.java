// Stands in for ksoap2's org.ksoap2.transport.HttpTransportSE (no registry serves ksoap2): posts a
// SOAP envelope over HTTP(S) with HttpURLConnection and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One SOAP endpoint.
 */
public class HttpTransportSE {
    private final String url;
    /** Connect and read timeout, in milliseconds. */
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope and reads the reply into it. A 200 reply is read, and so is a 500 one,
     * which carries a fault (thrown by the envelope). Any other status, a redirect included,
     * throws HttpResponseException with the reply's headers.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // A redirect is handed to the caller, which posts the request again to the new address.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream output = connection.getOutputStream();
            output.write(request);
            output.close();

            int status = connection.getResponseCode();
            InputStream input = status == 200 ? connection.getInputStream()
                    : status == 500 ? connection.getErrorStream() : null;
            if (input == null) {
                List<HeaderProperty> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    for (String value : header.getValue()) {
                        headers.add(new HeaderProperty(header.getKey(), value));
                    }
                }
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, headers);
            }
            try {
                envelope.parse(input);
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}

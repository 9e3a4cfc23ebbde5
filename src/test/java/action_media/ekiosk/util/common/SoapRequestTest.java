/*
 * Tests NetUtils.SoapRequest against an HttpServer that runs on a free loopback port, started
 * before each test and stopped after it. serve registers a handler for each path. The handler
 * records the SOAPAction header and the request body in posted, then replies with the given status
 * and with the body wrapped in a SOAP envelope. The tests check how parameters are serialized and
 * escaped, how the result is read, that a redirect is followed, and that a fault yields null.
 */
package action_media.ekiosk.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase-token SOAP call (NetUtils.SoapRequest over the ksoap2 stand-in) against a small
 * server of the test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapRequestTest {
    private static final String ACTION = "urn:IContentService/GetGoogleReceiptToken";
    /**
     * The %s takes the Body content, and the envelope namespace matches the ENV that
     * SoapEnvelope.parse looks for.
     */
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

    private HttpServer server;
    private String base;
    /**
     * Holds one entry per request handled, in arrival order, so its size counts the requests that
     * reached the server.
     */
    private final List<String> posted = new ArrayList<>();

    /** Answers path with status and body (and a Location, if given). */
    private void serve(String path, final int status, final String body, final String location) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] request = exchange.getRequestBody().readAllBytes();
                posted.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " " + new String(request, StandardCharsets.UTF_8));
                if (location != null) {
                    // The relative path is joined to base so that the redirect points back at this
                    // same server.
                    exchange.getResponseHeaders().add("Location", base + location);
                }
                byte[] reply = String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                // The exact length is given, so the reply is sent with a fixed length instead of
                // chunked.
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SoapObject requestToken(String path, Vector<String> receipts) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("receipts", receipts);
        // The receipts go in as a Vector under the parameter name the request element is expected
        // to hold.
        return NetUtils.SoapRequest("", base + path, "GetGoogleReceiptToken", ACTION, params);
    }

    @Test
    public void receiptsArePostedAndTheTokenIsRead() {
        serve("/soap", 200, "<GetGoogleReceiptTokenResponse xmlns=\"urn:content\"><GetGoogleReceiptTokenResult>"
                + "<rToken>tok&amp;1</rToken><InAppList/></GetGoogleReceiptTokenResult></GetGoogleReceiptTokenResponse>", null);

        // The "<" in the second receipt checks that it is escaped as "&lt;" in the posted XML.
        SoapObject result = requestToken("/soap", new Vector<>(Arrays.asList("R-1", "R<2")));

        // The "&amp;" entity in the reply comes back decoded as "&".
        assertEquals("tok&1", result.getPropertySafelyAsString("rToken"));
        // A property that is not present reads as an empty string, not null.
        assertEquals("", result.getPropertySafelyAsString("Missing"));
        String request = posted.get(0);
        assertTrue(request, request.startsWith(ACTION + " "));
        assertTrue(request, request.contains("<GetGoogleReceiptToken xmlns=\"\" id=\"o0\" c:root=\"1\"><receipts>"
                + "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">R-1</string>"
                + "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">R&lt;2</string></receipts>"));
    }

    @Test
    public void aRedirectIsFollowedAndAFaultGivesNull() {
        serve("/old", 302, "", "/soap");
        serve("/soap", 200, "<R><GetGoogleReceiptTokenResult><rToken>moved</rToken></GetGoogleReceiptTokenResult></R>", null);
        serve("/fault", 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad receipt</faultstring></s:Fault>", null);

        assertEquals("moved", requestToken("/old", new Vector<>(Arrays.asList("R-1"))).getPropertySafelyAsString("rToken"));
        // Two posts: one to /old, and one to /soap after the 302 was followed.
        assertEquals(2, posted.size());
        // The 500 reply carries a Fault, which SoapEnvelope.parse throws on, and SoapRequest then
        // returns null.
        assertNull(requestToken("/fault", new Vector<>(Arrays.asList("R-1"))));
    }
}

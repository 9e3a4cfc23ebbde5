// Stands in for ksoap2's org.ksoap2.transport.HttpResponseException (no registry serves ksoap2):
// a SOAP call answered with an HTTP status that carries no reply.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;

import java.io.IOException;
import java.util.List;

/**
 * Carries the reply's headers, so that a caller can follow a Location.
 */
public class HttpResponseException extends IOException {
    private final List<HeaderProperty> responseHeaders;

    public HttpResponseException(String message, List<HeaderProperty> responseHeaders) {
        super(message);
        this.responseHeaders = responseHeaders;
    }

    public List<HeaderProperty> getResponseHeaders() {
        return responseHeaders;
    }
}

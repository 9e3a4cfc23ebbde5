// Stands in for ksoap2's org.ksoap2.HeaderProperty (no registry serves ksoap2): one HTTP header
// of a reply.
package org.ksoap2;

/**
 * A header name and one of its values. The status line comes with a null key.
 */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

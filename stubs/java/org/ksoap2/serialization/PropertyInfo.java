// Stands in for ksoap2's org.ksoap2.serialization.PropertyInfo (no registry serves ksoap2): a
// named value of a SOAP request or reply.
package org.ksoap2.serialization;

/**
 * Name, namespace, value and declared type of one property.
 */
public class PropertyInfo {
    public String name;
    /** Null writes the element in the namespace it inherits. */
    public String namespace;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}

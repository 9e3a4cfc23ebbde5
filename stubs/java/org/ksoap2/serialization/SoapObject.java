// Stands in for ksoap2's org.ksoap2.serialization.SoapObject (no registry serves ksoap2): a SOAP
// element holding named properties, for a request and for a parsed reply.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with child properties. In a parsed reply a property's value is a SoapObject when
 * the child holds elements, its text otherwise, and null for an xsi:nil child.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.value = value;
        return addProperty(propertyInfo);
    }

    /** The first property of this name as text; "" when there is none or it is nil. */
    public String getPropertySafelyAsString(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return property.value == null ? "" : property.value.toString();
            }
        }
        return "";
    }

    /** E.g. "GetTokenResult{rToken=abc; }", as the log shows a reply. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        for (PropertyInfo property : properties) {
            builder.append(property.name).append('=').append(property.value).append("; ");
        }
        return builder.append('}').toString();
    }
}

// Stands in for ksoap2's org.ksoap2.serialization.KvmSerializable (no registry serves ksoap2):
// an object written as a list of named child elements.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * A value that SoapSerializationEnvelope writes as one child element per property, each named
 * (and namespaced) as getPropertyInfo says.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info's name and namespace for the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}

/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2-android library (not served on
 * Maven Central). Written from the app's callers; only what util/netaccess/WebServiceClient uses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An outgoing SOAP method call: namespace, method name and ordered properties.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propNames = new ArrayList<String>();
    private final List<Object> propValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return propNames.size();
    }

    public String getPropertyName(int i) {
        return propNames.get(i);
    }

    public Object getProperty(int i) {
        return propValues.get(i);
    }
}

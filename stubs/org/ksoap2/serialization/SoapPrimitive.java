/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2-android library (not served on
 * Maven Central). Written from the app's callers; toString() is the element's text.
 */
package org.ksoap2.serialization;

/**
 * A simple value from a SOAP response.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return value;
    }
}

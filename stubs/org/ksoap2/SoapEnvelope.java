/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android library (not served on Maven Central).
 * Written from the app's callers; only what util/netaccess/WebServiceClient uses.
 */
package org.ksoap2;

/**
 * A SOAP envelope of a given version. Only SOAP 1.1 is written.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

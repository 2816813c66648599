/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE of the ksoap2-android library (not served on
 * Maven Central). Written from the app's callers: it POSTs the SOAP 1.1 envelope over
 * HttpURLConnection and hands the reply to the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    protected String url;

    /** When true, the last request and response texts are kept. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends the envelope's request and parses the reply into it.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        String request = envelope.toXml();
        if (debug) {
            requestDump = request;
        }
        byte[] body = request.getBytes("UTF-8");
        HttpURLConnection conn = openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String reply = in == null ? "" : readAll(in);
            if (debug) {
                responseDump = reply;
            }
            if (code >= 400 && !reply.contains("Fault")) {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
            envelope.parse(reply);
        } finally {
            conn.disconnect();
        }
    }

    protected HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

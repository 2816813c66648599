/*
 * A ksoap2 HTTP transport that applies the stored connect and read timeouts, in milliseconds, to
 * every HttpURLConnection it opens.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 可设置连接及读取超时的SOAP传输.
 */
public class HttpTransportAndroid extends HttpTransportSE {

    private int connectTimeout;
    private int readTimeout;

    public HttpTransportAndroid(String url) {
        super(url);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Both timeouts start at 0, which HttpURLConnection treats as no timeout, so they must be set
     * before the call that opens the connection.
     */
    @Override
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = super.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}

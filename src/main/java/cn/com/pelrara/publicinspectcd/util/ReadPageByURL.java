package cn.com.pelrara.publicinspectcd.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 以GET方式读取网页内容.
 */
public class ReadPageByURL {

    private static final int TIMEOUT = 20000;

    private ReadPageByURL() {
    }

    /**
     * 读取url的内容,按响应声明的字符集解码(默认UTF-8).
     * 
     * @throws IOException
     *             连接失败或响应码不是200
     */
    public static String getPage(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            String charset = "UTF-8";
            String type = conn.getContentType();
            if (type != null) {
                Matcher m = Pattern.compile("charset=\\s*\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(type);
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                return new String(bos.toByteArray(), charset);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

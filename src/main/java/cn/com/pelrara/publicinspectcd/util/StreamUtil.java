/*
 * Reads a whole InputStream either into text or into a byte array.
 */
package cn.com.pelrara.publicinspectcd.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 将流转换为字符串
 */
public class StreamUtil {

    public static String streamToString(InputStream inputStream) throws Exception {
        StringBuffer result = new StringBuffer();
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(in);
        String inputLine = null;
        // readLine drops line terminators, so "a\nb" is returned as "ab"; the default charset
        // decodes the bytes, and this method leaves the stream open.
        while ((inputLine = buffer.readLine()) != null) {
            result.append(inputLine);
        }
        return result.toString();
    }

    public static byte[] streamToByte(InputStream in) throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len = 0;
        try {
            // Copies up to 1024 bytes per read until end of stream; the finally block closes the
            // input stream even when reading throws.
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return outputStream.toByteArray();
    }

}

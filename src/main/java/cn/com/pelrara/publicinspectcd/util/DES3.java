/*
 * Encrypts a list of strings into one token that can travel in a URL, and decrypts it back. encode
 * joins the values with "$", encrypts the text with Triple DES under the fixed KEY, Base64-encodes
 * the cipher bytes and URL-encodes the result. decode undoes those steps in reverse order and
 * splits on "$" again. Each encryption and decryption calls initKey to turn the key text into a
 * 24-byte DESede key. Both sides must use the same KEY, charset and separator, or decoding fails
 * or yields different fields.
 */
package cn.com.pelrara.publicinspectcd.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES3加解密
 *
 *
 */
public class DES3 {

    private static final String CHARSET = "UTF-8";                  //编码
    public static final String KEY = "YOUR_DES3_KEY";               //密钥
    private static final String SEPARATOR = "$";

    /**
     * Only static methods are used; the private constructor stops instances.
     */
    private DES3() {

    }

    /**
     * 初始化密钥
     *
     * @return
     * @throws java.security.NoSuchAlgorithmException
     */
    private static SecretKey initKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // DESede takes 24 key bytes, so the UTF-8 key is zero-padded or cut to fit: a 10-byte key
        // becomes those 10 bytes followed by 14 zero bytes, and anything past byte 24 is ignored.
        byte[] keyBytes = new byte[24];
        byte[] temp = key.getBytes(CHARSET);
        if (keyBytes.length > temp.length) {
            //如果temp不够24位，则拷贝temp数组整个长度的内容到keyBytes数组中
            System.arraycopy(temp, 0, keyBytes, 0, temp.length);
        } else {
            //如果temp大于24位，则拷贝temp数组24个长度的内容到keyBytes数组中
            System.arraycopy(temp, 0, keyBytes, 0, keyBytes.length);
        }
        return new SecretKeySpec(keyBytes, "DESede");
    }

    private static String encodeBy3DES(String key, String input)throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, initKey(key));
        byte[] encBytes = cipher.doFinal(input.getBytes(CHARSET));
        byte[] encBase64Bytes = new Base64().encode(encBytes);
        return new String(encBase64Bytes, CHARSET);
    }


    private static String decodeBy3DES(String key, String input) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, initKey(key));

        // The Base64 text is ASCII, so the default charset of getBytes is enough here; a padding
        // mismatch, as from a different key, makes doFinal throw.
        byte[] desBase64Bytes = new Base64().decode(input.getBytes());
        byte[] decBytes = cipher.doFinal(desBase64Bytes);

        return new String(decBytes, CHARSET);
    }

    private static String joinStrings(String... array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            // The separator goes only between items, so ("a", "b") gives "a$b" and a single item
            // comes back unchanged.
            if (i < array.length - 1)
                sb.append(SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * 加密
     *
     * @param userName
     * @param timeStamp
     * @return
     * @throws Exception
     */
    public static String encode(String userName, String timeStamp) throws Exception {
        // The Base64 output can contain '+', '/' and '=', which URL encoding escapes so the token
        // can sit in a query string.
        return URLEncoder.encode(encodeBy3DES(KEY, joinStrings(userName, timeStamp)), CHARSET);
    }

    public static String encode(String... array) throws Exception {
        return URLEncoder.encode(encodeBy3DES(KEY, joinStrings(array)), CHARSET);
    }

    public static String[] decode(String input) throws Exception {
        String raw = decodeBy3DES(KEY, URLDecoder.decode(input, CHARSET));
        // Pattern.quote is needed because "$" alone is a regex end anchor. A field that itself
        // holds "$" comes back split into extra parts, and split drops trailing empty fields.
        return raw.split(Pattern.quote(SEPARATOR));
    }

    /**
     * Takes input that has already been URL-decoded, such as a request parameter, so it is not
     * decoded a second time.
     */
    public static String[] decodeNoURLDecode(String input) throws Exception {
        String raw = decodeBy3DES(KEY, input);
        return raw.split(Pattern.quote(SEPARATOR));
    }

    public static void main(String args[]) throws Exception {

        String src_id = "chengguan";
        String app_id = "YOUR_APP_ID";
        String mobile = "13800000000";
        String timestamp = "2013-06-21 16:16:00";

        StringBuffer sb = new StringBuffer();
        sb.append("src_id=").append(src_id).append("&app_id=").append(app_id).append("&mobile=")
                .append(mobile).append("&timestamp=").append(timestamp);
        // The query string and the timestamp become two fields, so strs[0] below holds the whole
        // query string.
        String encStr = encode(sb.toString(), timestamp);
        System.out.println("加密:" + encStr);// encreption
        String strs[] = decode(encStr);
        System.out.println("解密:" + Arrays.toString(strs));// decreption
        System.out.println("解密出来的用户名:" + strs[0]);
        System.out.println("解密出来的时间戳:" + strs[1]);
    }
}

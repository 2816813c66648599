/*
 * Each instance holds one DES key taken by index from the built-in table. encrypt turns UTF-8 text
 * into cipher bytes and then into Base64 text; decrypt strips whitespace, decodes the Base64,
 * decrypts and reads the result as UTF-8. A new Cipher is made on every call, so no cipher state
 * is kept between calls.
 */
package cn.com.pelrara.publicinspectcd.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加解密(DES/ECB/PKCS5Padding,UTF-8,Base64不换行),用于与服务端通讯及本地缓存.
 */
public class DES {

    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    /** 内置密钥,下标即构造参数 */
    private static final byte[][] KEYS = { null, "PeLr@r11".getBytes(StandardCharsets.US_ASCII) };

    private final SecretKeySpec key;

    /**
     * @param keyIndex
     *            内置密钥序号(目前只有1)
     */
    public DES(int keyIndex) {
        // Entry 0 is null, so 1 is the only index accepted; 0 or any other value throws.
        if (keyIndex < 1 || keyIndex >= KEYS.length) {
            throw new IllegalArgumentException("no DES key " + keyIndex);
        }
        key = new SecretKeySpec(KEYS[keyIndex], "DES");
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 cipher bytes and
        // 12 Base64 characters, and 8 bytes give 16 and 24.
        byte[] enc = cipher.doFinal(plain.getBytes(CHARSET));
        return new String(Base64.encodeBase64(enc), CHARSET);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 去掉首尾及中间的空白(换行等)
        byte[] enc = Base64.decodeBase64(cipherText.replaceAll("\\s", "").getBytes(CHARSET));
        // A wrong key or damaged text usually makes doFinal throw a padding error.
        return new String(cipher.doFinal(enc), CHARSET);
    }
}

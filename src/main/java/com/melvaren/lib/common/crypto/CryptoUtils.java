/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, passing results around as
 * Base64 without line breaks. The string methods UTF-8 encode the text, call the byte methods and
 * swallow every exception, returning an empty string on failure; the byte methods throw instead.
 * The password is fitted to a 16-byte key by truncating or zero-padding, and the IV string must
 * encode to exactly 16 bytes, which is what generateKey produces.
 */
package com.melvaren.lib.common.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密方法。</br>
 * 使用AES（Advanced Encryption Standard）加密算法，工作模式为CBC（Cipher-block chaining）。</br>
 */
public class CryptoUtils {

    /**
     * Key used by the two-argument encrypt and decrypt; toKeyBytes fits it to 16 characters.
     */
    private static final String KEY = "YOUR_ENCRYPTION_KEY";

    private static final String VERSION = "v0";

    /**
     * 获取加密工具版本
     *
     * @return 版本号
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * 加密内容。
     *
     * @param text 待加密内容的字符串
     * @param iv   加密向量
     * @return 加密后的内容
     */
    public static String encrypt(String text, String iv) {
        return encrypt(text, KEY, iv);
    }


    /**
     * 加密内容。
     *
     * @param text     待加密内容的字符串
     * @param password 加密密码
     * @param iv       加密向量
     * @return 加密后的内容
     */
    public static String encrypt(String text, String password, String iv) {
        // Stays empty if any step throws, for example on a null text or an IV that is not 16 bytes
        // long.
        String result = "";
        try {
            byte[] byteContent = text.getBytes("UTF-8");
            byte[] byteEncrypt = encryptBytes(byteContent, password, iv);
            result = Base64.encodeToString(byteEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 解密内容。
     *
     * @param text 待解密的内容字符串
     * @param iv   加密向量
     * @return 解密后的内容
     */
    public static String decrypt(String text, String iv) {
        return decrypt(text, KEY, iv);
    }


    /**
     * 解密内容。
     *
     * @param text     待解密的内容字符串
     * @param password 加密密码
     * @param iv       加密向量
     * @return 解密后的内容
     */
    public static String decrypt(String text, String password, String iv) {
        String result = "";
        try {
            // Input must be Base64 without line wrapping, as encrypt produces; malformed Base64 or
            // a padding error after decryption ends in the catch and gives an empty result.
            byte[] encryptBytes = Base64.decode(text, Base64.NO_WRAP);
            byte[] decryptBytes = decryptBytes(encryptBytes, password, iv);
            result = new String(decryptBytes, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 加密内容。
     *
     * @param byteContent 待加密的内容
     * @param password    加密密码
     * @param iv          加密向量
     * @return 加密后的内容
     */
    public static byte[] encryptBytes(byte[] byteContent, String password, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enCodeFormat = toKeyBytes(password);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
        // A new Cipher is made per call, so no cipher state is shared between calls. PKCS5 padding
        // makes the output a multiple of 16 bytes: 5 input bytes give 16, and 16 input bytes give
        // 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs a 16-byte IV, so iv must encode to exactly 16 UTF-8 bytes, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher.doFinal(byteContent);
    }


    /**
     * 解密内容。
     *
     * @param byteContent 待解密的内容
     * @param password    加密密码
     * @param iv          加密向量
     * @return 解密后的内容
     */
    public static byte[] decryptBytes(byte[] byteContent, String password, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enCodeFormat = toKeyBytes(password);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Needs the same key bytes and IV as the matching encrypt call.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher.doFinal(byteContent);
    }


    /**
     * 生成唯一ID。
     *
     * @return 唯一ID
     */
    public static String generateUniqueId() {
        final long MAX_ID_LENGTH = 16;
        String uniqueId = String.valueOf(System.currentTimeMillis());
        // A timestamp shorter than 16 digits is topped up from the start of a random UUID; e.g. a
        // 13-digit time gets 3 UUID characters, giving 16 in all. A time of 16 or more digits is
        // returned as is and never cut.
        if (uniqueId.length() < MAX_ID_LENGTH) {
            uniqueId += UUID.randomUUID().toString().substring(0, (int) (MAX_ID_LENGTH - uniqueId.length()));
        }
        return uniqueId;
    }


    /**
     * 生成一次请求用的加密向量(16个字符), 随请求以"key"字段发送。
     *
     * @return 加密向量
     */
    public static String generateKey() {
        // The 16 characters are all single-byte in UTF-8, so the result fits the 16-byte IV that
        // encrypt and decrypt need.
        return generateUniqueId();
    }


    // 截断或以"0"补齐为16字节的AES密钥
    private static byte[] toKeyBytes(String str) throws UnsupportedEncodingException {
        String result = str;
        // Length is counted in characters, so the key is 16 bytes only when every character is
        // single-byte; e.g. "abc" becomes "abc0000000000000".
        if (str.length() > 16) {
            result = str.substring(0, 16);
        } else if (str.length() < 16) {
            int padding = 16 - str.length();
            for (int i = 0; i < padding; i++) {
                result = result + "0";
            }
        }
        return result.getBytes("UTF-8");
    }
}

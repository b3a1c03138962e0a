/*
 * Hashes text with MD5 and renders the digest as lowercase hex.
 */
package com.belrero.lib.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 加密工具。
 */
public class SecurityUtil {

    /** UTF-8 文本的 MD5，32 位小写十六进制 */
    public static String EncoderByMd5(String text) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // The high nibble goes first, and the mask undoes sign extension: byte 0xF3 gives "f3"
            // and 0x0A gives "0a", so each byte adds two characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

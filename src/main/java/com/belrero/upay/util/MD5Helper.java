/*
 * Delegates to SecurityUtil and rethrows any exception it raises as an IllegalStateException, so
 * callers need no try block.
 */
package com.belrero.upay.util;

import com.belrero.lib.util.encrypt.SecurityUtil;

/**
 * MD5摘要
 */
public class MD5Helper {

    /**
     * @return UTF-8字节的MD5，32位小写十六进制
     */
    public static String GetMD5(String text) {
        try {
            return SecurityUtil.EncoderByMd5(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

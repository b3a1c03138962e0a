/*
 * Validates mobile-number input against a fixed pattern.
 */
package com.belrero.lib.util.check;

import java.util.regex.Pattern;

/**
 * 输入格式检查。
 */
public class CheckUtil {

    /**
     * Eleven digits in total. "13812345678" matches, while "12812345678" fails on the second
     * digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 是否为大陆手机号：11 位，1 开头，第二位 3-9 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}

/*
 * Formats the current time with a caller-supplied pattern.
 */
package com.belrero.lib.util.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。
 */
public class DateTimeUtil {

    /** 按 pattern 格式化的当前时间，如 "HH:mm" */
    public static String getCurrTime(String pattern) {
        // A fresh formatter is made per call, in the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}

/*
 * Converts between doubles and text without scientific notation or exceptions.
 */
package com.belrero.lib.util.string;

import java.math.BigDecimal;

/**
 * 文本与数字的转换。
 */
public class StringUtils {

    /** double 转文本（不用科学计数法） */
    public static String Double2String(double d) {
        // BigDecimal.valueOf goes through Double.toString, so 1.0E-7 comes out as "0.00000010"
        // rather than in exponent form.
        return BigDecimal.valueOf(d).toPlainString();
    }

    /** 文本转 Double，无法转换时为 0.0 */
    public static Double Convert2Double(String text) {
        try {
            // Surrounding spaces are trimmed, so " 3.5 " gives 3.5. Null or non-numeric text falls
            // to the catch and yields 0.0.
            return Double.valueOf(text.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }
}

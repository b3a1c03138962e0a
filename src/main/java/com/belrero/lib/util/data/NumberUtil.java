/*
 * Rounds doubles to a given number of decimal places.
 */
package com.belrero.lib.util.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具。
 */
public class NumberUtil {

    /** 四舍五入保留 scale 位小数 */
    public static double round(double value, int scale) {
        // Going through Double.toString keeps the short decimal form. 2.675 with scale 2 becomes
        // 2.68, whereas new BigDecimal(2.675) would hold 2.67499… and round down.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}

/*
 * Holds the update interval, in milliseconds, that LocationHelper passes to the system as the
 * minimum time between fixes.
 */
package com.belrero.locmap.model;

/**
 * 定位参数
 */
public class LocOptionMDL {

    /** 默认定位间隔（毫秒） */
    private static final int DEFAULT_SCAN_SPAN = 5000;

    private int scanSpan = DEFAULT_SCAN_SPAN;

    public int getScanSpan() {
        return scanSpan;
    }

    /**
     * @param scanSpan 定位间隔，毫秒
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}

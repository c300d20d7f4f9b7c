/*
 * Declares the chart presentation variants as an enum nested here.
 */
package com.sollaro.android.util;

public class Statistics {
    public enum CHART_TYPE {
        SMALL, DETAILS, LANDSCAPE;
    }
}

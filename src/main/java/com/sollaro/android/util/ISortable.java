/*
 * Lets items supply text, float or double sort keys, chosen by number or ID.
 */
package com.sollaro.android.util;

public interface ISortable {
    public String getSortKey(int keyNr);
    public float getFloatSortKey(int keyNr);
    public float getFloatSortKey(String keyID);
    public double getDoubleSortKey(int keyNr);
}

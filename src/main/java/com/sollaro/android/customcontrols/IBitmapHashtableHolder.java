/*
 * Lets a caller hand over a bitmap together with its string id.
 */
package com.sollaro.android.customcontrols;

import android.graphics.Bitmap;

public interface IBitmapHashtableHolder
{
    void putBitmapToHashtable( String id, Bitmap bmp );
}

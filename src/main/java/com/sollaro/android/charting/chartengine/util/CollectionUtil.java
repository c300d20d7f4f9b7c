/*
 * Copies boxed Integer and Double vectors into primitive arrays of the same length and order.
 */
package com.sollaro.android.charting.chartengine.util;

import java.util.Vector;

public class CollectionUtil {

	public static int[] convertVectorToIntArray(Vector<Integer> vector) {
		int[] result = new int[vector.size()];
		for (int i = 0; i < result.length; i++) {
			// A null element throws NullPointerException on unboxing.
			result[i] = vector.elementAt(i).intValue();
		}
		return result;
	}

	public static double[] convertVectorToDoubleArray(Vector<Double> vector) {
		double[] result = new double[vector.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = vector.elementAt(i).doubleValue();
		}
		return result;
	}
}

/*
 * Keeps a list of EdgarYearly records and offers lookups by position and by year.
 */
package com.sollaro.android.model;

import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

public class Edgar {

    /**
     * Index 0 serves as both the "last" and the "first" yearly entry in the accessors below.
     */
    public Vector<EdgarYearly> edgarYearlyVector = new Vector<EdgarYearly>();

    public EdgarYearly getLastEdgarYearlyData() {
        try {
            if (edgarYearlyVector.size() > 0) {
                return edgarYearlyVector.elementAt(0);
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " removeLastEdgarYearlyData",e);
        }
        return null;
    }

    /**
     * Removing index 0 shifts the next record into first place; an empty list is left unchanged.
     */
    public void removeLastEdgarYearlyData() {
        try {
            if (edgarYearlyVector.size() > 0) {
                edgarYearlyVector.remove(0);
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " removeLastEdgarYearlyData",e);
        }
    }

    /**
     * getLastEdgarYearlyData and getYearly return null when nothing is found. The first and second
     * accessors instead return a new placeholder with year "n/a" when that index does not exist.
     */
    public EdgarYearly getFirstYearlyElement() {
        if (edgarYearlyVector.size() > 0) {
            return edgarYearlyVector.elementAt(0);
        } else {
            EdgarYearly not_available = new EdgarYearly();
            not_available.year = "n/a";
            return not_available;
        }
    }

    public EdgarYearly getSecondYearlyElement() {
        if (edgarYearlyVector.size() > 1) {
            return edgarYearlyVector.elementAt(1);
        } else {
            EdgarYearly not_available = new EdgarYearly();
            not_available.year = "n/a";
            return not_available;
        }
    }

    /**
     * Returns the first record whose year matches exactly, or null.
     */
    public EdgarYearly getYearly(String year) {
        for (int i = 0; i < edgarYearlyVector.size(); i++) {
            EdgarYearly yearly = edgarYearlyVector.elementAt(i);

            if (yearly.year.equals(year))
                return yearly;
        }

        return null;
    }

    /**
     * Returns null rather than an empty array when there are no records; otherwise the years in
     * list order.
     */
    public String[] getYearsArray() {
        String[] years = null;

        int size = edgarYearlyVector.size();

        if (size == 0)
            return null;

        years = new String[size];

        for (int i = 0; i < size; i++) {
            EdgarYearly yearly = edgarYearlyVector.elementAt(i);
            years[i] = yearly.year;
        }
        return years;
    }
}

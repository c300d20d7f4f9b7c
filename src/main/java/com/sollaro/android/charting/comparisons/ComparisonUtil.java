/*
 * Keeps one shared comparison selection as a (label, value) pair and turns it into a chart command
 * fragment. Callers store or clear the pair first and read getComparisonCommand afterwards, so the
 * command always reflects the latest stored pair.
 */
package com.sollaro.android.charting.comparisons;

import android.util.Pair;

public class ComparisonUtil {

    private static ComparisonUtil thisInstance;
    private Pair<String, String> searchedComparisonPair;
    private static String comparisonColor = "#e65c00";

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ComparisonUtil getInstance() {
        if (thisInstance == null) {
            thisInstance = new ComparisonUtil();
        }
        return thisInstance;
    }

    private ComparisonUtil() {
    }

    public String getComparisonCommand() {
        String command = "";
        if (searchedComparisonPair != null) {
            String contentDescription = searchedComparisonPair.first.toString();
            if (contentDescription.contains("("))
                contentDescription = contentDescription.substring(0, contentDescription.indexOf("(") - 1);
            command = ";data.append:@addComparison(" +
                    searchedComparisonPair.second.toString() + "," +
                    contentDescription + "," +
                    comparisonColor + ");";
        }
        return command;
    }

    public void setComparisonSelected(Pair<String, String> searchedComparisonPair) {
        this.searchedComparisonPair = searchedComparisonPair;
    }

    public void removeComparison() {
        searchedComparisonPair = null;
    }

}

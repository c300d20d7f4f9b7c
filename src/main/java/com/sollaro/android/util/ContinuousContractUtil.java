/*
 * Tracks one process-wide mode for continuous contract series that cycles through adjusted,
 * unadjusted and futures contract, with a saved copy that marks a user choice. changeMode advances
 * the mode and saves it, and setContinuousContractDefaultMode applies a range-based default only
 * while nothing is saved. getModeText and getModeHTTPRequestAppendix turn the current mode into a
 * label and a request suffix.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.R;

public class ContinuousContractUtil {
    public static String SYMBOL_CONTINUOS_CONTRACT_TYPE_ID = "102";

    public static int ADJUSTED_MODE = 0;
    public static int UNADJUSTED_MODE = 1;
    public static int FUTURES_CONTRACT_MODE = 2;

    private static int mode;
    /**
     * -1 means no saved choice.
     */
    private static int savedMode = -1;

    /**
     * Cycles 0 → 1 → 2 → 0; e.g. from UNADJUSTED_MODE it becomes FUTURES_CONTRACT_MODE.
     */
    public static void changeMode() {
        if (mode == ADJUSTED_MODE) {
            mode = UNADJUSTED_MODE;
        } else if (mode == UNADJUSTED_MODE) {
            mode = FUTURES_CONTRACT_MODE;
        } else if (mode == FUTURES_CONTRACT_MODE) {
            mode = ADJUSTED_MODE;
        }
        saveCurrentMode();
    }

    public static void setContinuosContractMode(int mode) {
        ContinuousContractUtil.mode = mode;
    }

    public static String getMode() {
        try {
            return String.valueOf(mode);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getModeText(Context context) {
        String modeValue;
        if (mode == ADJUSTED_MODE) {
            modeValue = context.getString(R.string.tt_cont_contract_adjusted);
        } else if (mode == UNADJUSTED_MODE) {
            modeValue = context.getString(R.string.tt_cont_contract_unadjusted);
        } else {
            String futureContract = context.getString(R.string.tt_cont_contract_future_contract);
            // The regex "." matches the first character, which is replaced by its upper case; e.g.
            // "futures contract" becomes "Futures contract". The resource must not be empty, or
            // substring throws.
            modeValue = futureContract.replaceFirst(".", futureContract.substring(0, 1).toUpperCase());
        }
        return modeValue;
    }

    public static void saveCurrentMode() {
        savedMode = mode;
    }

    /**
     * Call only when isModeSaved is true; otherwise mode becomes -1 and shows the futures label.
     */
    public static void setSavedModeAsMainMode() {
        mode = savedMode;
    }

    public static boolean isModeSaved() {
        return savedMode != -1;
    }

    public static void resetSavedMode() {
        savedMode = -1;
    }

    public static String getModeHTTPRequestAppendix() {
        // Any value other than 0 or 1 yields "|contract".
        String modeHTTPRequestAppendix = mode == ADJUSTED_MODE ? "|adjusted" : mode == UNADJUSTED_MODE ? "|unadjusted" : "|contract";
        return modeHTTPRequestAppendix;
    }

    public static void setContinuousContractDefaultMode(Context context) {
        if (isModeSaved())
            return;

        // Up to three months gives adjusted, longer ranges unadjusted, and unknown values keep the
        // mode; this default never selects FUTURES_CONTRACT_MODE.
        String currentDateRange = DateRangeChanger.getCurrentDateRangeForDetails(context);
        if(currentDateRange.equals("1d")) {
            mode = ADJUSTED_MODE;
        }else if(currentDateRange.equals("1w")) {
            mode = ADJUSTED_MODE;
        }else if(currentDateRange.equals("1m")) {
            mode = ADJUSTED_MODE;
        }else if(currentDateRange.equals("3m")) {
            mode = ADJUSTED_MODE;
        }else if(currentDateRange.equals("6m")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("1y")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("3y")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("5y")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("10y")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("20y")) {
            mode = UNADJUSTED_MODE;
        }else if(currentDateRange.equals("30y")) {
            mode = UNADJUSTED_MODE;
        }
    }

}

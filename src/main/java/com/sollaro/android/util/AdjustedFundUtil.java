/*
 * Holds one process-wide fund display mode, adjusted or unadjusted, plus a saved copy that marks a
 * user choice. changeMode toggles the mode and saves it, and setAdjustedFundDefaultMode then
 * leaves that choice alone until resetSavedMode clears it; otherwise the mode is derived from the
 * current date range.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;

public class AdjustedFundUtil {
  public static String SYMBOL_FUND_TYPE_ID_2 = "200";
  /**
   * Starts at 0, which equals ADJUSTED_MODE, so the first reading is adjusted.
   */
  private static int mode;
  public static int ADJUSTED_MODE = 0;
  public static int UNADJUSTED_MODE = 1;

  /**
   * -1 means nothing is saved; isModeSaved and resetSavedMode rely on it.
   */
  private static int savedMode = -1;

  /**
   * A mode outside the two values stays unchanged but is still copied to savedMode.
   */
  public static void changeMode() {
    if (mode == ADJUSTED_MODE) {
      mode = UNADJUSTED_MODE;
    } else if (mode == UNADJUSTED_MODE) {
      mode = ADJUSTED_MODE;
    }
    saveCurrentMode();
  }

  /**
   * Case-insensitive match; symbol and its typeID must be non-null.
   */
  public static boolean isFund(Symbol symbol) {
    return symbol.typeID.equalsIgnoreCase(SYMBOL_FUND_TYPE_ID_2);
  }

  public static void setAdjustedFundMode(int mode) {
    AdjustedFundUtil.mode = mode;
  }

  public static String getMode() {
    try {
      return String.valueOf(mode);
    } catch (Exception e) {
      return "0";
    }
  }

  public static String getModeText(Context context) {
    // Any mode other than ADJUSTED_MODE, including -1, shows the unadjusted text.
    String modeValue = mode == ADJUSTED_MODE ? context.getString(R.string.fund_adjusted) : context.getString(R.string.fund_unadjusted);
    return modeValue;
  }

  public static void saveCurrentMode() {
    savedMode = mode;
  }

  /**
   * Check isModeSaved first, or mode becomes -1.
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
    String modeHTTPRequestAppendix = "";
    return modeHTTPRequestAppendix;
  }

  public static void setAdjustedFundDefaultMode(Context context) {
    if(isModeSaved())
      return;

    // Up to three months gives adjusted, six months and longer unadjusted; e.g. "1y" gives
    // UNADJUSTED_MODE, and an unlisted range keeps the mode.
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

/*
 * Stores and restores the chosen transactions sort order as the enum's ordinal under one
 * preference key.
 */
package com.sollaro.android.portfolio.transactions

import com.sollaro.android.util.TTPreferenceManager

private const val PORTFOLIO_TRANSACTIONS_SORT_KEY = "portfolio_transactions_sort"

fun getSortingPreferences(): SortingPreferences {
    val sorting = TTPreferenceManager.getPreferences().getInt(PORTFOLIO_TRANSACTIONS_SORT_KEY, SortingPreferences.DATE_ASC.ordinal)
    val all = SortingPreferences.values()
    // A missing key yields DATE_ASC's ordinal, and a stored number outside the enum's range, such
    // as 7, also falls back to DATE_ASC.
    return if (sorting >= 0 && sorting <= all.lastIndex) all[sorting] else SortingPreferences.DATE_ASC
}

fun saveSortingPreferences(sortType: SortingPreferences) {
    TTPreferenceManager.getPreferences().apply {
        putInt(PORTFOLIO_TRANSACTIONS_SORT_KEY, sortType.ordinal)
        commit()
    }
}

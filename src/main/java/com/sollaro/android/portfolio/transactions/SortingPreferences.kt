/*
 * Transaction sort orders; ordinals are persisted, so keep their order.
 */
package com.sollaro.android.portfolio.transactions

enum class SortingPreferences {
    NAME_ASC,
    NAME_DESC,
    DATE_ASC,
    DATE_DESC,
}

/*
 * Sends the user's visible market symbol lists to a connected wearable as one urgent data item at
 * /visibleSymbols. For each of eight categories it reads a preference string keyed by category and
 * current language, splits it on "__" and puts the symbols under that category's key. A category
 * whose stored string is empty is left out of the item. The node lookup, the single write and the
 * failure reporting follow the same pattern as the authentication sync.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException
import com.sollaro.android.util.TTPreferenceManager

/**
 * Writes nothing when no node is connected, and returns before the lookup or the write has
 * finished.
 */
fun syncMarketSymbols(context: Context) {
    val wearableClient = Wearable.getNodeClient(context)
    val nodesTask = wearableClient.getConnectedNodes()

    nodesTask.addOnSuccessListener {nodes ->
        if (nodes.isNotEmpty()) {
            val dataClient = Wearable.getDataClient(context)
            val putDataMapRequest = PutDataMapRequest.create(VISIBLE_SYMBOLS_PATH)
            // This string is appended to every preference prefix below, so each language keeps its
            // own set of lists.
            val languageSettings = GlobalSettings.getCurrentLanguageSettingsString(context)

            // An absent key gives the empty default, which skips the category.
            val overviewSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleMarketOverview_" + languageSettings, "")
            // A string made only of separators, such as "____", passes this check, and its
            // category is still put, as an empty list.
            if (overviewSymbolsList.isNotEmpty()) {
                // Splitting "A__B__" gives A, B and an empty tail, which the filter removes;
                // "A____B" likewise keeps just A and B.
                val overviewSymbols = overviewSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_OVERVIEW_KEY, overviewSymbols as ArrayList<String>)
                }
            }

            // The same read, split and put steps repeat for each remaining category, each with its
            // own preference prefix and data map key.
            val commoditiesSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleCommodities_" + languageSettings, "")
            if (commoditiesSymbolsList.isNotEmpty()) {
                val commoditiesSymbols = commoditiesSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_COMMODITIES_KEY, commoditiesSymbols as ArrayList<String>)
                }
            }

            val indicesSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleIndices_" + languageSettings, "")
            if (indicesSymbolsList.isNotEmpty()) {
                val indicesSymbols = indicesSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_INDICES_KEY, indicesSymbols as ArrayList<String>)
                }
            }

            val currenciesSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleCurrencies_" + languageSettings, "")
            if (currenciesSymbolsList.isNotEmpty()) {
                val currenciesSymbols = currenciesSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_CURRENCIES_KEY, currenciesSymbols as ArrayList<String>)
                }
            }

            val interestRatesSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleInterestRates_" + languageSettings, "")
            if (interestRatesSymbolsList.isNotEmpty()) {
                val interestRatesSymbols = interestRatesSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_INTEREST_RATES_KEY, interestRatesSymbols as ArrayList<String>)
                }
            }

            val bondsSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleBonds_" + languageSettings, "")
            if (bondsSymbolsList.isNotEmpty()) {
                val bondsSymbols = bondsSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_BONDS_KEY, bondsSymbols as ArrayList<String>)
                }
            }

            val cryptoSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleCrypto_" + languageSettings, "")
            if (cryptoSymbolsList.isNotEmpty()) {
                val cryptoSymbols = cryptoSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_CRYPTO_KEY, cryptoSymbols as ArrayList<String>)
                }
            }

            // The preference prefix here is visibleHotStocksMarkets_, while the data map key is
            // visibleHotStocksKey.
            val hotStocksSymbolsList = TTPreferenceManager.getPreferences(context).getString(
                "visibleHotStocksMarkets_" + languageSettings, "")
            if (hotStocksSymbolsList.isNotEmpty()) {
                val hotStocksSymbols = hotStocksSymbolsList.split("__").filter { it.isNotEmpty() }
                putDataMapRequest.dataMap.apply {
                    putStringArrayList(VISIBLE_HOT_STOCKS_KEY, hotStocksSymbols as ArrayList<String>)
                }
            }

            // All categories go into one request, so they arrive together; when every list is
            // empty, an item without category keys is still sent.
            putDataMapRequest.setUrgent()
            val request = putDataMapRequest.asPutDataRequest()
            // A failed write shows up only through this listener; a successful write is not
            // observed.
            val task = dataClient.putDataItem(request)
            task.addOnFailureListener { error ->
                TTHandledException.action("WearableMarketSymbols syncMarketSymbols", error)
            }
        }
    }?.addOnFailureListener { error ->
        TTHandledException.action("WearableMarketSymbols syncMarketSymbols", error)
    }
}

/**
 * Unlike the authentication item, this path is not built from STOCKMARKETS_PATH.
 */
private const val VISIBLE_SYMBOLS_PATH = "/visibleSymbols"
private const val VISIBLE_OVERVIEW_KEY = "visibleOverviewKey"
private const val VISIBLE_COMMODITIES_KEY = "visibleCommoditiesKey"
private const val VISIBLE_INDICES_KEY = "visibleIndicesKey"
private const val VISIBLE_CURRENCIES_KEY = "visibleCurrenciesKey"
private const val VISIBLE_INTEREST_RATES_KEY = "visibleInterestRatesKey"
private const val VISIBLE_BONDS_KEY = "visibleBondsKey"
private const val VISIBLE_CRYPTO_KEY = "visibleCryptoKey"
private const val VISIBLE_HOT_STOCKS_KEY = "visibleHotStocksKey"

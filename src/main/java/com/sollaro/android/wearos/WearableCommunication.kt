/*
 * Starts a full sync to the wearable once a connected node is found. It reads the language
 * settings and token first, then calls five sync functions in a row without waiting on any of
 * them. The authentication and symbol syncs each repeat the node lookup and return before their
 * data is sent.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException

fun syncDataToWearable(context: Context) {
    val wearableClient = Wearable.getNodeClient(context)
    val nodesTask = wearableClient.getConnectedNodes()

    nodesTask.addOnSuccessListener {nodes ->
        if (nodes.isNotEmpty()) {
            val languageSettings = GlobalSettings.getCurrentLanguageSettingsForSymbolsListBuild(context)
            val userToken = GlobalSettings.getTokenToSet(context)

            syncAuthenticationToken(context, userToken)
            sendUserPreferences(context, languageSettings)
            syncMarketSymbols(context)
            syncWatchlistData(context)
            syncPortfoliosData(context)
        }
    }?.addOnFailureListener { error ->
        TTHandledException.action("WearablePortfoliosSynchronization syncDataToWearable", error)
    }
}

/**
 * Root path that the authentication item's path is built on.
 */
const val STOCKMARKETS_PATH = "/stockmarkets"

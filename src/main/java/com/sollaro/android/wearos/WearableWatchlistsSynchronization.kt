/*
 * Sends the current user's custom watchlist order to connected Wear OS devices through the
 * Wearable Data Layer. It follows the portfolio sync but uses its own path, data key and
 * preference key. Only when the node query succeeds with at least one node is the order read and
 * written as an urgent item. Failures go to TTHandledException.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException
import com.sollaro.android.util.TTPreferenceManager

private const val WATCHLIST_PATH = "/watchlists"
private const val WATCHLIST_ORDER = "watchlist_order"

fun syncWatchlistData(context: Context) {
    val nodeClient = Wearable.getNodeClient(context)
    val connectedNodeListTask = nodeClient.connectedNodes

    connectedNodeListTask.addOnSuccessListener { nodeList: List<Node> ->
        if (nodeList.isNotEmpty()) {
            val dataClient = Wearable.getDataClient(context)
            val putDataMapReq = PutDataMapRequest.create(WATCHLIST_PATH)
            val currentUserId = if (GlobalSettings.currentUserExist()) GlobalSettings.getCurrentUser().id else ""
            // The order is read inside the success callback, so it is the value stored when the
            // node query completes. Without a current user the key is just "customOrderWL".
            val customOrder = TTPreferenceManager.getPreferences(context).getString("customOrderWL$currentUserId", "")
            // When nothing is stored, the item is still sent, but without the watchlist_order key.
            if (customOrder.isNotEmpty()) {
                // Underscore-separated ids become a list with empty segments dropped, so "5__9_"
                // gives ["5","9"].
                val arrayList = customOrder.split("_").filter { it.isNotEmpty() } as ArrayList<String>
                putDataMapReq.dataMap.putStringArrayList(WATCHLIST_ORDER, arrayList)
            }
            putDataMapReq.setUrgent()
            val putDataRequest = putDataMapReq.asPutDataRequest()

            dataClient.putDataItem(putDataRequest).addOnFailureListener { e ->
                TTHandledException.action("WearableWatchlistsSynchronization syncWatchlistData", e)
            }
        }
    }.addOnFailureListener { e ->
        TTHandledException.action("WearableWatchlistsSynchronization syncWatchlistData", e)
    }
}

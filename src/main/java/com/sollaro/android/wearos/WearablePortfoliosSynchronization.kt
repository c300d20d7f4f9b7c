/*
 * Sends the current user's custom portfolio order to connected Wear OS devices through the
 * Wearable Data Layer. The node query runs first. Only when it succeeds with at least one node is
 * the order read from preferences and written as an urgent data item at the portfolios path.
 * Failures of the query and of the write both go to TTHandledException under one tag.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException
import com.sollaro.android.util.TTPreferenceManager

private const val PORTFOLIOS_PATH = "/portfolios"
private const val PORTFOLIOS_ORDER = "portfolios_order"

fun syncPortfoliosData(context: Context) {
    val nodeClient = Wearable.getNodeClient(context)
    val connectedNodeListTask = nodeClient.connectedNodes

    connectedNodeListTask.addOnSuccessListener { nodeList: List<Node> ->
        if (nodeList.isNotEmpty()) {
            val dataClient = Wearable.getDataClient(context)
            val putDataMapReq = PutDataMapRequest.create(PORTFOLIOS_PATH)
            // Without a current user the key is just "customOrderPF"; a user id of 42 gives
            // "customOrderPF42".
            val currentUserId = if (GlobalSettings.currentUserExist()) GlobalSettings.getCurrentUser().id else ""
            val customOrder = TTPreferenceManager.getPreferences(context).getString("customOrderPF$currentUserId", "")
            if (customOrder.isNotEmpty()) {
                // Empty segments are dropped, so "12_7__3_" splits into "12","7","","3","" and
                // becomes ["12","7","3"].
                val arrayList = customOrder.split("_").filter { it.isNotEmpty() } as ArrayList<String>
                putDataMapReq.dataMap.putStringArrayList(PORTFOLIOS_ORDER, arrayList)
            }
            putDataMapReq.setUrgent()
            val putDataRequest = putDataMapReq.asPutDataRequest()

            dataClient.putDataItem(putDataRequest).addOnFailureListener { e ->
                TTHandledException.action("WearablePortfoliosSynchronization syncPortfoliosData", e)
            }
        }
    }.addOnFailureListener { e ->
        TTHandledException.action("WearablePortfoliosSynchronization syncPortfoliosData", e)
    }
}

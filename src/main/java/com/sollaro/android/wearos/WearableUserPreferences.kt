/*
 * Sends the chosen language code to connected Wear OS devices as an urgent Data Layer item, but
 * only after a node query finds at least one node. Failures of the query and of the write both go
 * to TTHandledException.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.TTHandledException

private const val PREFERENCES_PATH = "preferences"

private const val LANGUAGE_KEY = "Language"

fun sendUserPreferences(context: Context, languageCode: String) {
    val nodeClient = Wearable.getNodeClient(context)
    val connectedNodeListTask = nodeClient.connectedNodes

    connectedNodeListTask.addOnSuccessListener { nodeList: List<Node> ->
        if (nodeList.isNotEmpty()) {
            val dataClient = Wearable.getDataClient(context)
            // The item path becomes "/stockmarkets/preferences"; the constant has no leading
            // slash, so the prefix supplies it.
            val putDataMapReq = PutDataMapRequest.create("/stockmarkets/$PREFERENCES_PATH")
            putDataMapReq.dataMap.putString(LANGUAGE_KEY, languageCode)
            // setUrgent asks the Data Layer to deliver the item without its usual batching delay.
            putDataMapReq.setUrgent()
            val putDataRequest = putDataMapReq.asPutDataRequest()

            dataClient.putDataItem(putDataRequest).addOnFailureListener { e ->
                TTHandledException.action("WearableCommunication sendUserPreferences", e)
            }
        }
    }.addOnFailureListener { e ->
        TTHandledException.action("WearableCommunication sendUserPreferences", e)
    }
}

/*
 * Pushes the user token to a connected wearable as an urgent data item at /stockmarkets/auth. It
 * first asks for the connected nodes and writes only when at least one exists. Failures of the
 * node query and of the write are both passed to TTHandledException instead of being thrown.
 */
package com.sollaro.android.wearos

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.sollaro.android.util.TTHandledException

fun syncAuthenticationToken(context: Context, userToken: String) {
    val wearableClient = Wearable.getNodeClient(context)
    val nodesTask = wearableClient.getConnectedNodes()

    nodesTask.addOnSuccessListener {nodes ->
        if (nodes.isNotEmpty()) {
            val dataClient = Wearable.getDataClient(context)
            val putDataMapRequest = PutDataMapRequest.create("$STOCKMARKETS_PATH/$AUTH_PATH")

            putDataMapRequest.dataMap.apply {
                putString(USER_TOKEN_KEY, userToken)
            }

            // Urgent marks the item for prompt delivery instead of batched syncing.
            putDataMapRequest.setUrgent()
            val request = putDataMapRequest.asPutDataRequest()
            val task = dataClient.putDataItem(request)
            task.addOnFailureListener { error ->
                TTHandledException.action("WearableCommunication syncAuthenticationToken", error)
            }
        }
    }?.addOnFailureListener { error ->
        TTHandledException.action("WearableCommunication syncAuthenticationToken", error)
    }
}

private const val AUTH_PATH = "auth"
private const val USER_TOKEN_KEY = "UserToken"

// Stand-in for FCM's service and message (needs Google's servers).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}
}

/**
 * Holds only the sender, the data and a title and body, unlike FCM's message, which carries many
 * more fields.
 */
class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}

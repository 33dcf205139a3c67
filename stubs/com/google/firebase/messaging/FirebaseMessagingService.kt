// Stand-in for FCM's service and message (needs Google's servers), named as the app calls them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onMessageReceived(remoteMessage: c_2?) {}
}

class c_2(private val from: String?, private val data: Map<String, String>, private val notification: Notification?) {
    fun b() = data
    fun c() = from
    fun d() = notification

    class Notification(private val title: String?, private val body: String?) {
        fun b() = title
        fun a() = body
    }
}

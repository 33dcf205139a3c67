/*
 * Turns incoming FCM messages into system notifications. onMessageReceived checks two sources in
 * turn: a data payload whose "pinpoint.notification.silentPush" equals "0", and the message's
 * notification object. Each match sets isTitleAvailable and then calls showNotification, so a
 * message carrying both can post two notifications. showNotification reads isTitleAvailable
 * instead of a parameter, so the field must be set just before each call.
 */
package org.synorel.toeflmobile

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService (){
    /**
     * Null until the first shown message. Only true adds a title to the notification.
     */
    private var isTitleAvailable:Boolean? = null
    private val NOTIFICATION_CHANNEL_ID = "fcm_default_channel"
    private fun showNotification(title:String, body:String,deeplink:String){

        val mNotificationManager:NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;


        // Repeating this on every call is harmless, because for an existing channel ID the system
        // keeps the channel's original importance and vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications",importance)
            notificationChannel.description = "Channel description"
            notificationChannel.enableVibration(true)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        var pendingNotificationClickIntent = PendingIntent.getActivity(this,0, Intent(this, MainActivity::class.java),PendingIntent.FLAG_UPDATE_CURRENT)

        if (deeplink != ""){

            var url: String = "org.synorel.toeflmobile://$deeplink"
            Log.d("DeepLink","Url is: $url");
            pendingNotificationClickIntent = PendingIntent.getActivity(this, 0, Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT)

        }


        val notificationBuilder = NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
        // small icon
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        // content text
        notificationBuilder.setContentText(body)
        // auto cancel
        notificationBuilder.setAutoCancel(true)
        // content intent
        notificationBuilder.setContentIntent(pendingNotificationClickIntent)
        // isTitleAvailable is set from the message being shown.
        if (isTitleAvailable == true){
            // content title
            notificationBuilder.setContentTitle(title)
        }


        // The ID is random in 0..10000 inclusive, so notifications normally stack, but two that
        // draw the same ID collide and the later one replaces the earlier.
        mNotificationManager.notify(IntRange(0,10000).random(), notificationBuilder.build());

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d("Notification_Android", "From: ${remoteMessage?.from}")

        if (remoteMessage != null) {
            if (remoteMessage.data != null) {
                // Message received with a data payload

                Log.d("Notification_Android", "Message data payload: " + remoteMessage.data)

                var data = remoteMessage.data
                // Only payloads with silentPush exactly "0" are shown, and a missing key reads as
                // null and is skipped. A missing title would become the string "null" through
                // toString, which is why isTitleAvailable is computed first to hide it.
                if (data["pinpoint.notification.silentPush"] == "0"){
                    isTitleAvailable = data["pinpoint.notification.title"] != null
                    showNotification(remoteMessage.data["pinpoint.notification.title"].toString(),remoteMessage.data["pinpoint.notification.body"].toString(),remoteMessage.data["pinpoint.deeplink"] ?: "");
                }

            }
        }

        // If there is a 'notification object' inside the notification
        if (remoteMessage != null) {
            // This path passes an empty deeplink, so a tap opens MainActivity. FCM delivers
            // notification messages here only while the app is in the foreground.
            remoteMessage.notification?.let {

                Log.d("Notification_Android", "Message Notification Body: ${it.title}")
                isTitleAvailable = it.title != null
                showNotification(it.title.toString(),it.body.toString(),"");
            }
        };
    }



}

/*
 * Runs the app host by hand under Robolectric. It sends each method named in the comma-separated
 * calls property and prints the reply. It then feeds each semicolon-separated push message to the
 * messaging service and prints every notification shown, with where its click leads.
 */
package org.synorel.toeflmobile

import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The host's part: Android, the Dart side (-Dcalls) and FCM (-Dpush); see README. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (name in split(System.getProperty("calls"), ",")) println("$name -> ${call(activity, name)}")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        for (message in split(System.getProperty("push"), ";")) {
            // Pairs are split at their first '=', so a=b=c gives a to b=c, and a piece with no '='
            // maps its text to itself.
            val pairs = split(message, ",").associate { it.substringBefore('=') to it.substringAfter('=') }
            val data = pairs.filterKeys { !it.startsWith("notification.") }
            // If any notification. key was present, a notification object is built from
            // notification.title and notification.body, either of which may be null; otherwise the
            // message is data-only.
            service.onMessageReceived(RemoteMessage("start", data, if (data.size == pairs.size) null
                else RemoteMessage.Notification(pairs["notification.title"], pairs["notification.body"])))
        }
        for (shown in shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications) {
            val click = shadowOf(shown.contentIntent).savedIntent
            println("notification: ${shown.extras.get(EXTRA_TITLE)} / ${shown.extras.get(EXTRA_TEXT)} -> ${click.data ?: click.component}")
        }
    }

    /**
     * A null property counts as empty and blank pieces are dropped, so an absent property or a
     * trailing separator adds nothing.
     */
    private fun split(text: String?, separator: String) = text.orEmpty().split(separator).filter { it.isNotBlank() }
}

/** Sends [method] as the Dart side would and waits up to a minute for the reply. */
fun call(activity: MainActivity, method: String): Any? {
    // Unit marks that no reply has come yet, since success may deliver null; if a minute passes
    // with no reply, Unit itself is returned.
    var reply: Any? = Unit
    activity.flutterView.send("flutter.native/helper", method, object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "$errorCode $errorMessage" }
        override fun notImplemented() { reply = "notImplemented" }
    })
    val end = System.currentTimeMillis() + 60_000
    while (reply == Unit && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return reply
}

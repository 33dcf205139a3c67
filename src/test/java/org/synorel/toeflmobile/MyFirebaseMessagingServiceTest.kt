/*
 * Robolectric tests of how MyFirebaseMessagingService turns FCM messages into notifications. A
 * data message with silentPush 0 shows its title and body and opens its deep link, or MainActivity
 * when it has none. A notification object shows its own title and body, and any other silentPush
 * value, or none, shows nothing. shown reads every notification posted so far through the shadow
 * NotificationManager.
 */
package org.synorel.toeflmobile

import android.app.Notification
import android.app.Notification.EXTRA_TEXT
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val shown get() = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications

    private fun Notification.text(key: String = EXTRA_TEXT) = extras.getCharSequence(key)?.toString()
    /**
     * Builds a data-only message from sender s with no notification object and feeds it straight
     * to onMessageReceived.
     */
    private fun data(vararg pairs: Pair<String, String>) = service.onMessageReceived(RemoteMessage("s", mapOf(*pairs), null))

    @Test
    fun dataMessageShowsNotificationOpeningItsDeepLink() {
        data("pinpoint.notification.silentPush" to "0", "pinpoint.notification.title" to "Hi",
            "pinpoint.notification.body" to "Ready", "pinpoint.deeplink" to "lesson/3")
        data("pinpoint.notification.silentPush" to "0", "pinpoint.notification.body" to "Plain")
        // Sorting by text puts Plain before Ready, so the destructuring gets the plain
        // notification first and the linked one second.
        val (plain, linked) = shown.sortedBy { it.text() }
        assertEquals("Hi", linked.text(Notification.EXTRA_TITLE))
        assertEquals("Ready", linked.text())
        assertEquals("org.synorel.toeflmobile://lesson/3", shadowOf(linked.contentIntent).savedIntent.dataString)
        assertEquals(MainActivity::class.java.name, shadowOf(plain.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun notificationObjectShowsItsTitleAndBody() {
        service.onMessageReceived(RemoteMessage("s", mapOf(), RemoteMessage.Notification("T", "Body")))
        assertEquals("T", shown.single().text(Notification.EXTRA_TITLE))
        assertEquals("Body", shown.single().text())
    }

    @Test
    fun onlySilentPushZeroShowsNotification() {
        data("pinpoint.notification.silentPush" to "1", "pinpoint.notification.body" to "B")
        data("pinpoint.notification.body" to "B")
        assertEquals(0, shown.size)
    }
}

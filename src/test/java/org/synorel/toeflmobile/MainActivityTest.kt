/*
 * Robolectric tests of MainActivity's channel replies, its secure window and its signature check,
 * of AESUtils, and of the pinning-failure receiver. Replies go through call from Start.kt, which
 * sends a method on the helper channel as the Dart side would and waits for the answer.
 */
package org.synorel.toeflmobile

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import javax.crypto.AEADBadTagException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() creates, starts and resumes the activity, and JUnit makes a new test instance per
     * test method, so every test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = activity.applicationContext

    @Test
    fun startSecuresWindow() = assertNotEquals(0, activity.window.attributes.flags and FLAG_SECURE)

    @Test
    fun getDeviceTokenRepliesWithTheSameToken() {
        // The second call must match the first, so the activity has to hand back one token rather
        // than a new one per call.
        val token = call(activity, "getDeviceToken") as String
        assertTrue(token.isNotEmpty())
        assertEquals(token, call(activity, "getDeviceToken"))
    }

    @Test
    fun checkAppSignatureRepliesWithTheCheck() =
        assertEquals(MainActivity.checkAppSignature(context), call(activity, "checkAppSignature"))

    @Test
    fun otherMethodsAreNotImplemented() = assertEquals("notImplemented", call(activity, "noSuchMethod"))

    @Test
    fun checkAppSignatureRules() {
        // An empty signature list must pass the check, and so must an unknown signature once the
        // installer is set to that package name.
        val info = PackageInfo().apply { packageName = context.packageName; signatures = arrayOf() }
        shadowOf(context.packageManager).installPackage(info)
        assertTrue(MainActivity.checkAppSignature(context))
        info.signatures = arrayOf(Signature("3082"))
        shadowOf(context.packageManager).installPackage(info)
        context.packageManager.setInstallerPackageName(context.packageName, "com.android.vending")
        assertTrue(MainActivity.checkAppSignature(context))
    }

    @Test(expected = AEADBadTagException::class)
    fun aesGcmRoundTripsAndRefusesAlteredBytes() {
        val key = AESUtils.getRawKey()
        val sealed = AESUtils.encryptGcm("text".toByteArray(), key)
        assertEquals("text", String(AESUtils.decryptGcm(sealed, key)))
        // Flipping one byte of the ciphertext makes the second decrypt fail its tag check; the
        // test passes only when that AEADBadTagException is thrown.
        sealed.data[0]++
        AESUtils.decryptGcm(sealed, key)
    }

    @Test
    fun sslPinningIsFalseWithoutHostAndReportsReachTheReceiver() {
        // The reply must be false here; the broadcast below uses the report action that the
        // pinning code sends on failure.
        assertEquals(false, call(activity, "getSslPinningResult"))
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.datatheorem.android.trustkit.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT").putExtra("report", "r1"))
        // LocalBroadcastManager delivers through a handler on the main looper, so the looper must
        // be idled before the log is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag(MainActivity.DEBUG_TAG).any { it.msg.contains("r1") })
    }
}

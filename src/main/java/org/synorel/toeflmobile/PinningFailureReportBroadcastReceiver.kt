/*
 * Logs the report extra of each pinning-failure broadcast under MainActivity's debug tag; a
 * missing extra is logged as null.
 */
package org.synorel.toeflmobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class PinningFailureReportBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i(MainActivity.DEBUG_TAG, "Pinning failure report: ${intent.getStringExtra("report")}")
    }
}

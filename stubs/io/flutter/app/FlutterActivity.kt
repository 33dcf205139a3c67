// Stand-in for Flutter's v1 engine embedding (not served): flutterView keeps each channel's handler.
package io.flutter.app

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

open class FlutterActivity : Activity() {
    val flutterView get() = this
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    /**
     * Calls the handler directly on the calling thread with no encoding, unlike Flutter, which
     * passes encoded messages through its engine.
     */
    fun send(channel: String, method: String, result: MethodChannel.Result) =
        handlers.getValue(channel)!!.onMethodCall(MethodCall(method), result)
}

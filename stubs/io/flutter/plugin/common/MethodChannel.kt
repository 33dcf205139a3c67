// Stand-in for Flutter's method channel (see io.flutter.app.FlutterActivity).
package io.flutter.plugin.common

import io.flutter.app.FlutterActivity

/**
 * Carries only the method name; Flutter's MethodCall also carries arguments.
 */
class MethodCall(val method: String)

class MethodChannel(private val view: FlutterActivity, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        view.handlers[name] = handler
    }
}

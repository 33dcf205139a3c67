// Stand-in for the registrant that Flutter's tool generates: no plugin is known, so it registers none.
package io.flutter.plugins

import io.flutter.app.FlutterActivity

object GeneratedPluginRegistrant {
    /**
     * Registers nothing, unlike the generated registrant, which registers each plugin the app
     * depends on.
     */
    fun registerWith(activity: FlutterActivity) {}
}

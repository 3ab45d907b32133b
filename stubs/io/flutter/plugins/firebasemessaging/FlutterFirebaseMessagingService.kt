// Stand-in for the firebase_messaging plugin's push service: no messages arrive here, it only
// keeps the plugin registrant that the application hands it.
package io.flutter.plugins.firebasemessaging

import io.flutter.plugin.common.PluginRegistry

/**
 * Unlike the plugin's real class, a Service, this object only stores the registrant.
 */
object FlutterFirebaseMessagingService {
    var registrant: PluginRegistry.PluginRegistrantCallback? = null
        private set

    fun setPluginRegistrant(callback: PluginRegistry.PluginRegistrantCallback) {
        registrant = callback
    }
}

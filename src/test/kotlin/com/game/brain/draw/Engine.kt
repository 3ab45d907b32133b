// Does the Flutter engine's part for the example and the tests, and no more: hands both plugins a
// Registrar over the stubs' messenger, then sends them method calls and listens as Dart would.
package com.game.brain.draw

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.ad.flutter_ad_manager_plugin.FlutterAdManagerPlugin
import com.brarevia.flutter_qxplay_plugin.FlutterQxplayPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An engine that is not in the foreground, as a background engine, has no activity for the plugins. */
class Engine(val app: Myapp, foreground: Boolean = true) {
    /**
     * Built through setup(), so the activity has been created, started and resumed before any
     * plugin registers. The plugins do not receive it directly: they get it through the
     * application's current activity.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each Engine owns its own messenger. A second Engine's registrations never replace the
     * handlers that this engine's calls reach.
     */
    private val messenger = BinaryMessenger()

    init {
        // This must run before the plugins register, so that any activity() lookup made during
        // registration finds this activity. MyappTest shows getCurrentActivity throws
        // NullPointerException while none is set. A background engine sets it too; only its
        // registrar hides it.
        app.setCurrentActivity(activity)
        val registrar = object : PluginRegistry.Registrar {
            override fun messenger() = messenger
            override fun context(): Context = app
            // A background engine answers null even though the application holds an activity.
            // FlutterQxplayPluginTest shows the qxplay plugin then sets no method handler at all.
            override fun activity() = if (foreground) app.getCurrentActivity() else null
        }
        FlutterAdManagerPlugin.registerWith(registrar)
        FlutterQxplayPlugin.registerWith(registrar)
    }

    /** Sends a method call; answers ["success", value], ["error", code, message] or ["not implemented"]. */
    fun call(channel: String, method: String, arguments: Map<String, Any?> = emptyMap()): List<Any?> {
        // The answer stays "no answer" if the handler has not called the Result by the time
        // invokeMethod returns. A reply sent later is lost.
        var answer = listOf<Any?>("no answer")
        messenger.invokeMethod(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = listOf("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = listOf("error", errorCode, errorMessage)
            }
            override fun notImplemented() { answer = listOf("not implemented") }
        })
        return answer
    }

    /** Installs an app whose one activity opens store pages, as the Play Store and a browser do. */
    fun install(packageName: String, enabled: Boolean) {
        // Robolectric's shadow package manager is used, so the installed app exists only for
        // package queries and intent resolution inside this test process.
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                this.enabled = enabled
            }
        })
        // The activity's class name is derived from the package and never loaded. Only its intent
        // filter matters for resolving store links.
        val activity = ComponentName(packageName, "$packageName.Main")
        packages.addActivityIfNotPresent(activity)
        // The filter matches VIEW intents with market: or https: data, so either store link can
        // resolve to this app. This matters once checkActivities(true) makes an unresolvable start
        // throw.
        packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
            addDataScheme("https")
        })
    }

    /**
     * Passes null as the listen arguments. If no plugin set a stream handler on the channel, the
     * stub messenger throws IllegalStateException.
     */
    fun listen(channel: String, onEvent: (Any?) -> Unit) {
        messenger.listen(channel, null, object : EventChannel.EventSink {
            override fun success(event: Any?) = onEvent(event)
        })
    }
}

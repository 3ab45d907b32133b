/*
 * Checks the ad-manager plugin's channel through an Engine: the version reply, whether a package
 * is installed and enabled, the store launches and the argument errors. Each test gets the
 * Robolectric application and a fresh foreground Engine from the property initialisers. Installs
 * go into Robolectric's package manager, and launched activities are read back from the
 * application's shadow, oldest first.
 */
package com.game.brain.draw

import android.content.Intent
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterAdManagerPluginTest {
    private val app = RuntimeEnvironment.getApplication() as Myapp
    private val engine = Engine(app)

    /**
     * Always targets the flutter_ad_manager_plugin channel. The pairs become the argument map, so
     * call("launch") sends an empty map.
     */
    private fun call(method: String, vararg arguments: Pair<String, Any?>) =
        engine.call("flutter_ad_manager_plugin", method, mapOf(*arguments))

    /** The started activity's action, page and package. */
    private fun started() = shadowOf(app).nextStartedActivity.let { listOf(it.action, it.dataString, it.`package`) }

    @Test
    fun getPlatformVersion() {
        assertEquals(listOf("success", "Android ${Build.VERSION.RELEASE}"), call("getPlatformVersion"))
    }

    @Test
    fun isAppEnabledOnlyForAnInstalledEnabledApp() {
        engine.install("org.example.on", enabled = true)
        engine.install("org.example.off", enabled = false)
        assertEquals(listOf("success", true), call("isAppEnabled", "packageName" to "org.example.on"))
        assertEquals(listOf("success", false), call("isAppEnabled", "packageName" to "org.example.off"))
        // A package that was never installed answers false, not an error.
        assertEquals(listOf("success", false), call("isAppEnabled", "packageName" to "org.example.missing"))
    }

    @Test
    fun launchOpensThePlayStoreApp() {
        // Activity checks are off here, so Robolectric records the market intent aimed at
        // com.android.vending even though no such app is installed.
        assertEquals(listOf("success", null), call("launch", "packageName" to "org.example.game"))
        // The referrer is utm_source=<package> URL-encoded, so its = appears as %3D.
        assertEquals(listOf(Intent.ACTION_VIEW,
            "market://details?id=org.example.game&referrer=utm_source%3Dorg.example.game", "com.android.vending"),
            started())
    }

    @Test
    fun launchOpensTheWebStoreWithoutThePlayStore() {
        // With checks on, the market intent cannot resolve, so the https page is expected instead.
        // The browser installed next resolves it, and the package stays null so that any matching
        // app may open it.
        shadowOf(app).checkActivities(true)
        engine.install("org.example.browser", enabled = true)
        assertEquals(listOf("success", null), call("launch", "packageName" to "org.example.game"))
        assertEquals(listOf(Intent.ACTION_VIEW,
            "https://play.google.com/store/apps/details?id=org.example.game&referrer=utm_source%3Dorg.example.game", null),
            started())
    }

    @Test
    fun launchWorksFromABackgroundEngine() {
        shadowOf(app).checkActivities(true)
        engine.install("org.example.browser", enabled = true)
        assertEquals(listOf("success", null),
            Engine(app, foreground = false).call("flutter_ad_manager_plugin", "launch", mapOf("packageName" to "org.example.game")))
        // Without an activity the page opens from the application context, which needs a new task.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=org.example.game&referrer=utm_source%3Dorg.example.game",
            intent.dataString)
        // Masks out every other flag so that only FLAG_ACTIVITY_NEW_TASK is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun missingPackageNameIsAnErrorAndAnUnknownMethodNotImplemented() {
        // The error code is the method's name and the message names the missing argument. rate is
        // not a method of this plugin.
        assertEquals(listOf("error", "isAppEnabled", "packageName == null"), call("isAppEnabled"))
        assertEquals(listOf("error", "launch", "packageName == null"), call("launch"))
        assertEquals(listOf("not implemented"), call("rate"))
    }
}

/*
 * Drives the qxplay plugin over its method channel and its ad event channel, and checks what
 * reaches the stub SDKAgent and what comes back as events. Events are recorded only after listen()
 * has attached a sink to the event channel. Each event arrives as a map and is reduced by told()
 * to its method and ad type for comparison.
 */
package com.game.brain.draw

import android.os.Build
import com.ew.sdk.InitCallback
import com.ew.sdk.SDKAgent
import com.ew.sdk.ads.model.AdBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlutterQxplayPluginTest {
    private val engine = Engine(RuntimeEnvironment.getApplication() as Myapp)
    /**
     * Filled by the sink that listen() attaches. Each event is cast to a map, so a non-map event
     * would throw ClassCastException.
     */
    private val events = ArrayList<Map<*, *>>()

    private fun call(method: String, vararg arguments: Pair<String, Any?>) =
        engine.call("flutter_qxplay_plugin", method, mapOf(*arguments))

    private fun listen() = engine.listen("flutter_qxplay_plugin.event.ad") { events += it as Map<*, *> }

    /** Each event's method and ad type. */
    private fun told() = events.map { "${it["method"]} ${it["type"]}" }

    @Test
    fun getPlatformVersion() {
        assertEquals(listOf("success", "Android ${Build.VERSION.RELEASE}"), call("getPlatformVersion"))
    }

    @Test
    fun aBackgroundEngineRegistersNoPluginAsTheSdkNeedsAnActivity() {
        // Shares the application with engine, which already holds a current activity, yet this
        // registrar's activity() is null.
        val background = Engine(engine.app, foreground = false)
        // Not implemented, because nothing set a handler on this background engine's own
        // messenger.
        assertEquals(listOf("not implemented"), background.call("flutter_qxplay_plugin", "getPlatformVersion"))
    }

    @Test
    fun settersHandTheirValuesToTheSdk() {
        assertEquals(listOf("success", null), call("setDebug", "debug" to true))
        assertEquals(listOf("success", null), call("setFacebookTestId", "id" to "facebook-device"))
        assertEquals(listOf("success", null), call("setAdmobTestId", "id" to "admob-device"))
        assertTrue(SDKAgent.debug)
        assertEquals("facebook-device", SDKAgent.facebookTestId)
        assertEquals("admob-device", SDKAgent.admobTestId)
    }

    @Test
    fun initLoadsAdsAndForwardsEventsOnlyOnceDartListens() {
        // Called before any listener exists, so the load events reach no sink and nothing is
        // recorded.
        call("init")
        assertEquals(emptyList<Any>(), events)
        listen()
        // The second init loads again. The SDK reports banner, interstitial and video in that
        // order, each as a start and then a success.
        assertEquals(listOf("success", null), call("init"))
        assertEquals(listOf("onLoad banner", "onLoadSucceeded banner", "onLoad interstitial",
            "onLoadSucceeded interstitial", "onLoad video", "onLoadSucceeded video"), told())
        // Load events carry no msg key.
        assertTrue(events.all { it.keys == setOf("method", "type", "name", "id") })
    }

    @Test
    fun listenerEventsBecomeMapsWithMsgOnlyForInitAndError() {
        call("init")
        listen()
        val ad = AdBase("video", "network", "ad-1")
        // The listener that init handed to the SDK.
        SDKAgent.listener!!.run {
            onAdInit(ad, "ready")
            onAdError(ad, "no fill", IllegalStateException())
            onAdClicked(ad)
            // A null ad, and the view, view-end and no-found events, are expected to add nothing,
            // so exactly three maps arrive.
            onAdClicked(null)
            onAdView(ad)
            onAdViewEnd(ad)
            onAdNoFound(ad)
        }
        val fields = arrayOf("type" to "video", "name" to "network", "id" to "ad-1")
        assertEquals(listOf(mapOf("method" to "onInit", *fields, "msg" to "ready"),
            mapOf("method" to "onError", *fields, "msg" to "no fill"),
            mapOf("method" to "onClicked", *fields)), events)
    }

    @Test
    fun hasAnswersTheSdksValue() {
        // Restarts the SDK with no ad loaded, whatever was loaded earlier, so every has* call
        // answers false until init loads again.
        SDKAgent.onCreate(engine.activity, object : InitCallback {
            override fun onStart() {}
            override fun onEnd() {}
        })
        val pages = arrayOf("page" to "home")
        val calls = listOf("hasBanner", "hasInterstitial", "hasVideo")
        assertEquals(calls.map { listOf("success", false) }, calls.map { call(it, *pages) })
        call("init")
        assertEquals(calls.map { listOf("success", true) }, calls.map { call(it, *pages) })
    }

    @Test
    fun showsAndHidesReachTheSdk() {
        listen()
        call("init")
        // Drops init's load events so that only show and hide events are compared.
        events.clear()
        for (method in listOf("showBanner", "hideBanner", "showInterstitial", "hideInterstitial", "showVideo")) {
            assertEquals(listOf("success", null), call(method, "page" to "level"))
        }
        // A video show produces three events: show, rewarded and closed.
        assertEquals(listOf("onShow banner", "onClosed banner", "onShow interstitial", "onClosed interstitial",
            "onShow video", "onRewarded video", "onClosed video"), told())
    }

    @Test
    fun missingArgumentsAreErrorsNamedAfterTheirMethodAndAnUnknownMethodNotImplemented() {
        // Each method is paired with the argument it requires. showBanner, hideBanner and
        // hideInterstitial are not listed; the SDK's versions of these take an activity, not a
        // page.
        val missing = mapOf("setDebug" to "debug", "setFacebookTestId" to "id", "setAdmobTestId" to "id",
            "hasBanner" to "page", "hasInterstitial" to "page", "hasVideo" to "page",
            "showInterstitial" to "page", "showVideo" to "page")
        for ((method, argument) in missing) {
            assertEquals(listOf("error", method, "$argument == null"), call(method))
        }
        assertEquals(listOf("not implemented"), call("pause"))
    }
}

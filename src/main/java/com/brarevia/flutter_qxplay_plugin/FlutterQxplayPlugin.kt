/*
 * Bridges a Flutter app to the SDKAgent ad SDK. Dart calls on the method channel arrive in
 * onMethodCall, which checks the required argument and forwards to a private wrapper around
 * SDKAgent. Ad events flow the other way: init installs an AdListener that turns each event into a
 * string map and pushes it to mAdEventSink. That sink is set only when Dart listens on the event
 * channel, so events raised before a listener exists are dropped. Calling "init" also starts SDK
 * setup, and ads load only once the SDK reports that setup has ended.
 */
package com.brarevia.flutter_qxplay_plugin

import android.app.Activity
import android.os.Build

import com.ew.sdk.AdListener
import com.ew.sdk.InitCallback
import com.ew.sdk.SDKAgent
import com.ew.sdk.ads.model.AdBase

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Holds the activity that SDK setup, ad loading and banner show and hide run against, so that
 * activity must stay usable while ads are in use.
 */
class FlutterQxplayPlugin(var mActivity: Activity) : MethodChannel.MethodCallHandler {
    /**
     * Stays null until Dart subscribes to the ad event channel; each listener callback checks it
     * on every event rather than capturing it once.
     */
    var mAdEventSink: EventChannel.EventSink? = null

    /**
     * Called only from the event channel's onListen in registerWith, so a new subscription
     * replaces the previous sink.
     */
    private fun setAdEventSink(eventSink: EventChannel.EventSink?) {
        mAdEventSink = eventSink
    }

    /**
     * Every branch answers the result exactly once. A missing required argument becomes an error
     * whose code is the method name and whose message names the argument, for example "hasVideo"
     * with no "page" gives code "hasVideo" and message "page == null".
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android " + Build.VERSION.RELEASE)
            }
            "setDebug" -> {
                // call.argument yields null when the key is absent, which is the case rejected
                // below.
                val debug = call.argument<Boolean>("debug")
                if (debug != null) {
                    setDebug(debug)
                    result.success(null)
                } else {
                    result.error("setDebug", "debug == null", null)
                }
            }
            "setFacebookTestId" -> {
                val id = call.argument<String>("id")
                if (id != null) {
                    setFacebookTestId(id)
                    result.success(null)
                } else {
                    result.error("setFacebookTestId", "id == null", null)
                }
            }
            "setAdmobTestId" -> {
                val id = call.argument<String>("id")
                if (id != null) {
                    setAdmobTestId(id)
                    result.success(null)
                } else {
                    result.error("setAdmobTestId", "id == null", null)
                }
            }
            "init" -> {
                // Replies at once, before SDK setup finishes; whether ads are ready is learned
                // later from the ad events or the has* queries.
                init()
                result.success(null)
            }
            "hasBanner" -> {
                val page = call.argument<String>("page")
                if (page != null) {
                    // The Boolean from SDKAgent goes back to Dart unchanged, for example "page":
                    // "main" resolves to true or false.
                    result.success(hasBanner(page))
                } else {
                    result.error("hasBanner", "page == null", null)
                }
            }
            "hasInterstitial" -> {
                val page = call.argument<String>("page")
                if (page != null) {
                    result.success(hasInterstitial(page))
                } else {
                    result.error("hasInterstitial", "page == null", null)
                }
            }
            "hasVideo" -> {
                val page = call.argument<String>("page")
                if (page != null) {
                    result.success(hasVideo(page))
                } else {
                    result.error("hasVideo", "page == null", null)
                }
            }
            "showBanner" -> {
                // Banner calls take no page argument, unlike the interstitial and video ones, and
                // act on the stored activity instead.
                showBanner()
                result.success(null)
            }
            "showInterstitial" -> {
                val page = call.argument<String>("page")
                if (page != null) {
                    showInterstitial(page)
                    result.success(null)
                } else {
                    result.error("showInterstitial", "page == null", null)
                }
            }
            "showVideo" -> {
                val page = call.argument<String>("page")
                if (page != null) {
                    showVideo(page)
                    result.success(null)
                } else {
                    result.error("showVideo", "page == null", null)
                }
            }
            "hideBanner" -> {
                hideBanner()
                result.success(null)
            }
            "hideInterstitial" -> {
                hideInterstitial()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun setDebug(debug: Boolean) {
        SDKAgent.setDebug(debug)
    }

    private fun setFacebookTestId(id: String) {
        SDKAgent.setFacebookTestId(id)
    }

    private fun setAdmobTestId(id: String) {
        SDKAgent.setAdmobTestId(id)
    }

    /**
     * The listener is installed before onCreate, so any event the SDK raises from setup onward is
     * forwarded. Calling init again installs a fresh listener and runs setup again.
     */
    private fun init() {
        // Forward every SDK ad event to the Flutter event channel
        SDKAgent.setAdListener(object : AdListener {
            override fun onAdInit(adBase: AdBase?, msg: String?) {
                // Events without an AdBase are dropped, as every map field except msg comes from
                // it.
                if (adBase == null) return
                // Every forwarded event has the same shape: "method" names the callback, and
                // "type", "name" and "id" come from the AdBase. Only init and error events also
                // carry "msg", so an onAdShow event arrives as four entries and an onAdError event
                // as five.
                val map: Map<String, String?> = mapOf(
                        "method" to "onInit",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId,
                        "msg" to msg
                )
                // With no listener on the Dart side this does nothing, and the event is not kept
                // for later.
                mAdEventSink?.success(map)
            }

            override fun onAdStartLoad(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onLoad",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            override fun onAdLoadSucceeded(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onLoadSucceeded",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            // Only the message reaches Dart; the exception argument is not put in the map.
            override fun onAdError(adBase: AdBase?, msg: String?, error: Exception?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onError",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId,
                        "msg" to msg
                )
                mAdEventSink?.success(map)
            }

            override fun onAdShow(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onShow",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            override fun onAdClicked(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onClicked",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            override fun onAdClosed(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onClosed",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            // Sent as "onRewarded", so Dart can tell a reward apart from the plain close event
            // that follows a video.
            override fun onRewarded(adBase: AdBase?) {
                if (adBase == null) return
                val map: Map<String, String?> = mapOf(
                        "method" to "onRewarded",
                        "type" to adBase.type,
                        "name" to adBase.name,
                        "id" to adBase.adId
                )
                mAdEventSink?.success(map)
            }

            // View, view-end and not-found callbacks send nothing to Dart, so Dart sees no event
            // for them.
            override fun onAdView(adBase: AdBase?) {
                // do nothing
            }

            override fun onAdViewEnd(adBase: AdBase?) {
                // do nothing
            }

            override fun onAdNoFound(adBase: AdBase?) {}
        })
        // Ads are requested only from onEnd, so loading starts once the SDK reports that setup has
        // ended, not right after onCreate returns.
        SDKAgent.onCreate(mActivity, object : InitCallback {
            override fun onStart() {}
            override fun onEnd() {
                SDKAgent.onLoadAds(mActivity)
            }
        })
    }

    private fun hasBanner(page: String): Boolean {
        // The page string is passed through as is; the has*, showInterstitial and showVideo calls
        // all use it as the SDK's placement key.
        return SDKAgent.hasBanner(page)
    }

    private fun hasInterstitial(page: String): Boolean {
        return SDKAgent.hasInterstitial(page)
    }

    private fun hasVideo(page: String): Boolean {
        return SDKAgent.hasVideo(page)
    }

    private fun showBanner() {
        // Shows on the activity captured at registration, not on whatever activity is current.
        SDKAgent.showBanner(mActivity)
    }

    private fun showInterstitial(page: String) {
        SDKAgent.showInterstitial(page)
    }

    private fun showVideo(page: String) {
        SDKAgent.showVideo(page)
    }

    private fun hideBanner() {
        // Both hide calls take the activity and no page, so they act on whatever the SDK is
        // showing there.
        SDKAgent.hideBanner(mActivity)
    }

    private fun hideInterstitial() {
        SDKAgent.hideInterstitial(mActivity)
    }

    companion object {
        /** Plugin registration.  */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // The channel name must match the one the Dart side uses, or its calls find no
            // handler.
            val channel = MethodChannel(registrar.messenger(), "flutter_qxplay_plugin")
            // The plugin keeps the activity that the registrar holds at registration time. An engine
            // without one, such as a background engine, gets no plugin, as the SDK needs an activity.
            val plugin = FlutterQxplayPlugin(registrar.activity() ?: return)
            channel.setMethodCallHandler(plugin)
            // Ad events use a separate channel name from method calls, so Dart listens to this
            // stream apart from the calls it makes.
            val eventChannel = EventChannel(registrar.messenger(), "flutter_qxplay_plugin.event.ad")
            eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                    // The sink from the latest subscription is the one all later ad events go to.
                    plugin.setAdEventSink(eventSink)
                }

                override fun onCancel(arguments: Any?) {
                }
            })
        }
    }
}

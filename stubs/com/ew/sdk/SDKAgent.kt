// Stand-in for the ad SDK com.ew.sdk, which no registry serves: a plain ad network with no server.
// It keeps its settings and listener, loads one ad of each kind when asked and tells the listener
// each step; every call is logged.
package com.ew.sdk

import android.app.Activity
import android.app.Application
import android.util.Log
import com.ew.sdk.ads.model.AdBase

private const val TAG = "SDKAgent"

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "BaseApplication.onCreate")
    }
}

interface InitCallback {
    fun onStart()
    fun onEnd()
}

interface AdListener {
    fun onAdInit(adBase: AdBase?, msg: String?)
    fun onAdStartLoad(adBase: AdBase?)
    fun onAdLoadSucceeded(adBase: AdBase?)
    fun onAdError(adBase: AdBase?, msg: String?, error: Exception?)
    fun onAdShow(adBase: AdBase?)
    fun onAdClicked(adBase: AdBase?)
    fun onAdClosed(adBase: AdBase?)
    fun onRewarded(adBase: AdBase?)
    fun onAdView(adBase: AdBase?)
    fun onAdViewEnd(adBase: AdBase?)
    fun onAdNoFound(adBase: AdBase?)
}

object SDKAgent {
    private const val BANNER = "banner"
    private const val INTERSTITIAL = "interstitial"
    private const val VIDEO = "video"

    var debug = false
        private set
    var facebookTestId: String? = null
        private set
    var admobTestId: String? = null
        private set
    var listener: AdListener? = null
        private set
    private val loaded = LinkedHashMap<String, AdBase>()
    private var loads = 0

    fun setDebug(debug: Boolean) {
        Log.i(TAG, "setDebug $debug")
        this.debug = debug
    }

    fun setFacebookTestId(id: String) {
        Log.i(TAG, "setFacebookTestId $id")
        facebookTestId = id
    }

    fun setAdmobTestId(id: String) {
        Log.i(TAG, "setAdmobTestId $id")
        admobTestId = id
    }

    fun setAdListener(listener: AdListener) {
        Log.i(TAG, "setAdListener")
        this.listener = listener
    }

    /** Starts the SDK anew, with no ad loaded. */
    fun onCreate(activity: Activity, callback: InitCallback) {
        Log.i(TAG, "onCreate ${activity.javaClass.name}")
        loaded.clear()
        callback.onStart()
        callback.onEnd()
    }

    fun onLoadAds(activity: Activity) {
        Log.i(TAG, "onLoadAds ${activity.javaClass.name}")
        for (type in listOf(BANNER, INTERSTITIAL, VIDEO)) {
            val ad = AdBase(type, "local", "$type-${++loads}")
            listener?.onAdStartLoad(ad)
            loaded[type] = ad
            listener?.onAdLoadSucceeded(ad)
        }
    }

    fun hasBanner(page: String) = has(BANNER, page)
    fun hasInterstitial(page: String) = has(INTERSTITIAL, page)
    fun hasVideo(page: String) = has(VIDEO, page)

    private fun has(type: String, page: String): Boolean {
        Log.i(TAG, "has $type on $page: ${type in loaded}")
        return type in loaded
    }

    fun showBanner(activity: Activity) = show(BANNER, activity.javaClass.name)
    fun showInterstitial(page: String) = show(INTERSTITIAL, page)

    fun showVideo(page: String) {
        val ad = show(VIDEO, page) ?: return
        listener?.onRewarded(ad)
        listener?.onAdClosed(ad)
    }

    private fun show(type: String, where: String): AdBase? {
        Log.i(TAG, "show $type on $where")
        return loaded[type]?.also { listener?.onAdShow(it) }
    }

    fun hideBanner(activity: Activity) = hide(BANNER, activity)
    fun hideInterstitial(activity: Activity) = hide(INTERSTITIAL, activity)

    private fun hide(type: String, activity: Activity) {
        Log.i(TAG, "hide $type on ${activity.javaClass.name}")
        loaded[type]?.let { listener?.onAdClosed(it) }
    }
}

/*
 * Application subclass that starts Flutter initialization, Firebase messaging plugin registration
 * and Umeng pre-initialization at process start. It also holds a settable reference to a current
 * Activity.
 */
package com.game.brain.draw

import android.app.Activity
import android.content.Context

import androidx.multidex.MultiDex

import com.ew.sdk.BaseApplication
import com.umeng.commonsdk.UMConfigure

import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService
import io.flutter.view.FlutterMain

class Myapp : BaseApplication(), PluginRegistry.PluginRegistrantCallback {

    private var mCurrentActivity: Activity?=null

    override fun onCreate() {
        super.onCreate()
        FlutterMain.startInitialization(this)
        FlutterFirebaseMessagingService.setPluginRegistrant(this)
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","Google")
    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install runs here so secondary dex classes are loadable before onCreate.
        MultiDex.install(this)
    }

    /**
     * Registers nothing with the given registry.
     */
    override fun registerWith(registry: PluginRegistry?) {

    }

    /**
     * Throws NullPointerException if setCurrentActivity has not been called first.
     */
    fun getCurrentActivity(): Activity {
        return mCurrentActivity!!
    }

    fun setCurrentActivity(mCurrentActivity: Activity) {
        this.mCurrentActivity = mCurrentActivity
    }

}

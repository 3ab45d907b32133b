/*
 * Bridges the Flutter method channel "flutter_ad_manager_plugin" to Android: it reports the OS
 * release, checks whether a package is installed and enabled, and opens a store page for a
 * package. registerWith creates the channel and attaches one handler that holds the registrar.
 * onMethodCall dispatches on the method name and passes the Result to a helper, which answers it
 * once.
 */
package com.ad.flutter_ad_manager_plugin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.PluginRegistry.Registrar

class FlutterAdManagerPlugin(private val mRegistrar: PluginRegistry.Registrar)
  : MethodCallHandler {

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "flutter_ad_manager_plugin")
      channel.setMethodCallHandler(FlutterAdManagerPlugin(registrar))
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "isAppEnabled") {
      // When packageName is absent, the call fails with an error whose code is the method name,
      // e.g. "isAppEnabled".
      val packageName = call.argument<String>("packageName")

      if (packageName != null) {
        isAppEnabled(packageName, result)
      } else {
        result.error("isAppEnabled", "packageName == null", null)
      }
    } else if (call.method == "launch") {
      val packageName = call.argument<String>("packageName")

      if (packageName != null) {
        launchGooglePlay(packageName, result)
      } else {
        result.error("launch", "packageName == null", null)
      }
    } else {
      result.notImplemented()
    }
  }

  private fun isAppEnabled(packageName: String, result: Result) {
    try {
      // getApplicationInfo throws NameNotFoundException for a package that is not installed. That
      // case is also answered false, so false means either not installed or disabled.
      val isEnabled: Boolean? = mRegistrar.context().packageManager.getApplicationInfo(packageName, 0)?.enabled

      result.success(isEnabled ?: false)
    } catch (e: PackageManager.NameNotFoundException) {
      result.success(false)
    }
  }

  // Opens the Play Store app, falling back to the web store page when it is not installed.
  private fun launchGooglePlay(packageName: String, result: Result) {
    try {
      val intent = Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=$packageName&referrer=utm_source%3D$packageName"))
      intent.setPackage("com.android.vending")
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      
      // FLAG_ACTIVITY_NEW_TASK lets the start succeed when activeContext is the application
      // context rather than an Activity.
      mRegistrar.activeContext().startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      // Only ActivityNotFoundException leads here; the https page can be handled by any browser.
      mRegistrar.activeContext().startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3D$packageName"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // Success with null is sent after either launch path. An exception from the fallback start
    // skips this line.
    result.success(null)
  }
}

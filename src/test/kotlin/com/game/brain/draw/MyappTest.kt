/*
 * Checks what the application sets up when Robolectric creates it, as seen through the stubs, and
 * checks its current-activity holder.
 */
package com.game.brain.draw

import android.app.Activity
import com.umeng.commonsdk.UMConfigure
import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService
import io.flutter.view.FlutterMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyappTest {
    private val app = RuntimeEnvironment.getApplication() as Myapp

    @Test
    fun startUpStartsFlutterRegistersForMessagingAndPreInitialisesUmeng() {
        // Robolectric has already run the application's start-up by now, so the stubs hold what it
        // passed them.
        assertSame(app, FlutterMain.startedWith)
        assertSame(app, FlutterFirebaseMessagingService.registrant)
        // The registrant must accept a null registry without throwing.
        FlutterFirebaseMessagingService.registrant!!.registerWith(null)
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey)
        assertEquals("Google", UMConfigure.sChannel)
    }

    @Test
    fun currentActivityIsGivenBackOnceSet() {
        // Before any activity is set, the getter throws NullPointerException instead of returning
        // null.
        assertThrows(NullPointerException::class.java) { app.getCurrentActivity() }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        app.setCurrentActivity(activity)
        assertSame(activity, app.getCurrentActivity())
    }
}

// Stand-in for the Flutter engine's FlutterMain: no engine is loaded here, the start only keeps
// the context that it was given and logs.
package io.flutter.view

import android.content.Context
import android.util.Log

object FlutterMain {
    var startedWith: Context? = null
        private set

    /**
     * Loads no engine, unlike Flutter's version, which loads its native library.
     */
    fun startInitialization(applicationContext: Context) {
        startedWith = applicationContext
        Log.i("FlutterMain", "startInitialization")
    }
}

// Runs the app and both plugins from a file of steps (see README.md and example-calls.txt):
// mvn -q test -Dtest=Example -Dcalls=FILE
package com.game.brain.draw

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Example {
    companion object {
        /** Sends Android's log to the output from the app's start on. */
        @JvmStatic @BeforeClass
        fun logToOutput() {
            System.setProperty("robolectric.logging", "stdout")
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as Myapp
        println("application ${app.javaClass.name}")
        val engine = Engine(app)
        // From here on, an activity start that no installed app resolves throws. A store launch
        // therefore fails unless an earlier install step added a matching app.
        shadowOf(app).checkActivities(true)
        // The file is named by the calls system property. Without that property, getProperty gives
        // null and the File constructor throws NullPointerException.
        val steps = File(System.getProperty("calls")).readLines().map { it.trim() }
        // Blank lines and lines starting with # are skipped. Each step splits on runs of
        // whitespace, so a value can never contain spaces.
        for (words in steps.filter { it.isNotEmpty() && !it.startsWith("#") }.map { it.split(Regex("\\s+")) }) {
            when (words[0]) {
                "listen" -> engine.listen(words[1]) { println("event ${words[1]} $it") }
                "call" -> {
                    // Words after the channel and method are key=value pairs. For example,
                    // debug=true becomes Boolean true, while id=abc stays a String. A word without
                    // = fails the destructuring, and a repeated key keeps its last value.
                    val arguments = words.drop(3).associate {
                        val (key, value) = it.split("=", limit = 2)
                        key to (value.toBooleanStrictOrNull() ?: value)
                    }
                    val answer = engine.call(words[1], words[2], arguments)
                    println("${words[1]}.${words[2]} -> " + when (answer[0]) {
                        "success" -> "success ${answer[1]}"
                        "error" -> "error ${answer[1]}: ${answer[2]}"
                        else -> answer[0]
                    })
                    // Drains every activity the call started. nextStartedActivity removes and
                    // returns the oldest one, and its null ends the sequence.
                    generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                        println("started ${it.action} ${it.data} ${it.`package`}")
                    }
                }
                "install" -> engine.install(words[1], enabled = words.getOrNull(2) != "disabled")
                else -> error("unknown step: ${words.joinToString(" ")}")
            }
        }
    }
}

/*
 * Records the single answer to one channel call as a value, an error code or "notImplemented".
 * await keeps idling the main looper until that answer arrives.
 */
package com.bowen.catlas

import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side's result for one call; await runs the paused main looper until it comes. */
class Answer : MethodChannel.Result {
    @Volatile var done = false
    var value: Any? = null
    var code: String? = null

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        code = errorCode
        done = true
    }

    override fun success(result: Any?) {
        value = result
        done = true
    }

    override fun notImplemented() {
        code = "notImplemented"
        done = true
    }

    /**
     * Polls for up to 60 s, sleeping 5 ms between idles, then throws IllegalStateException "no
     * answer".
     */
    fun await(): Answer {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        check(done) { "no answer" }
        return this
    }

    /**
     * The cast checks only that the value is a Map; it does not check key or value types.
     */
    @Suppress("UNCHECKED_CAST")
    val map get() = value as Map<String, Any?>
}

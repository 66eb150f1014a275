package com.bowen.catlas

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side's result for one call; await runs the paused main looper until it comes. */
class Answer : e1.k_2 {
    @Volatile var done = false
    var value: Any? = null
    var code: String? = null

    override fun a(code: String, message: String?, details: Any?) {
        this.code = code
        done = true
    }

    override fun b(value: Any?) {
        this.value = value
        done = true
    }

    override fun c() {
        code = "notImplemented"
        done = true
    }

    fun await(): Answer {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        check(done) { "no answer" }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    val map get() = value as Map<String, Any?>
}

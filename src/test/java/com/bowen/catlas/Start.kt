/*
 * A Robolectric walkthrough rather than an assertion test: it runs the vision calls on a real
 * photo, then plays a GPS device against the location channel. It prints each call's answer and
 * each message the app sends to Dart. Photo, tap, output path and coordinates come from system
 * properties, with defaults for everything except the photo.
 */
package com.bowen.catlas

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.util.function.BiConsumer

/**
 * Starts MainActivity and plays the Dart side and the GPS device (README: "Start"):
 * -Dphoto=path [-DcropX=0..1 -DcropY=0..1] [-Dout=cutout.png] [-Dlat=.. -Dlon=..]
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.messenger
        // Prints every app-to-Dart message, such as tracking status and fixes.
        messenger.dart = BiConsumer { channel, call -> println("app -> $channel ${call.method}: ${call.arguments}") }
        // Awaits each answer and shows byte arrays as sizes, so the PNG is not dumped.
        fun call(channel: String, method: String, arguments: Map<String, Any>? = null): Answer {
            val answer = Answer().also { messenger.call(channel, method, arguments, it) }.await()
            val shown = (answer.value as? Map<*, *>)?.mapValues { (_, v) -> if (v is ByteArray) "<${v.size} bytes>" else v }
            println("$channel $method -> ${answer.code ?: shown ?: answer.value}")
            return answer
        }

        val source = File(System.getProperty("photo") ?: error("give the photo as -Dphoto=path"))
        // Copied into the app's data directory; VisionTest shows that a file outside it fails with
        // vision_failed.
        val photo = File(activity.dataDir, source.name).apply { writeBytes(source.readBytes()) }
        // Lowercase hex of the file's SHA-256; VisionTest shows that uppercase fails.
        val hash = MessageDigest.getInstance("SHA-256").digest(photo.readBytes()).joinToString("") { "%02x".format(it) }
        val image = mapOf("path" to photo.path, "hash" to hash)
        call("catlas/vision", "processImage", image + ("detectOnly" to true))
        // Missing properties are dropped. Give both or neither, since VisionTest shows that cropX
        // alone fails.
        val tap = listOf("cropX", "cropY").mapNotNull { key -> System.getProperty(key)?.let { key to it.toDouble() } }
        val cutOut = call("catlas/vision", "processImage", image + tap)
        (cutOut.value as? Map<*, *>)?.get("png")?.let { png ->
            val out = File(System.getProperty("out") ?: "target/cutout.png").apply { writeBytes(png as ByteArray) }
            println("PNG written to ${out.path}")
        }
        call("catlas/vision", "release")

        val device = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        fun switch(provider: String, enabled: Boolean) {
            println("device: $provider ${if (enabled) "on" else "off"}")
            device.setProviderEnabled(provider, enabled)
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun feed() {
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = System.getProperty("lat", "39.9042").toDouble()
                longitude = System.getProperty("lon", "116.4074").toDouble()
                accuracy = 8f
                time = System.currentTimeMillis()
            }
            println("device: fix ${fix.latitude}, ${fix.longitude}")
            device.simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
        }
        switch(LocationManager.GPS_PROVIDER, true)
        switch(LocationManager.NETWORK_PROVIDER, true)
        // Not awaited yet, because the answer needs the fix that feed supplies.
        val current = Answer().also { messenger.call("catlas/location", "getCurrentLocation", null, it) }
        feed()
        println("catlas/location getCurrentLocation -> ${current.await().code ?: current.value}")
        call("catlas/location", "startTracking")
        // Expect "locating" from network off with gps on, "disabled" from gps off, and "locating"
        // from gps on again; the next fix is then streamed.
        switch(LocationManager.GPS_PROVIDER, false)
        switch(LocationManager.NETWORK_PROVIDER, false)
        switch(LocationManager.GPS_PROVIDER, true)
        feed()
        call("catlas/location", "stopTracking")
    }
}

/*
 * Robolectric tests drive catlas/location through the activity's messenger and use a
 * ShadowLocationManager as the device. Every message the app sends to Dart is recorded in sent as
 * "channel method arguments". The tests cover the one-shot fix, status and fix streaming while
 * tracking, and silence from a listener that has been replaced.
 */
package com.bowen.catlas

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var activity: MainActivity
    private lateinit var device: ShadowLocationManager
    private val sent = ArrayList<String>()

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Captures messages going from the app to Dart, in the order they are sent.
        activity.messenger.dart = java.util.function.BiConsumer { channel, call ->
            sent.add("$channel ${call.method} ${call.arguments}")
        }
    }

    /**
     * Returned without awaiting, so a test can feed a fix before waiting.
     */
    private fun call(method: String) = Answer().also { activity.messenger.call("catlas/location", method, null, it) }

    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 116.4
        accuracy = 5f
        time = System.currentTimeMillis()
    }

    private fun switch(provider: String, enabled: Boolean) {
        device.setProviderEnabled(provider, enabled)
        // Runs the provider callbacks posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun currentLocationAnswersTheFixOrAnErrorWithEveryProviderOff() {
        switch(LocationManager.GPS_PROVIDER, true)
        val answer = call("getCurrentLocation")
        device.simulateLocation(fix(39.9))
        // The accuracy set as 5f comes back as a Float, not as the Double 5.0.
        assertEquals(mapOf("latitude" to 39.9, "longitude" to 116.4, "accuracy" to 5f), answer.await().value)
        switch(LocationManager.GPS_PROVIDER, false)
        switch(LocationManager.NETWORK_PROVIDER, false)
        // With both providers off, the request fails at once without registering a listener.
        assertEquals("location_unavailable", call("getCurrentLocation").await().code)
    }

    @Test
    fun trackingSendsFixesAndProviderStatusUntilStopped() {
        switch(LocationManager.GPS_PROVIDER, true)
        switch(LocationManager.NETWORK_PROVIDER, true)
        call("startTracking").await()
        device.simulateLocation(fix(39.9))
        switch(LocationManager.NETWORK_PROVIDER, false)
        switch(LocationManager.GPS_PROVIDER, false)
        switch(LocationManager.GPS_PROVIDER, true)
        call("stopTracking").await()
        device.simulateLocation(fix(40.0))
        switch(LocationManager.GPS_PROVIDER, false)
        assertEquals(listOf(
            "catlas/location status locating",
            "catlas/location location {latitude=39.9, longitude=116.4, accuracy=5.0}",
            "catlas/location status locating",
            "catlas/location status disabled",
            "catlas/location status locating",
        ), sent)
    }

    @Test
    fun aFixReachingAReplacedListenerIsIgnored() {
        call("startTracking").await()
        // Captured before the second start replaces and unregisters it.
        val replaced = activity.tracker.activeListener!!
        call("startTracking").await()
        sent.clear()
        // Called directly because it is no longer registered; neither a fix nor a provider change
        // may reach Dart.
        replaced.onLocationChanged(fix(39.9))
        replaced.onProviderDisabled(LocationManager.GPS_PROVIDER)
        assertFalse(sent.any())
    }
}

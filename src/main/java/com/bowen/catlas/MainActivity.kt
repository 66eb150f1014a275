/*
 * Sets up the Flutter engine's native side: a vision handler plus a location channel, whose calls
 * reach a shared tracker and a one-shot location request. requestLocation and handleLocation share
 * pendingLocation and locationListener. Every answer passes through handleLocation, which
 * unregisters the listener first and clears the pending result before answering.
 */
package com.bowen.catlas

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.vision.ActivityLocationListener
import app.vision.CatVisionHandler
import app.vision.LocationTracker
import app.vision.locationMap
import bridge.MultiChannelHandler
import embedding.HostActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class MainActivity : HostActivity() {
    @JvmField var locationListener: ActivityLocationListener? = null
    private var pendingLocation: MethodChannel.Result? = null
    /**
     * Set in configureEngine; a location call arriving earlier would find it uninitialised.
     */
    lateinit var tracker: LocationTracker

    override fun configureEngine(messenger: BinaryMessenger) {
        // The instance is not stored here; VisionTest reaches it as the host of the handler on
        // catlas/vision.
        CatVisionHandler(this, messenger)
        val channel = MethodChannel(messenger, "catlas/location")
        tracker = LocationTracker(this, channel)
        // The handler is installed after tracker is assigned, so no call can reach an unset
        // tracker.
        channel.setMethodCallHandler(MultiChannelHandler(5, this))
    }

    // One fix from the first enabled of gps and network. A request still waiting is answered with
    // an error first.
    fun requestLocation(result: MethodChannel.Result) {
        // With nothing pending, this only removes a leftover listener and returns.
        handleLocation(null, "Replaced by a newer request")
        pendingLocation = result
        val manager = tracker.locationManager
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
            ?: return handleLocation(null, "No location provider is enabled")
        val listener = ActivityLocationListener(this)
        locationListener = listener
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    }

    fun handleLocation(location: Location?, error: String?) {
        locationListener?.let { tracker.locationManager.removeUpdates(it) }
        locationListener = null
        // A later call finds null and returns, so each result is answered at most once.
        val result = pendingLocation ?: return
        pendingLocation = null
        if (location != null) result.success(locationMap(location))
        else result.error("location_unavailable", error, null)
    }
}

/*
 * Streams location data to the Dart side over one channel while tracking runs. start registers one
 * listener with both gps and network, then sends a single initial status based on whether either
 * provider is enabled. stop unregisters that listener. Fixes reach Dart through onLocation and
 * status changes through publishStatus.
 */
package app.vision

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/**
 * Latitude and longitude are Doubles and accuracy is a Float, so Dart sees 5f as 5.0.
 */
fun locationMap(location: Location): Map<String, Any> =
    mapOf("latitude" to location.latitude, "longitude" to location.longitude, "accuracy" to location.accuracy)

/**
 * Sends the Dart side each fix ("location") and whether a provider is on ("status": "locating" or
 * "disabled") while tracking runs.
 */
class LocationTracker(private val context: Context, private val channel: MethodChannel) {
    // The listener registered by the latest start, or null when not tracking; tests read it
    // through the field.
    @JvmField var activeListener: LocationListener? = null

    // Looks up the system service again on every access.
    val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun start() {
        // Removes any earlier listener first, so two calls to start leave only the newer one
        // registered.
        stop()
        val providers = arrayListOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        val listener = ProviderSwitchListener(this, providers)
        activeListener = listener
        for (provider in providers) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        }
        // Checked once after registering, so "disabled" is sent only when both providers are off
        // at start.
        publishStatus(if (providers.any { locationManager.isProviderEnabled(it) }) "locating" else "disabled")
    }

    fun stop() {
        activeListener?.let { locationManager.removeUpdates(it) }
        // A second stop finds null and does nothing.
        activeListener = null
    }

    fun onLocation(location: Location) = channel.invokeMethod("location", locationMap(location))

    fun publishStatus(status: String) = channel.invokeMethod("status", status)
}

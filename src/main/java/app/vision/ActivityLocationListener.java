/*
 * Forwards location fixes to MainActivity.handleLocation, but only while the activity's
 * locationListener field still points at this instance; the provider callbacks only check their
 * argument for null, and the status callback does nothing.
 */
package app.vision;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bowen.catlas.MainActivity;

public final class ActivityLocationListener implements LocationListener {
    public final MainActivity activity;

    public ActivityLocationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        MainActivity mainActivity = this.activity;
        // The identity check drops late fixes from a listener the activity has since replaced or
        // cleared, so only the current registration reaches handleLocation.
        if (mainActivity.locationListener == this) {
            mainActivity.handleLocation(location, null);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

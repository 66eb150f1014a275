/*
 * Feeds location fixes and provider changes to a LocationTracker, acting only while the tracker's
 * activeListener is this instance. Fixes go to onLocation; an enabled provider publishes locating;
 * a disabled one publishes locating if any listed provider is still enabled, else disabled.
 */
package app.vision;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProviderSwitchListener implements LocationListener {
    public final LocationTracker tracker;
    /**
     * Provider names, checked in list order when one is disabled.
     */
    public final ArrayList providers;

    public ProviderSwitchListener(LocationTracker tracker, ArrayList providers) {
        this.tracker = tracker;
        this.providers = providers;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        LocationTracker tracker = this.tracker;
        // Events from a listener the tracker has replaced are ignored.
        if ((ProviderSwitchListener) tracker.activeListener == this) {
            tracker.onLocation(location);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Object obj;
        Intrinsics.checkNotNullParameter(provider, "provider");
        LocationTracker tracker = this.tracker;
        if ((ProviderSwitchListener) tracker.activeListener == this) {
            ArrayList arrayList = this.providers;
            // An empty list leaves no provider to take over, so the status is disabled.
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                // Stops at the first enabled provider, leaving its name in obj; if none is enabled
                // obj ends as null.
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    String item = (String) obj;
                    if (tracker.getLocationManager().isProviderEnabled(item)) {
                        break;
                    }
                }
                // For providers [gps, network] with only network enabled, obj is network and
                // becomes locating; with both off it stays null and becomes disabled.
                if ((String) obj != null) {
                    obj = "locating";
                }
                if (obj == null) {
                    obj = "disabled";
                }
            } else {
                obj = "disabled";
            }
            tracker.publishStatus((String) obj);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        LocationTracker tracker = this.tracker;
        if ((ProviderSwitchListener) tracker.activeListener == this) {
            tracker.publishStatus("locating");
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

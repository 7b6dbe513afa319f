/*
 * Passes each geolocation answer on to the platform's GeolocationPermissions.Callback with origin,
 * allow and retain unchanged.
 */
package browser.api;

import android.webkit.GeolocationPermissions;

public class GeoPermissionCallback implements GeolocationCallback {
    int version = 1;

    /**
     * invoke uses this without a null check, so it has to be set.
     */
    GeolocationPermissions.Callback callback;

    public GeoPermissionCallback(GeolocationPermissions.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void invoke(String origin, boolean allow, boolean retain) {
        callback.invoke(origin, allow, retain);
    }
}

package com.norvanex.modulewebbase.impls;

/**
 * Engine-neutral geolocation permission callback: grants or denies origin, optionally remembered.
 */
public interface PermissionCallBack extends browser.api.GeolocationCallback {

    void invoke(String origin, boolean allow, boolean retain);
}

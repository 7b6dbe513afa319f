package com.norvanex.modulewebbase.impls;

/**
 * Engine-neutral geolocation permissions of an inner web view.
 */
public interface YjGeolocationPermissions {

    interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}

package com.norvanex.modulewebbase.impls;

import android.net.Uri;

import java.util.Map;

/**
 * Engine-neutral view of a resource request made by a web view.
 */
public interface WebResourceRequestBase {

    Uri getUrl();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}

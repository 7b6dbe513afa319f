package com.norvanex.modulefunc.syswebview;

import android.webkit.WebChromeClient;

/**
 * The chrome client base of the helper web views in this package; they override what they need.
 */
public class BaseWebChromeClient extends WebChromeClient {
}

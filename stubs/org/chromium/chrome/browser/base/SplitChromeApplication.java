// Stand-in for Chromium's application base (a host program, not rebuilt here): a plain Application.
package org.chromium.chrome.browser.base;

import android.app.Application;

public class SplitChromeApplication extends Application {
}

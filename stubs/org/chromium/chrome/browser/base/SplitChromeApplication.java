// Stand-in for Chromium's application base (Chromium is a host program, not rebuilt here): the
// plain application of the app's own base classes, which the browser application builds on.
package org.chromium.chrome.browser.base;

import com.norvanex.modulefunc.activitys.BaseApplication;

public class SplitChromeApplication extends BaseApplication {
}

/*
 * Builds a JavaScript snippet that injects a style tag hiding #circlereader-entry and can also
 * scale the page's root font size. It then posts the snippet to the app handler, where JsLoadTask
 * runs it in the web tab.
 */
package browser.ui.activities;

import android.text.TextUtils;

import app.prefs.MmkvPrefs;

import app.util.BrowserConfig;

import com.norvanex.modulefunc.activitys.BaseApplication;

class FontSizeStyleTask implements Runnable {
    final HomeActivityProgressTask owner;

    FontSizeStyleTask(final HomeActivityProgressTask t) {
        owner = t;
    }

    @Override
    public void run() {
        try {
            StringBuilder style = new StringBuilder();
            style.append("var o = document.createElement(\"style\");o.type = \"text/css\",o.innerText = '#circlereader-entry{display:none}',null != document.documentElement && document.documentElement.appendChild(o);");

            // Scaling applies only when SSL-ignore is off and font size is not tied to the system
            // setting, which defaults to true, so scaling is off by default.
            if (!BrowserConfig.getInstance().isIgnoreSsl() && !MmkvPrefs.getBoolean("fontsizewhithsys", true)) {
                float fontSize = MmkvPrefs.getFloat("fontsizev2", 1.0F);
                // A factor of 1.0 appends nothing. With 1.2 and a root size of "16px", the script
                // sets 19.2px, and its fontbugdom flag stops a repeat run from scaling twice.
                if (fontSize != 1.0F) {
                    style.append("var fontSize = document.documentElement.style.fontSize;if(window.fontbugdom||fontSize===\"\"){}else{window.fontbugdom = true;let end = fontSize.toLowerCase().indexOf('px')>-1?'px':'%';document.documentElement.style.fontSize = (parseFloat(fontSize)*");
                    style.append(fontSize);
                    style.append(")+end;}");
                }
            }

            String styleString = style.toString();
            if (!TextUtils.isEmpty(styleString)) {
                BaseApplication.getAppContext().getHandler().post(new JsLoadTask(this, styleString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

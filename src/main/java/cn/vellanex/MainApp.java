/*
 * Application subclass that starts analytics with the build's app key and installs the crash
 * handler before the base application's own onCreate runs.
 */
package cn.vellanex;

import android.content.Context;

import app.config.BuildInfo;
import app.analytics.Analytics;

import com.norvanex.modulemain.BrowserApp;

import crashhandler.CrashHandler;

public class MainApp extends BrowserApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {

        Analytics.init(this, BuildInfo.appKey, "自有");
        CrashHandler.install(this);
        super.onCreate();
    }
}

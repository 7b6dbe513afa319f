package com.norvanex.modulecommon.activitys;

/**
 * The light-app screen for the app's own pages (help documents, terms, the forum): ActivityLauncher
 * .startLightSysApp opens it with the "url", "name" and data that LightApp reads, each page in its
 * own document task.
 */
public class LightSysApp extends LightApp {
}

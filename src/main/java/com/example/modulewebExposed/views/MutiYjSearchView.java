package com.example.modulewebExposed.views;

import android.content.Context;

import com.norvanex.modulewebsys.view.SysInerWebView;

import browser.api.WebTab;

import app.core.CoreType;

/**
 * The browser's own search page ("yjsearch://go?q=..."): a system WebView page of a tab that
 * reports the YJSEARCHVIEW core, so the tab knows it shows search results rather than a site.
 */
public class MutiYjSearchView extends SysInerWebView {

    public MutiYjSearchView(WebTab tab, Context context) {
        super(tab, context, null);
    }

    @Override
    public int getCore() {
        return CoreType.YJSEARCHVIEW.getState();
    }

    /**
     * Runs the script a long press on the results page needs (free text selection).
     */
    public void loadOnLongJs(String js) {
        loadJs(js);
    }

    /**
     * The url of the results page shown.
     */
    public String getNewsPageUrl() {
        return getUrl();
    }
}

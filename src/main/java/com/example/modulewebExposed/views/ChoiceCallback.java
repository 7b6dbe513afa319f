/*
 * Turns the user's pick in the permission dialog opened by WebClientImpl.onPermissionRequest into
 * an answer for the page's OriginPermissionHandler. Positions 0 and 1 grant or refuse once; 2 and
 * 3 do the same and also store a record for the host through PermissionManager.upsertRecord,
 * tagged 0 for a grant and 1 for a refusal.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;

import com.norvanex.modulebase.views.PermissionChoiceDialog;

import browser.api.OriginPermissionHandler;

import app.util.WebUtils;

import app.permissions.PermissionManager;

class ChoiceCallback implements PermissionChoiceDialog.ChoiceListener {

    final WebClientImpl webClientImpl;
    final OriginPermissionHandler handler;
    /**
     * url is the origin passed back to the handler; host, derived from it by WebClientImpl, keys
     * the stored record.
     */
    final String url;
    final String host;

    ChoiceCallback(final WebClientImpl webClientImpl, final OriginPermissionHandler handler, final String url, final String host) {
        this.webClientImpl = webClientImpl;
        this.handler = handler;
        this.url = url;
        this.host = host;
    }

    @Override
    public void onChoice(int pos) {
        // A position outside 0 to 3 answers nothing.
        switch (pos) {
            case 0:
                handler.onOriginPermission(url, true, false);
                // A grant also asks for the app's location permission, so the view's context must
                // be an Activity.
                WebUtils.requestLocationPermission((Activity) webClientImpl.pageInitializer.newV2View.context);
                break;
            case 1:
                handler.onOriginPermission(url, false, false);
                break;
            case 2:
                // Allow and remember the choice for this host
                handler.onOriginPermission(url, true, false);
                WebUtils.requestLocationPermission((Activity) webClientImpl.pageInitializer.newV2View.context);
                PermissionManager.upsertRecord(host, webClientImpl.webView.getCurrentUrl(), "TWO", 0);
                break;
            case 3:
                // Deny and remember the choice for this host
                handler.onOriginPermission(url, false, false);
                PermissionManager.upsertRecord(host, webClientImpl.webView.getCurrentUrl(), "TWO", 1);
                break;
        }
    }
}

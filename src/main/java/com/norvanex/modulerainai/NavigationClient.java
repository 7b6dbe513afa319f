package com.norvanex.modulerainai;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;

import app.webview.api.WebViewProvider;
import app.webview.api.WebViewClient2;

import browser.api.WebRequest;

import org.greenrobot.eventbus.EventBus;

import app.util.UrlUtils;

class NavigationClient extends WebViewClient2 {
    final ViewReadyListener listener;

    NavigationClient(final ViewReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
        // The error flag is reset on every start. Hiding the container goes through runOnUiThread
        // so the view is changed on the UI thread.
        AiHelpView.setHasAiAssistantLoadError(listener.aiHelpView, false);
        if (AiHelpView.getErrorContainerView(listener.aiHelpView) != null) {
            AiHelpView.getActivity(listener.aiHelpView).runOnUiThread(() -> AiHelpView.getErrorContainerView(listener.aiHelpView).setVisibility(View.GONE));
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebViewProvider view, int errorCode, CharSequence description) {
        AiHelpView.showErrorPageFor(listener.aiHelpView, errorCode, description);
    }

    @Override
    public boolean shouldOverrideUrl(WebViewProvider view) {
        // False: a page whose certificate fails is cancelled, not passed over.
        return false;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebViewProvider view, WebRequest request, boolean redirect) {
        try {
            String url = request.getUrl().toString();
            // aihelp:// links are handled by the view itself
            if (url != null && url.startsWith("aihelp://")) {
                AiHelpView.handleAiHelpProtocolFor(listener.aiHelpView, url);
                return true;
            }
            // links to another host open in the main browser
            if (!TextUtils.equals(UrlUtils.getHost2(AiHelpView.getMainWebUrl(listener.aiHelpView)), UrlUtils.getHost2(url))) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
                if (AiHelpView.getCallback(listener.aiHelpView) != null) {
                    AiHelpView.getCallback(listener.aiHelpView).goBack();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

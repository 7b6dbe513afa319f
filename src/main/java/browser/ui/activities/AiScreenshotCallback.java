/*
 * Receives a screenshot from a web tab and posts an AiAssistantShowTask to the UI thread, carrying
 * the activity, help view, request id and tab so the show step can detect a stale capture.
 */
package browser.ui.activities;

import android.graphics.Bitmap;

import browser.api.WebTab;

import com.norvanex.modulerainai.AiHelpView;

class AiScreenshotCallback implements WebTab.BitmapCallback {
    final HomeActivity homeActivity;
    final AiHelpView callbackView;
    /**
     * The request number at capture time, later compared with the activity's aiRequestId.
     */
    final int requestId;
    final WebTab webTab;

    AiScreenshotCallback(final HomeActivity activity, final AiHelpView view, final int i, final WebTab tab) {
        homeActivity = activity;
        callbackView = view;
        requestId = i;
        webTab = tab;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        homeActivity.runOnUiThread(new AiAssistantShowTask(this, bitmap));
    }
}

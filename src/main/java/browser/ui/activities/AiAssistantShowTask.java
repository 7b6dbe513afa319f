/*
 * Shows a captured page screenshot in the AI assistant panel on the UI thread, but only when the
 * activity still holds the same help view and request id.
 */
package browser.ui.activities;

import android.graphics.Bitmap;

import com.norvanex.modulerainai.AiHelpView;

class AiAssistantShowTask implements Runnable {
    final AiScreenshotCallback owner;
    final Bitmap bitmap;

    AiAssistantShowTask(final AiScreenshotCallback callback, final Bitmap bitmap) {
        owner = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Only show the result if the view and request are still the current ones
        if (owner.homeActivity.aiHelpView == owner.callbackView) {
            int currentRequest = owner.homeActivity.aiRequestId;
            // A mismatch means a newer request has replaced this one, so the stale bitmap is
            // dropped.
            if (currentRequest == owner.requestId) {
                owner.callbackView.showAiAssistant(bitmap, owner.webTab);
            }
        }
    }
}

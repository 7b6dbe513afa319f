/*
 * Polls the current tab every 1.5 seconds while the translation panel is shown. It translates the
 * page again when the tab or its URL changes, and otherwise fetches newly added text to translate.
 * Tabs that support scripting get a "sync" command; other tabs are asked through a page script for
 * new items, which go to translateBatches. The task stops rescheduling itself once the panel is
 * hidden, or after it calls translatePage.
 */
package browser.translate;

import android.text.TextUtils;

import browser.api.WebTab;

import java.util.List;

class TranslatePollTask implements Runnable {

    TranslatePollTask(final WebTranslator webTranslator) {
        this.translator = webTranslator;
    }

    @Override
    public void run() {
        if (!translator.isPanelShown()) {
            return;
        }
        WebTab tab = translator.getCurrentWebView();
        if (!translator.canTranslate(tab)) {
            translator.mainHandler.postDelayed(this, 1500);
            return;
        }

        String url = translator.getWebUrl(tab);
        if (tab != translator.currentWebView) {
            translator.currentWebView = tab;
            translator.pageUrl = url;
            translator.translatePage();
            return;
        }
        if (!TextUtils.equals(url, translator.pageUrl)) {
            translator.pageUrl = url;
            translator.translatePage();
            return;
        }
        if (translator.showingOriginal) {
            translator.mainHandler.postDelayed(this, 1500);
            return;
        }
        if (translator.supportsScripting(tab)) {
            translator.sendCommand(tab, "sync");
            translator.mainHandler.postDelayed(this, 1500);
            return;
        }

        // The active flag allows only one script evaluation at a time; a tick that arrives during
        // an evaluation just reschedules.
        if (!translator.translating && !translator.active) {
            translator.active = true;
            // The captured request id lets a response be dropped if requestId has changed by the
            // time it arrives. active is cleared before that check, so even a stale response frees
            // the next poll.
            final int id = translator.requestId;
            translator.evaluateScript(tab,
                    "window.__rainseeTranslate?window.__rainseeTranslate.collectNew():'__RAINSEE_TRANSLATE_MISSING__'",
                    response -> {
                        translator.active = false;
                        if (id != translator.requestId) {
                            return;
                        }
                        // The sentinel is returned when the page-side translate object is absent,
                        // so the whole page is translated again.
                        if ("__RAINSEE_TRANSLATE_MISSING__".equals(response)) {
                            translator.translatePage();
                            return;
                        }
                        if (translator.showingOriginal) {
                            return;
                        }
                        List items = translator.parseItems(response);
                        if (!items.isEmpty()) {
                            translator.translateBatches(tab, items, id, false);
                        }
                    });
        }
        translator.mainHandler.postDelayed(this, 1500);
    }

    final WebTranslator translator;
}

package browser;

import browser.api.WebTab;

/**
 * Sends page-translation scripts to a tab's page.
 */
public class ApiResponseHelper {
    /**
     * Runs js in the page the tab shows; false when the tab shows no web page.
     */
    public static boolean sendTranslateCommand(WebTab tab, String js) {
        if (!tab.checkIsWeb()) {
            return false;
        }
        tab.evaluateJavascript(js, null);
        return true;
    }
}

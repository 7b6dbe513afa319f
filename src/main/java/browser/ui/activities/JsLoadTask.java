/*
 * Runs a script prepared by FontSizeStyleTask in the activity's current web tab; any exception is
 * printed rather than propagated.
 */
package browser.ui.activities;

class JsLoadTask implements Runnable {
    final FontSizeStyleTask owner;
    final String script;

    JsLoadTask(final FontSizeStyleTask d, final String s) {
        owner = d;
        script = s;
    }

    @Override
    public void run() {
        try {
            owner.owner.homeActivity.webTab.loadJs(script);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

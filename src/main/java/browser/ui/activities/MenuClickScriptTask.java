/*
 * Tells every loaded extension about a menu click. It builds one script that calls
 * onVellaNexKjCrxMenuClick on each entry of yujiancrxlist, then runs that script in the current
 * tab and in every registered extension web view.
 */
package browser.ui.activities;

import browser.utils.VellaNexCrxUtil;

class MenuClickScriptTask implements Runnable {
    final PlugMenuItemRunnable menuTask;
    final String menuId;
    final int menuIndex;

    MenuClickScriptTask(final PlugMenuItemRunnable menuTask, final String menuId, final int menuIndex) {
        this.menuTask = menuTask;
        this.menuId = menuId;
        this.menuIndex = menuIndex;
    }

    @Override
    public void run() {
        // String arguments go through jsLiteral, so they cannot break out of the single-quoted
        // literals. menuIndex is an int and is inserted as is.
        String script = "javascript:" +
                "if(window.yujiancrxlist){" +
                "for(item in yujiancrxlist){yujiancrxlist[item].funcs.onVellaNexKjCrxMenuClick('"
                + jsLiteral(menuId) + "','"
                + jsLiteral(menuTask.homeActivity.currentUrl) +
                "'," +
                menuIndex +
                ",'"
                + jsLiteral(menuTask.label) + "','"
                + jsLiteral(menuTask.extra) + "')" +
                "}}";
        menuTask.homeActivity.webTab.loadJs(script);
        VellaNexCrxUtil.getInstance().evaluateJsOnAll(menuTask.homeActivity.context, script);
    }

    private static String jsLiteral(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == ',' || c == ':' || c == '/' || c == '_' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}

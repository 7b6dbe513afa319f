/*
 * Opens the script editor filled with the parsed header. When persist is set it also saves the
 * script, and with injectNow it runs the script in the current tab. The tip dialog is dismissed in
 * every case.
 */
package browser.ui.activities;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

import app.database.dao.MySptDao;

class UserScriptInstallTask implements Runnable {
    final UserScriptHeaderParseTask parseTask;
    final String name;
    final String icon;
    final String description;
    final StringBuilder matches;

    UserScriptInstallTask(final UserScriptHeaderParseTask parseTask,
                          final String name,
                          final String icon,
                          final String description,
                          final StringBuilder matches) {
        this.parseTask = parseTask;
        this.name = name;
        this.icon = icon;
        this.description = description;
        this.matches = matches;
    }

    @Override
    public void run() {
        // The dialog is shown and filled first so saveBean() below stores these values.
        JsEditDialog.getInstance(parseTask.callback.homeActivity.context).show();
        JsEditDialog.getInstance(parseTask.callback.homeActivity.context)
         .showWithData(parseTask.script, name, icon, description, parseTask.callback.url, matches.toString());
        UserScriptInstallCallback callback = parseTask.callback;
        // Without persist, nothing is saved and the filled editor is left open for the user.
        if (callback.persist) {
            if (callback.injectNow) {
                JsEditDialog.getInstance(callback.homeActivity.context).saveBean();
                callback.homeActivity.webTab.loadJs(parseTask.script);
            } else {
                // The return value of getAllParsed is not used here. The dialog is then refilled
                // with showWithBean, passing null, before saving.
                MySptDao.getAllParsed();
                JsEditDialog.getInstance(parseTask.callback.homeActivity.context)
                 .showWithBean(parseTask.script, name, icon, description, parseTask.callback.url, matches.toString(), null);
                JsEditDialog.getInstance(parseTask.callback.homeActivity.context).saveBean();
            }
        }
        TipDialog.dismiss();
    }
}

package com.norvanex.modulefunc.safe;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.norvanex.modulecommon.views.IconEditDialog;

/**
 * The icon editor opened from the site panel to pin the page: saving goes on to create the
 * launcher shortcut, and the panel forgets the editor once it closes.
 */
class ShortcutCreateListener implements IconEditDialog.IconEditCallback {
    final ActionHandler handler;

    ShortcutCreateListener(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onEditFinished(LauncherIconBean resultBean) {
        handler.safeUtil.popupView = null;
    }

    @Override
    public boolean onSaveIntercept(LauncherIconBean resultBean) {
        return false;
    }
}

/*
 * Save-button handler for the bookmark edit dialog. It reads and checks the title and URL, then
 * hands the write to a SaveBookmarkTask on the GeekThreadPool before dismissing and hiding the
 * keyboard. A new bookmark may first need a login when the net-box option is checked, and may also
 * get a launcher icon.
 */
package com.norvanex.moduleuser.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.moduleuser.R;

import java.io.File;

import app.database.dao.LauncherIconDao;
import org.greenrobot.eventbus.EventBus;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

class SaveBookmarkClickListener implements View.OnClickListener {

    SaveBookmarkClickListener(final BookmarkEditDialog dialog) {
        this.dialog = dialog;
    }

    final BookmarkEditDialog dialog;

    @Override
    public void onClick(View view) {
        EditText titleInput = dialog.mMDrawercontentView.findViewById(R.id.et_title);
        String title = titleInput.getText().toString();
        EditText urlInput = dialog.mMDrawercontentView.findViewById(R.id.et_url);
        if (urlInput != null) {
            dialog.url = urlInput.getText().toString();
            if (!TextUtils.isEmpty(dialog.url) && !UrlUtils.isSupportedUrl(dialog.url)) {
                dialog.url = URLUtil.guessUrl(dialog.url);
            }
        }
        // An empty title stops here with a toast and the dialog stays open, though dialog.url has
        // already been updated.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showGlobalToast(dialog.mContext.getString(R.string.title_cannot_null));
            return;
        }
        if (TextUtils.isEmpty(dialog.editId) && dialog.sendToNetBox != null && dialog.sendToNetBox.isChecked()) {
            UserMsgBean user = UserSession.getCurrentUser();
            // With no current user or no token, the save stops and a prompt offers login through
            // LoginDialogButtonListener.
            if (user == null || TextUtils.isEmpty(user.getToken())) {
                AppUtils.showMessage(dialog.mContext, -1, R.string.tip, R.string.need_login_book, new LoginDialogButtonListener(this));
                return;
            }
        }
        if (TextUtils.isEmpty(dialog.editId) && BookmarkPrefs.getBoolean("UserPreference_cbtolunche", false)) {
            boolean useIcon = dialog.useIconBox.isChecked();
            String url = dialog.url;
            // A file URL under the base dir is rewritten to the same file name in
            // FileUtils.getDirPath(), the path SaveBookmarkTask copies the file to.
            if (url.startsWith("file://" + FileUtils.getBaseDir())) {
                try {
                    String filename = FileUtils.getDirPath() + "/" + new File(url.replace("file://", "")).getName();
                    url = "file://" + filename;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LauncherIconDao.insertLauncherIcon(title, url, useIcon);
            EventBus.getDefault().post(new UpdateGridFirstEvent());
        }
        GeekThreadPools.executeWithGeekThreadPool(new SaveBookmarkTask(this, title));
        dialog.dismiss();
        KeyboardUtils.hideKeyboard(view);
    }
}

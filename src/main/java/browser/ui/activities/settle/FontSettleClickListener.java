/*
 * Handles a choice in the font menu. Item 0 clears the custom font settings at once, and item 1
 * opens the font picker only after the storage permission check passes. Any other item shows a
 * loading tip and hands its menu index to FontUploadTask on a GeekThreadPools thread; that task's
 * runnables later dismiss the tip.
 */
package browser.ui.activities.settle;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulemain.R;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import app.util.FileUtils;
import app.util.WebUtils;

class FontSettleClickListener implements OnMenuItemClickListener {
    final WebSettleActivity activity;
    final String[] options;

    FontSettleClickListener(final WebSettleActivity activity, final String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(String itemString, int which) {
        // This is cleared for every choice, before the branch is picked.
        MmkvPrefs.putBoolean("FONTESETTLE_POWER", false);
        if (which == 0) {
            BrowserSettings.setString("FONTABOT", "");
            BrowserSettings.setString("UP_CHINAFONTNAME", "");
            activity.reloadSettings();
            activity.showChangeSuccessDialog();
            return;
        } else if (which == 1) {
            if (FileUtils.checkStoragePermission(activity, activity.getString(R.string.permission_ttf))) {
                activity.showFontPicker();
            }
            return;
        }
        // The stored links are cleared before the upload, and FontUploadTask sets them again only
        // when uploadFontFile returns non-empty text.
        BrowserSettings.setString("FONTABOT", "");
        TipDialog tipDialog = TipDialog.build((AppCompatActivity) activity.context);
        tipDialog.setMessage("loading...");
        // Unless a runnable from FontUploadTask dismisses it sooner, the tip closes on its own
        // after 60000 ms.
        tipDialog.setTipTime(60000);
        // Deletes any file at the custom font path with .ttf replaced by .woff before the new font
        // is processed.
        WebUtils.deleteFileIfExists(FileUtils.getCustomFontPath().replace(".ttf", ".woff"));
        tipDialog.show();
        GeekThreadPools.executeWithGeekThreadPool(new FontUploadTask(this, which, tipDialog));
    }
}

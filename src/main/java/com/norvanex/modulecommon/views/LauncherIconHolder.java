package com.norvanex.modulecommon.views;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.kongzue.dialog.v3.BottomDialog;
import com.norvanex.modulecommon.R;

/**
 * Opens the bottom-sheet picker of a launcher icon's background: the built-in "bd<n>" icons plus
 * the site's own icon in the last cell. selectedIndex is the highlighted cell, -1 for none.
 */
public class LauncherIconHolder {

    public interface IconSelectListener {
        void onIconSelected(LauncherIconBean iconBean);
    }

    int selectedIndex = -1;

    public void openEditor(Activity activity, LauncherIconBean bean, IconSelectListener listener) {
        BottomDialog.show((AppCompatActivity) activity, R.layout.dialog_bottom_intro_icon,
                new IconPickerBindView(this, bean, listener, activity));
    }
}

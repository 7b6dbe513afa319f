/*
 * Shows two theme rows with checkboxes and pre-checks the one matching the index BaseApplication
 * reports. Tapping a row checks it, unchecks the other, stores the index through setAppTheme with
 * true, and shows a dialog. Showing that dialog also clears the home cache flag in MMKV, and its
 * confirm button quits the app through BaseApplication.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

public class ThemeActivity extends BaseActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        int selIndex = BaseApplication.getAppContext().getAppTheme();
        final AppCompatCheckBox acb0 = (AppCompatCheckBox) findViewById(R.id.acb_0);
        final AppCompatCheckBox acb1 = (AppCompatCheckBox) findViewById(R.id.acb_1);

        // Only indexes 0 and 1 are handled; any other value leaves both boxes unchecked.
        switch (selIndex) {
            case 0:
                acb0.setChecked(true);
                break;
            case 1:
                acb1.setChecked(true);
                break;
        }
        ((LinearLayout) findViewById(R.id.ll_thme0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are not grouped, so each handler sets both by hand to keep exactly one
                // checked.
                acb1.setChecked(false);
                acb0.setChecked(true);
                BaseApplication.getAppContext().setAppTheme(0, true);
                showChangeSuccessDialog();
            }
        });
        ((LinearLayout) findViewById(R.id.ll_thme1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acb1.setChecked(true);
                acb0.setChecked(false);
                BaseApplication.getAppContext().setAppTheme(1, true);
                showChangeSuccessDialog();
            }
        });
    }


    private void showChangeSuccessDialog() {
        // The flag is set to false before the dialog appears, so it stays cleared even if the user
        // never confirms.
        MmkvPrefs.putBoolean(BrowserSettings.homeCacheKey, false);
        new AlertDialog.Builder(context).setMessage(R.string.change_success).setTitle(R.string.tip)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button is the only path in this activity that calls quit.
                        BaseApplication.getAppContext().quit();
                    }
                }).create().show();
    }
}

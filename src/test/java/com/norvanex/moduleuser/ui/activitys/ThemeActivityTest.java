package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.MmkvPrefs;

/** C6: the theme screen switches the app theme, keeps it and says it takes effect on a restart. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Test
    public void choosingTheSecondThemeKeepsIt() {
        BaseApplication.getAppContext().setAppTheme(0, true);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertTrue(((AppCompatCheckBox) activity.findViewById(R.id.acb_0)).isChecked());

        activity.findViewById(R.id.ll_thme1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(((AppCompatCheckBox) activity.findViewById(R.id.acb_1)).isChecked());
        assertFalse(((AppCompatCheckBox) activity.findViewById(R.id.acb_0)).isChecked());
        assertEquals(1, MmkvPrefs.getInt("themev2", 0));
        assertEquals(1, BaseApplication.getAppContext().getAppTheme());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

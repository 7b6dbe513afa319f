package com.norvanex.moduletraslate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduletraslate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Screens;

/** N3: the translate screen opens as ActivityNavigator.openTranslate opens it; its paste button fills the input. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Test
    public void opensWithItsButtonsAndPastesTheClipboard() throws Exception {
        ActivityNavigator.getInstance().openTranslate(Robolectric.buildActivity(Activity.class).setup().get());
        Translate translate = Screens.openStarted();
        assertTrue(Screens.texts(translate).contains(translate.getString(R.string.qing_trans)));

        ((ClipboardManager) translate.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "good morning"));
        translate.findViewById(R.id.bt_fy_copy).performClick();
        assertEquals("good morning", ((EditText) translate.findViewById(R.id.et_fy_name)).getText().toString());
    }
}

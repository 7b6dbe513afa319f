package com.norvanex.modulecommon.activitys;

import static org.junit.Assert.assertTrue;

import com.norvanex.modulemain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import browser.ui.activities.settle.AboutSettleActivity;
import start.Screens;

/** The about screen's donate row opens the membership screen by name, which answers "not a member". */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @Test
    public void donateRowOpensMembershipThatAnswersNotAMember() throws Exception {
        AboutSettleActivity about = Robolectric.buildActivity(AboutSettleActivity.class).setup().get();
        Screens.tapRow(about.listView, 338);
        VipActivity vip = Screens.openStarted();
        assertTrue(Screens.texts(vip).contains(vip.getString(R.string.you_are_not_vip)));
    }
}

package com.norvanex.modulewebbase;

import static org.junit.Assert.assertTrue;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.browser.nav.TestBrowserActivity;
import app.permissions.PermissionManager;
import browser.api.CancellableAction;
import custom.YjWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPermissionPrompterTest {
    private TestBrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBrowserActivity.prepareApp();
        activity = Robolectric.buildActivity(TestBrowserActivity.class).create().get();
    }

    /**
     * A site whose alerts the user turned off ("never show") gets its alert answered as cancelled
     * at once, without a dialog.
     */
    @Test
    public void alertOfABlockedSiteIsCancelledWithoutAsking() {
        PermissionManager.upsertRecord("example.com", "Example", "ALERT", 1);
        final boolean[] cancelled = {false};
        CancellableAction pageDialog = new CancellableAction() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void onReady() {
            }
        };

        boolean handled = new WebPermissionPrompter(activity).showPopupAlert(
                new YjWebView(activity, 1, new Object()), "https://example.com/page", "hello", pageDialog);

        assertTrue(handled);
        assertTrue(cancelled[0]);
    }
}

package com.norvanex.modulefunc.views.photosort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.views.SettingHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoSortrActivityTest {

    private static Intent viewerIntent(String... urls) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoSortrActivity.class)
                .putExtra("imgurl", urls);
    }

    @Test
    public void emptyImageListClosesViewer() {
        PhotoSortrActivity activity = Robolectric.buildActivity(PhotoSortrActivity.class, viewerIntent()).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalImagesShowPagerTitleAndMenuInsteadOfSaveButton() {
        PhotoSortrActivity activity = Robolectric.buildActivity(PhotoSortrActivity.class,
                viewerIntent("file:///sdcard/a.jpg", "file:///sdcard/b.png")).create().get();
        SettingHeader header = activity.findViewById(R.id.sh_title);
        assertEquals("1/2", header.titleView.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_more_settle).getVisibility());
    }
}

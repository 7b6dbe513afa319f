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

/** D12: the picture viewer shows the page's pictures it is sent and saves the shown one. */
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

    @Test
    public void thePagesPicturesAreViewedAndTheShownOneSaved() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        com.tencent.mmkv.MMKV.initialize(application, application.getFilesDir().getAbsolutePath(), null, com.tencent.mmkv.MMKVLogLevel.LevelInfo, null);
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // As on a device, the app's own folders lie under the storage root's Android/data.
        java.io.File appFolder = application.getExternalFilesDir(null).getParentFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().getParentFile().toPath());
        try {
            // What the resource panel's picture button sends for the page's pictures.
            android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            app.util.ActivityLauncher.startPhotoSortWithUrls(page, new String[]{base + "/a.png", base + "/b.png"}, 0);
            PhotoSortrActivity viewer = Robolectric.buildActivity(PhotoSortrActivity.class,
                    org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
            SettingHeader header = viewer.findViewById(R.id.sh_title);
            assertEquals("1/2", header.titleView.getText().toString());

            androidx.recyclerview.widget.RecyclerView menu = viewer.findViewById(R.id.rv_more_settle);
            menu.measure(0, 0);
            menu.layout(0, 0, 320, 100);
            menu.getChildAt(0).performClick();
            java.io.File pictures = application.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            for (int i = 0; i < 200 && (pictures.list() == null || pictures.list().length == 0); i++) {
                Thread.sleep(20);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
            String[] saved = pictures.list();
            assertEquals(1, saved.length);
            assertTrue(saved[0].endsWith(".png"));
            assertEquals(png.size(), new java.io.File(pictures, saved[0]).length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSinglePagePictureIsSavedWithTheSaveButton() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        com.tencent.mmkv.MMKV.initialize(application, application.getFilesDir().getAbsolutePath(), null, com.tencent.mmkv.MMKVLogLevel.LevelInfo, null);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        com.sun.net.httpserver.HttpServer server = start.Taps.serve("/", "image/png", png.toByteArray());
        java.io.File appFolder = application.getExternalFilesDir(null).getParentFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().getParentFile().toPath());
        try {
            android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            app.util.ActivityLauncher.startPhotoSortWithUrls(page, new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/one.png"}, 0);
            PhotoSortrActivity viewer = Robolectric.buildActivity(PhotoSortrActivity.class,
                    org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
            viewer.findViewById(R.id.tv_save).performClick();
            java.io.File pictures = application.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            for (int i = 0; i < 200 && (pictures.list() == null || pictures.list().length == 0); i++) {
                Thread.sleep(20);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
            assertEquals(1, pictures.list().length);
            assertEquals(png.size(), new java.io.File(pictures, pictures.list()[0]).length());
        } finally {
            server.stop(0);
        }
    }
}

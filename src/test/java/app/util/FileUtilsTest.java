package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.net.Uri;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void extensionIgnoresQueryAndFragmentAndIsLowerCase() {
        assertEquals("m3u8", FileUtils.getExtension("https://v.example/live/Index.M3U8?token=a.b#t=1"));
        assertEquals("", FileUtils.getExtension("https://v.example/path.d/"));
        assertEquals("index.m3u8", FileUtils.getFileNameFromUrl("https://v.example/live/index.m3u8?x=1"));
    }

    @Test
    public void formatSizeSwitchesUnitAt1024() {
        assertEquals("1023B", FileUtils.formatSize(1023));
        assertEquals("1.00KB", FileUtils.formatSize(1024));
        assertEquals("5.00MB", FileUtils.formatSize(5L * 1024 * 1024));
    }

    @Test
    public void normalizeUrlKeepsHostAndPathOnly() {
        assertEquals("m.example.com/play/1", FileUtils.normalizeUrl("https://m.example.com/play/1?t=30#x"));
        assertEquals("", FileUtils.normalizeUrl("not a url"));
    }

    @Test
    public void writtenTextReadsBackAndMissingFileReadsEmpty() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(dir, "sub/setting.back");
        FileUtils.writeFileText(file, "{\"a\":\"中文\"}");
        assertEquals("{\"a\":\"中文\"}", FileUtils.readFileText(file));
        assertEquals("", FileUtils.readAsText(new File(dir, "missing.txt").getPath()));
    }

    @Test
    public void storageRootAndAndroidFolderAreRestrictedDownloadTargets() {
        String base = "content://com.android.externalstorage.documents/tree/";
        assertTrue(FileUtils.isRestrictedPath(Uri.parse(base + "primary%3A/document/primary%3A")));
        assertTrue(FileUtils.isRestrictedPath(Uri.parse(base + "primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2Fcom.x")));
        assertFalse(FileUtils.isRestrictedPath(Uri.parse(base + "primary%3ADownload/document/primary%3ADownload")));
    }
}

package custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.util.FileUtils;
import app.util.WebUtils;

/** C3: installed extensions go into a backup as AllExtensions.zip and come back from it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyBackupHelperTest {

    @Test
    public void extensionsSurviveBackupAndRestore() throws Exception {
        File crx = new File(FileUtils.getCrxDir());
        WebUtils.clearDirectoryContents(crx);
        assertFalse(PrivacyBackupHelper.canExportExtensions());

        FileUtils.writeFileText(new File(crx, "demo/manifest.json"), "{\"name\":\"Demo\"}");
        assertTrue(PrivacyBackupHelper.canExportExtensions());
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yjdata_test");
        backup.mkdirs();
        PrivacyBackupHelper.exportExtensions(backup.getPath());

        WebUtils.clearDirectoryContents(crx);
        PrivacyBackupHelper.installExtensions(RuntimeEnvironment.getApplication(), backup.getPath() + "/AllExtensions.zip");
        assertEquals("{\"name\":\"Demo\"}", FileUtils.readFileText(new File(crx, "demo/manifest.json")));
    }
}

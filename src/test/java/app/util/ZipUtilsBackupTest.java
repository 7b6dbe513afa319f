package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Backup export zips the backup folder; restore unpacks it and reads the files by name. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsBackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backupFolderRoundTripsWithNamesRelativeToFolder() throws Exception {
        File backup = tmp.newFolder("backup_1");
        write(new File(backup, "bookmark.back"), "[{\"t\":\"a\"}]");
        write(new File(backup, "ttfcache/f.ttf"), "font");

        String archive = backup.getAbsolutePath() + ".back";
        ZipUtils.zip(backup.getAbsolutePath(), archive);
        String restoreDir = tmp.getRoot().getAbsolutePath() + "/backtemp/";
        ZipUtils.unzip(new File(archive), restoreDir);

        assertEquals("[{\"t\":\"a\"}]", read(new File(restoreDir + "bookmark.back")));
        assertEquals("font", read(new File(restoreDir + "ttfcache/f.ttf")));
    }

    @Test
    public void restoreRefusesEntryEscapingTargetDir() throws Exception {
        File archive = tmp.newFile("evil.back");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive))) {
            zos.putNextEntry(new ZipEntry("../outside.txt"));
            zos.write(1);
            zos.closeEntry();
        }
        File target = new File(tmp.getRoot(), "restore");
        try {
            ZipUtils.unzip(archive, target.getAbsolutePath());
            fail("entry outside the target dir must be refused");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}

package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import util.ZipExtractor;

/**
 * Zips a folder into one archive, with entry names relative to the folder, and unpacks an archive
 * into a folder. Used by backup export/restore and the launcher icon archive.
 */
public class ZipUtils {

    /**
     * Zips everything under srcPath into zipPath.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        zipFolder(srcPath, zipPath);
    }

    public static void zipFolder(String folderPath, String zipPath) throws IOException {
        File folder = new File(folderPath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addToZip(folder, folder.getAbsolutePath(), zos);
        }
    }

    private static void addToZip(File file, String basePath, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) return;
            for (File f : files) {
                addToZip(f, basePath, zos);
            }
            return;
        }
        String relativePath = file.getAbsolutePath().substring(basePath.length() + 1);
        zos.putNextEntry(new ZipEntry(relativePath.replace("\\", "/")));
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
        }
        zos.closeEntry();
    }

    /**
     * Unpacks the archive into targetDir; entries that would land outside it are refused.
     */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ZipExtractor.unzip(zipFile, dir);
    }
}

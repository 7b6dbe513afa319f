/*
 * Packs selected browser extensions from the app's private Chrome profile into one archive,
 * AllExtensions.zip, in the given export directory. exportExtensions zips each chosen extension
 * folder into its own temporary zip through zipDirectory and addToZip. It collects those zips
 * together with the caller's extra files, and zipFiles stores every collected file as one entry of
 * the outer archive. Once the outer archive is written, every file in the collected list is
 * deleted, including the caller's extra files.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExtensionBackup {
    /**
     * Returns the subdirectory that comes first in descending string order of names, used as the
     * installed version folder, or null when there are no subdirectories or the listing fails.
     */
    private static File findLatestSubdir(File dir) {
        File[] subdirs = dir.listFiles(File::isDirectory);
        if (subdirs == null || subdirs.length == 0) return null;
        Arrays.sort(subdirs, (a, b) -> b.getName().compareTo(a.getName()));
        return subdirs[0]; // eg 8.6.1
    }

    /**
     * Entries in appExtensionIds are matched against folder names under Extensions, while each
     * entry in cwsExtensionIds is used directly as a directory path. A folder is zipped only when
     * it holds manifest.json, and an IOException from any step propagates to the caller.
     */
    public static void exportExtensions(Context context, String exportRaw,ArrayList<String> extraFiles, HashSet<String> appExtensionIds, ArrayList<String> cwsExtensionIds) throws IOException {
        // 1️⃣ 找到 Chrome Profile 路径
        File profileDir = new File(
                Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName(),
                "app_chrome/Default"
        );



        // 2️⃣ Extensions 文件夹
        File extensionsDir = new File(profileDir, "Extensions");
        // 3️⃣ UnpackedExtensions 文件夹
        File unpackedDir = new File(profileDir, "UnpackedExtensions");

        // 5️⃣ 输出 zip 文件
        File outputZip = new File(exportRaw, "AllExtensions.zip");

        // Extra files enter the list first, so when zipFiles meets a name clash it keeps the extra
        // file over a generated zip.
        List<File> zipList = new ArrayList<>();
        for (String zipfile: extraFiles
             ) {
            zipList.add(new File(zipfile));
        }
        if (extensionsDir.exists()) {
            File[] extDirs = extensionsDir.listFiles(File::isDirectory);

            if (extDirs != null) {
                for (File extDir : extDirs) {
                    if (appExtensionIds.contains(extDir.getName())) {
                        File version = findLatestSubdir(extDir); // 例如 8.6.1
                        if (version != null) {
                            File manifest = new File(version, "manifest.json");
                            if (manifest.exists()) {
                                // The temporary zip is named after the extension id, so an id
                                // folder "abc" becomes the entry "abc_ext.zip" inside the outer
                                // archive.
                                File extZip = new File(FileUtils.getTempDir(), extDir.getName() + "_ext.zip");
                                zipDirectory(version, extZip);

                                // 添加到总列表
                                zipList.add(extZip);
                            }
                        }
                    }
                }
            }
        }

        // 处理 UnpackedExtensions
        if (unpackedDir.exists()) {
            // These paths are read only when the profile's UnpackedExtensions folder exists,
            // though the paths themselves need not lie inside it.
            for (String fullPath : cwsExtensionIds) {
                File eachFile = new File(fullPath);
                File manifest = new File(eachFile, "manifest.json");
                if (manifest.exists()) {
                    File unpackedZip = new File(FileUtils.getTempDir(), eachFile.getName() + "_unpacked.zip");
                    zipDirectory(eachFile, unpackedZip);
                    zipList.add(unpackedZip);
                }
            }

        }

        // 10️⃣ 合并所有 zip 文件到总 zip
        zipFiles(zipList, outputZip);

        // 11️⃣ 清理临时 zip 文件
        for (File file : zipList) {
            // The result of delete is ignored, so a file that cannot be removed stays behind
            // without any error.
            file.delete();
        }
    }

    /*
    递归压缩文件/文件夹到zip
     */
    private static void addToZip(File file, String basePath, ZipOutputStream zos) throws IOException {
        // Hidden files are skipped, and directories add no entries of their own, so empty folders
        // do not appear in the archive.
        if (file.isHidden()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A null listing, such as from an unreadable directory, throws NullPointerException
            // instead of being skipped.
            Objects.requireNonNull(files);
            for (File f : files) {
                addToZip(f, basePath, zos);
            }
        } else {
            try (FileInputStream fis = new FileInputStream(file)) {
                // basePath is the zipped root, so the root's own name is dropped: with base
                // /x/1.0, the file /x/1.0/js/a.js is stored as js/a.js.
                String relativePath = file.getAbsolutePath().substring(basePath.length() + 1);
                zos.putNextEntry(new ZipEntry(relativePath.replace("\\", "/")));
                byte[] buffer = new byte[4096];
                int len;
                while ((len = fis.read(buffer)) >= 0) {
                    zos.write(buffer, 0, len);
                }
            }
        }
    }

    /*
        压缩文件夹到zip
    */
    private static void zipDirectory(File folder, File output) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(output);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            addToZip(folder, folder.getAbsolutePath(), zos);
        }
    }

    /*
        合并多个 zip 文件到一个总 zip
    */
    private static void zipFiles(List<File> files, File output) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(output);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            HashSet<String> entryNames = new HashSet<>();
            for (File f : files) {
                // Entries are named by file name alone, so a later file that shares a name with an
                // earlier one is left out.
                if (!entryNames.add(f.getName())) continue;
                try (FileInputStream fis = new FileInputStream(f)) {
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, len);
                    }
                }
            }
        }
    }

}

/*
 * Extracts each entry of a zip file into a target directory. Any entry whose canonical path falls
 * outside that directory, such as a name containing "../", is rejected with an IOException.
 * Directory entries are created with mkdirs. File entries get their parent directories created
 * first and are then copied in 1 KB chunks, replacing any existing file. The stream closes even if
 * extraction stops partway, and files already written stay in place.
 */
package util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    
    /**
     * 解压ZIP文件到目标目录
     * @param zipFile 源ZIP文件
     * @param targetDir 目标目录
     * @throws IOException 读写失败或条目路径超出目标目录时抛出
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                File newFile = new File(targetDir, zipEntry.getName());
                
                // 防止Zip Slip漏洞，检查路径
                String destDirPath = targetDir.getCanonicalPath();
                String destFilePath = newFile.getCanonicalPath();
                // The equals test accepts an entry that resolves to the directory itself. The
                // separator suffix stops a sibling such as out2 from passing a plain prefix check
                // against out.
                if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                
                if (zipEntry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // 确保父目录存在
                    File parent = newFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }
}

package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Sorts downloaded files by extension and hands them to the app or the system that opens them.
 * The is* checks take a bare lower-case extension such as "mp4", as getExtension returns it.
 */
public class FileOpener {

    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList("mp4", "m3u8", "mkv", "avi", "mov", "flv", "wmv", "webm", "3gp", "ts", "rmvb", "rm", "mpg", "mpeg", "m4v"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "wav", "aac", "flac", "ogg", "m4a", "wma", "amr", "opus"));
    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "ico", "heic"));
    private static final Set<String> DOCUMENT = new HashSet<>(Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "csv", "json", "md"));
    private static final Set<String> WEB = new HashSet<>(Arrays.asList("html", "htm", "mht", "mhtml", "xhtml"));
    private static final Set<String> EXTENSION = new HashSet<>(Arrays.asList("crx", "xpi"));

    private final Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    /** The lower-case extension of a file name, without the dot; "" when there is none. */
    public String getExtension(String fileName) {
        return extensionOf(fileName);
    }

    private static String extensionOf(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public String getFileType(String fileName) {
        return extensionOf(fileName);
    }

    public boolean isVideo(String ext) {
        return VIDEO.contains(ext);
    }

    public boolean isVideoType(String ext) {
        return isVideo(ext);
    }

    public boolean isAudio(String ext) {
        return AUDIO.contains(ext);
    }

    public boolean isImage(String ext) {
        return IMAGE.contains(ext);
    }

    public boolean isDocument(String ext) {
        return DOCUMENT.contains(ext);
    }

    public boolean isWebPage(String ext) {
        return WEB.contains(ext);
    }

    public boolean isExtensionPackage(String ext) {
        return EXTENSION.contains(ext);
    }

    public boolean isApk(String ext) {
        return "apk".equals(ext);
    }

    public boolean isZip(String ext) {
        return "zip".equals(ext) || "7z".equals(ext);
    }

    public boolean isRar(String ext) {
        return "rar".equals(ext);
    }

    public static boolean isDocumentFile(String fileName) {
        return DOCUMENT.contains(extensionOf(fileName));
    }

    /** Whether the file name's extension is one of the kinds above. */
    public static boolean hasKnownExtension(String fileName) {
        String ext = extensionOf(fileName);
        return VIDEO.contains(ext) || AUDIO.contains(ext) || IMAGE.contains(ext) || DOCUMENT.contains(ext)
                || WEB.contains(ext) || EXTENSION.contains(ext)
                || "apk".equals(ext) || "zip".equals(ext) || "7z".equals(ext) || "rar".equals(ext);
    }

    private Uri uriFor(File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private String mimeFor(String fileName) {
        String mime = FileUtils.getMimeTypeFromExtension(extensionOf(fileName));
        return TextUtils.isEmpty(mime) ? "*/*" : mime;
    }

    /** Opens the file at path with the app the system picks for its type. */
    public void openFileDirect(String fileName, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(new File(path)), mimeFor(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the file from the given screen; a null mimeType is taken from the name. */
    public void openFile(Context from, String fileName, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(new File(path)), mimeType != null ? mimeType : mimeFor(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        from.startActivity(intent);
    }

    public void shareFile(String fileName, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeFor(fileName));
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hands a .crx or .xpi file to the browser's extension installer. */
    public void addCrxExtension(String path) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDCRXON, path));
    }
}

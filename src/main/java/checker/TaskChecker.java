package checker;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

/**
 * Checks a download task before the service starts it: the task needs a url and a file name.
 */
public class TaskChecker {

    /** Hooks for the caller; the service passes an empty one. */
    public interface Callback {
    }

    /** The reason the task cannot start, or null when it can. */
    public static String check(DownloadV2Bean task, Callback callback) {
        if (task == null) {
            return "no task";
        }
        if (TextUtils.isEmpty(task.getUrl())) {
            return "no url";
        }
        if (TextUtils.isEmpty(task.getFileName())) {
            return "no file name";
        }
        return null;
    }
}

/*
 * Parses a JSON array of bookmarks with Gson, counts the entries that carry a URL across all
 * nested folders, and passes the list, count, context and page URL to a closure run on the UI
 * thread. When UrlSafetyUtil rejects the page URL, a toast is shown instead and nothing is parsed.
 * The context is cast to Activity, so callers must pass one.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util.ToastUtils;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.utils.UrlSafetyUtil;

import java.util.ArrayList;

public class BookMarksUtil {
    // Counts bookmarks recursively; an entry without a URL is a folder.
    private static int countBookmarks(ArrayList<BookGeckoBean> importBookBean) {
        if (importBookBean == null) return 0;
        int num = 0;
        for (BookGeckoBean item : importBookBean) {
            if (TextUtils.isEmpty(item.getUrl())) {
                // Example: [folder{a, b}, c] gives 2 from the folder plus 1 for c, so 3. A folder
                // whose children are null adds 0 through the null check at the top.
                int listNum = countBookmarks((ArrayList<BookGeckoBean>) item.getChildren());
                num += listNum;
            } else {
                num++;
            }
        }
        return num;
    }

    public static void importBookmarks(String mCurrenturl, String bean, final Context context) {
        // Only pages that pass the safety check may import bookmarks.
        if (!UrlSafetyUtil.isSafe(mCurrenturl)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("检测到程序入侵，已拦截");
                }
            });
            return;
        }
        try {
            // Malformed JSON throws here and ends in the catch below, whose toast appends the
            // exception message.
            ArrayList<BookGeckoBean> importBookBean = new Gson().fromJson(bean, new TypeToken<ArrayList<BookGeckoBean>>() {
            }.getType());
            int listNum = countBookmarks(importBookBean);
            ((Activity) context).runOnUiThread(new BookMarksUtilClosure2(context, listNum, importBookBean, mCurrenturl));
        } catch (Exception e) {
            ToastUtils.show(context.getString(R.string.book_import_error) + e.getMessage());
        }
    }
}

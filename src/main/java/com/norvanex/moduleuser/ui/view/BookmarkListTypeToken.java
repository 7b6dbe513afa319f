package com.norvanex.moduleuser.ui.view;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of a downloaded device tree: a list of bookmark beans.
 */
class BookmarkListTypeToken extends TypeToken<ArrayList<NewBookmarkBean>> {
    final CloudDownloadCallback callback;

    BookmarkListTypeToken(CloudDownloadCallback callback) {
        this.callback = callback;
    }
}

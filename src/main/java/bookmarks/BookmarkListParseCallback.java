/*
 * Imports a remote list of collected bookmarks into the local database, then starts a sync. Each
 * entry's detail JSON is parsed as CollectDetailBean; if that fails, it is read in the older
 * CollectDetailBean2 shape and turned into a type -1 entry. Type -1 entries go into the root
 * folder. Other entries go into a folder matched by title, which is created under the root when
 * missing, and a per-call cache maps folder name to id. URLs already in the database are skipped.
 */
package bookmarks;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.CollectDetailBean2;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.Gson;
import com.norvanex.modulefunc.beans.BooknMarkBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import dao.BookmarkDao;

class BookmarkListParseCallback implements CloudApiClient.ApiCallback {
        final BookmarkFetchCallback fetchCallback;

        BookmarkListParseCallback( BookmarkFetchCallback fetchCallback) {
            this.fetchCallback = fetchCallback;
        }

        @Override
        public void onFailure2() {
        }

        @Override
        public void onSuccess ( Object response ) {
            ArrayList<BooknMarkBean> remoteBookmarks = (ArrayList<BooknMarkBean>) response;
            HashMap<String, String> folderCache = new HashMap<>();
            for (BooknMarkBean remote : remoteBookmarks) {
                String collectJson = remote.getDetailJson();
                CollectDetailBean detail;
                try {
                    // If the new-format parse throws, the old format is tried. If that also
                    // throws, the exception leaves onSuccess and no sync starts.
                    detail = new Gson().fromJson(collectJson, CollectDetailBean.class);
                } catch (Exception e) {
                    CollectDetailBean2 old = new Gson().fromJson(collectJson, CollectDetailBean2.class);
                    detail = new CollectDetailBean(-1, old.getFolder(), old.getUrl());
                }
                String folderName = detail.getFolder();
                String folderId;
                // Type -1, which includes every old-format entry, goes to root folder "0" with no
                // folder lookup.
                if (detail.getType() == -1) {
                    if (BookmarkDao.existsUrl(detail.getUrl())) {
                        continue;
                    }
                    fetchCallback.fragment.saveCollectEntry(remote, detail, "0");
                } else {
                    // Because of the cache, each folder name is looked up at most once per reply:
                    // ten entries in folder "Work" cause one scan and at most one insert.
                    if (!folderCache.containsKey(folderName)) {
                        folderId = "";
                        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
                        Iterator<NewBookmarkBean> it = folders.iterator();
                        while (true) {
                            if (!it.hasNext()) break;
                            NewBookmarkBean folder = it.next();
                            if (TextUtils.equals(folder.getTitle(), folderName)) {
                                folderId = folder.getId();
                                break;
                            }
                        }
                        // No folder has that title, so one is inserted under the root and its row
                        // id becomes the folder id.
                        if (TextUtils.isEmpty(folderId)) {
                            long newFolderId = BookmarkDao.insertSimple(folderName, null, "0");
                            folderId = "" + newFolderId;
                        }
                        folderCache.put(folderName, folderId);
                    } else {
                        folderId = folderCache.get(folderName);
                    }
                    // The duplicate check runs after the folder is resolved, so a folder can be
                    // created even when all of its URLs are skipped.
                    if (BookmarkDao.existsUrl(detail.getUrl())) {
                        continue;
                    }
                    fetchCallback.fragment.saveCollectEntry(remote, detail, folderId);
                }
            }
            // The sync starts once all entries are handled, even if every entry was skipped.
            fetchCallback.fragment.syncBookmarks();
        }

        @Override
        public void onFailureMessage ( String message ) {
            ViewHelper.apply(this, message);
        }
    }

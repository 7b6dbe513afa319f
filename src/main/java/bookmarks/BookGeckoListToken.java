/*
 * Subclassing TypeToken keeps the generic type ArrayList<BookGeckoBean> at runtime, so Gson's
 * fromJson can build a typed list.
 */
package bookmarks;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Type token for parsing a list of BookGeckoBean from JSON

class BookGeckoListToken extends TypeToken<ArrayList<BookGeckoBean>> {
    BookGeckoListToken( BookmarkSyncCallback callback) {
    }
}

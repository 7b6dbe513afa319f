package app.menu;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvanex.modulebase.events.UserMsgBean;

import app.prefs.BookmarkPrefs;

/**
 * The signed-in user. The login stores the server's user record, as JSON, under
 * "UserPreference_loginmsg" (BookmarkPrefs.setLoginMsg); signing out stores "". The record is
 * parsed again whenever the stored text changes. Null while nobody is signed in.
 */
public class UserSession {

    private static final String KEY = "UserPreference_loginmsg";
    private static final UserSession instance = new UserSession();

    private String cachedJson;
    private UserMsgBean cachedUser;

    public static UserSession getInstance() {
        return instance;
    }

    private synchronized UserMsgBean load() {
        String json = BookmarkPrefs.getString(KEY, "");
        if (TextUtils.isEmpty(json)) {
            cachedJson = json;
            cachedUser = null;
            return null;
        }
        if (!json.equals(cachedJson)) {
            cachedJson = json;
            try {
                cachedUser = new Gson().fromJson(json, UserMsgBean.class);
            } catch (Exception e) {
                cachedUser = null;
            }
        }
        return cachedUser;
    }

    public static UserMsgBean getCurrentUser() {
        return instance.load();
    }

    public static UserMsgBean getUser() {
        return getCurrentUser();
    }

    public static UserMsgBean getUserMsg() {
        return getCurrentUser();
    }

    public static UserMsgBean getUserInfo() {
        return getCurrentUser();
    }

    public static UserMsgBean getCurrent() {
        return getCurrentUser();
    }

    public static UserMsgBean current() {
        return getCurrentUser();
    }

    /** The signed-in user's key, "" when nobody is signed in. */
    public String getKey() {
        UserMsgBean user = load();
        return user == null ? "" : user.getKey();
    }

    /** The signed-in user's token, "" when nobody is signed in. */
    public String getToken() {
        UserMsgBean user = load();
        return user == null ? "" : user.getToken();
    }
}

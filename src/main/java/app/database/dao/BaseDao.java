package app.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;

/**
 * Base of every DAO. All of them share the one yjBrowser.db handle kept by DatabaseManager over
 * BrowserDbHelper; each openDatabase() is paired with a releaseDatabase() in a finally block.
 */
public class BaseDao {

    /**
     * The context is not kept: the database is opened on the application context, so the static
     * DAOs pass null.
     */
    public BaseDao(Context context) {
    }

    private static DatabaseManager getManager() {
        return DatabaseManager.getInstance(BrowserDbHelper.getInstance(BaseApplication.getAppContext()));
    }

    public static SQLiteDatabase openDatabase() {
        return getManager().open();
    }

    public static void releaseDatabase() {
        getManager().release();
    }
}

/*
 * Counts opens around one shared writable SQLiteDatabase taken from a BrowserDbHelper. init or
 * getInstance must run first, since open reads the static helper they set.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private static BrowserDbHelper helper;


    private static DatabaseManager instance;

    public synchronized static DatabaseManager getInstance(BrowserDbHelper helper) {
        if (instance==null){
            DatabaseManager.init(helper);
        }
        return instance;
    }

    public static synchronized void init(BrowserDbHelper helper)
    {
        if (instance==null){
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }



    public synchronized void release() {

        openCount.decrementAndGet();

    }


    public synchronized void close() {

        if (database != null) {
            database.close();
        }

    }

    /**
     * Fetches from the helper when the count reaches 1 or nothing is held yet; otherwise returns
     * the held object. For example, open, open, release, open fetches only once.
     */
    public synchronized SQLiteDatabase open() {

        if (openCount.incrementAndGet()==1 || database==null) {
            database = helper.getWritableDatabase();
        }

        return database;
    }







}

package com.example.moduledatabase.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.database.dao.MiniProgramDao;

/**
 * Mini programs kept in minipv3: the program as JSON (EXTRA), when it was last set (DATE), where
 * it is listed (PLACE) and its server id (SERVICEID).
 */
public class MiniProgProviderWrapper extends BaseProviderWrapper {
    static String tablename = "minipv3";

    /**
     * Stores the program at the place, or refreshes its DATE when it is already there, so one
     * program has at most one row per place.
     */
    public static void set(MiniProgramEvent event, int place) {
        try {
            SQLiteDatabase db = openDB();
            String where = "SERVICEID = ? AND PLACE = ?";
            String[] whereArgs = new String[]{String.valueOf(event.getId()), String.valueOf(place)};
            ContentValues values = new ContentValues();
            values.put("EXTRA", new Gson().toJson(event));
            values.put("DATE", System.currentTimeMillis());
            Cursor c = db.query(tablename, new String[]{"_id"}, where, whereArgs, null, null, null);
            boolean exists = c.moveToFirst();
            c.close();
            if (exists) {
                db.update(tablename, values, where, whereArgs);
            } else {
                values.put("PLACE", place);
                values.put("SERVICEID", event.getId());
                db.insert(tablename, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
    }

    /**
     * Every stored program, newest first.
     */
    public static ArrayList<MiniProgramLists> get() {
        return MiniProgramDao.getAllEvents();
    }

    protected MiniProgProviderWrapper() {
        super(null);
    }
}

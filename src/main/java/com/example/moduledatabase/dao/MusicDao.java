package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.MusicBean;

import java.util.ArrayList;

import app.database.dao.BaseDao;

/**
 * Sniffed music in the musicv3 table: NAME, URL, IMG (cover) and LOCALPATH once downloaded.
 */
public class MusicDao extends BaseDao {
    static String tableName = "musicv3";
    private static String[] columns = new String[]{"_id", "NAME", "URL", "IMG", "LOCALPATH"};

    /**
     * Newest first.
     */
    public static ArrayList<MusicBean> getAllMusic() {
        ArrayList<MusicBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.query(tableName, columns, null, null, null, null, "_id DESC");
            while (c.moveToNext()) {
                MusicBean bean = new MusicBean();
                bean.setId(c.getInt(0));
                bean.setName(c.getString(1));
                bean.setUrl(c.getString(2));
                bean.setCover(c.getString(3));
                bean.setLocalPath(c.getString(4));
                list.add(bean);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public static void deleteMusic(int id) {
        try {
            openDatabase().delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void updateLocalPath(int id, String localPath) {
        try {
            ContentValues values = new ContentValues();
            values.put("LOCALPATH", localPath);
            openDatabase().update(tableName, values, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void updateName(int id, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put("NAME", name);
            openDatabase().update(tableName, values, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    protected MusicDao() {
        super(null);
    }
}

package com.example.moduledatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.CardEntity;
import com.example.moduledatabase.sql.model.NewCollectBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.database.dao.BaseDao;

/**
 * Saved news items in the newcollect table. NewsProviderWrapper writes them: EXTRA holds the card
 * and DATA the save time, both as JSON.
 */
public class NewCollectDao extends BaseDao {
    static String tableName = "newcollect";
    private static String[] columns = new String[]{"_id", "EXTRA", "DATA"};

    /**
     * Newest first; rows whose JSON does not parse are left out.
     */
    public static ArrayList<NewCollectBean> getAll() {
        ArrayList<NewCollectBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.query(tableName, columns, null, null, null, null, "_id DESC");
            Gson gson = new Gson();
            while (c.moveToNext()) {
                try {
                    CardEntity card = gson.fromJson(c.getString(1), CardEntity.class);
                    String data = gson.fromJson(c.getString(2), String.class);
                    list.add(new NewCollectBean(c.getInt(0), card, data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public static void delete(int id) {
        try {
            openDatabase().delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    protected NewCollectDao() {
        super(null);
    }
}

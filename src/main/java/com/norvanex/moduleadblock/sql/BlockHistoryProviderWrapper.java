/*
 * Stores ad-block hits in an SQLite table with one row per distinct rule, keyed by the MD5 of the
 * rule text. set inserts a row on a rule's first hit; later hits raise its hit count and overwrite
 * its host, URLs and last-hit time. get reads rows newest hit first, and clear and clearOld delete
 * rows. Each method opens the database through the base class and closes it in a finally block.
 */
package com.norvanex.moduleadblock.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.BaseProviderWrapper;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import app.util.HashUtils;

import java.util.ArrayList;
import java.util.Date;

public class BlockHistoryProviderWrapper extends BaseProviderWrapper {

    static String tablename = "blockhistorys";
    static String rule_md5 = "rule_md5";
    static String rule_data = "rule_data";
    static String rule_type = "rule_type";
    static String hit_times = "hit_times";
    static String host = "host";
    static String origin_url = "origin_url";
    static String block_url = "block_url";
    static String last_hit = "last_hit";
    /**
     * The cursor reads in set and get rely on this column order: index 4 is the hit count and
     * index 8 the last-hit time.
     */
    private static String[] Projection = new String[]{
            "_id", rule_md5
            , rule_data, rule_type, hit_times, host, origin_url, block_url,
            last_hit};

    public BlockHistoryProviderWrapper(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the new row id, cast to int, when a row is inserted, and 0 after updating an
     * existing row or on any exception. Synchronized on the instance, so two hits from this
     * wrapper cannot both read the same old count.
     */
    public synchronized int set(String mrule_data, String mhost, String morigin_url, String mblock_url, int type) {
        try {
            SQLiteDatabase openDB = openDB();
            int result = 0;

            String mds = HashUtils.md5(mrule_data);

            String selection = rule_md5 + " = '" + mds + "'";
            Cursor cur = openDB.query(tablename, Projection, selection, null,
                    null, null, null);
            boolean exist = cur != null && cur.moveToFirst();
            if (!exist) {
                // 没有记录则插入
                ContentValues vals = new ContentValues();
                vals.put(rule_md5, mds);
                vals.put(rule_data, mrule_data);
                vals.put(BlockHistoryProviderWrapper.rule_type, type);
                vals.put(hit_times, 1);
                vals.put(host, mhost);
                vals.put(origin_url, morigin_url);
                vals.put(block_url, mblock_url);
                vals.put(last_hit, new Date().getTime());
                result = (int) openDB.insert(tablename, null, vals);
                cur.close();

            } else {
                ContentValues vals = new ContentValues();

                // The hit count is read back as text and parsed, so a row hit once ("1") is stored
                // as "2" on its next hit.
                String url = cur.getString(4);
                int i = Integer.parseInt(url);
                i++;
                vals.put(hit_times, "" + i);
                vals.put(origin_url, morigin_url);
                vals.put(block_url, mblock_url);
                vals.put(host, mhost);
                vals.put(last_hit, new Date().getTime());
                openDB.update(tablename, vals, selection, null);
                cur.close();
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return 0;
    }

    /**
     * With reduceRepeat, keeps only the leading run of rows whose host contains, or is contained
     * in, the newest row's host, and stops at the first row that fails. For hosts "example.com",
     * "ads.example.com", "other.org", only the first two are returned. Every comparison uses the
     * first row's host. Errors are printed and the rows gathered so far are returned.
     */
    public static ArrayList<AdBlockHistoryBean> get(boolean reduceRepeat) {
        ArrayList<AdBlockHistoryBean> result = new ArrayList<>();
        try {
            SQLiteDatabase openDB = openDB();
            Cursor cursor = null;
            if (null != openDB) {
                String sortOrder = last_hit + " DESC";
                cursor = openDB.query(tablename, Projection, null, null, null, null, sortOrder);
                String old=null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Arguments follow Projection's order: id, MD5, rule text, type, hit
                        // count, host, origin URL, blocked URL, last hit.
                        AdBlockHistoryBean adBlockHistoryBean =  new AdBlockHistoryBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8));
                        if(reduceRepeat){
                            if(old==null){
                                old = adBlockHistoryBean.getHost();
                               result.add(adBlockHistoryBean);
                            }else {
                                if(adBlockHistoryBean.getHost().contains(old)||old.contains(adBlockHistoryBean.getHost()))
                                    result.add(adBlockHistoryBean);
                                else {
                                    return result;
                                }
                            }
                        }else {
                            result.add(adBlockHistoryBean);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }
        return result;
    }


    public void clear() {
        try {
            SQLiteDatabase openDB = openDB();
            openDB.delete(BlockHistoryProviderWrapper.tablename, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }
    }

    /**
     * Removes rows last hit more than fifteen days ago (1.5 * 24 * 60 * 60 * 1000 * 10 =
     * 1,296,000,000 ms). It deletes only after the query finds at least one matching row.
     */
    public void clearOld() {
        SQLiteDatabase openDB = openDB();
        try {
            String selection = last_hit + " < " + (System.currentTimeMillis() - 1.5f * 24 * 60 * 60 * 1000 * 10);
            Cursor cur = openDB.query(tablename, Projection, selection, null,
                    null, null, null);
            if (cur != null) {
                if(cur.moveToFirst()){
                    openDB.delete(tablename,selection,null);
                }
                cur.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }

    }
}

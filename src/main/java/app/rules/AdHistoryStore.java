/*
 * Stores ad-block hit history in the blockhistorys SQLite table, one row per rule, keyed by the
 * MD5 of the rule text. recordHit inserts a row on a rule's first hit; later hits raise its hit
 * count and overwrite the host, the URLs and the last-hit time. queryHistory reads rows with the
 * most recent hit first, optionally keeping only the run that shares the latest host, and
 * deleteExpired prunes rows not hit for 15 days. Each method releases the shared BaseDao database
 * in a finally block. Errors inside each try are printed and swallowed, so callers get an empty
 * list, 0 or no change.
 */
package app.rules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.AdBlockHistoryBean;

import java.util.ArrayList;
import java.util.Date;

import app.database.dao.BaseDao;
import app.util.HashUtils;

public class AdHistoryStore extends BaseDao {

    static String tableName="blockhistorys";
    static String md5Column="rule_md5";
    static String dataColumn="rule_data";
    static String typeColumn="rule_type";
    static String hitTimesColumn="hit_times";
    static String hostColumn="host";
    static String originUrlColumn="origin_url";
    static String blockUrlColumn="block_url";
    static String lastHitColumn="last_hit";

    /**
     * The projection order fixes the cursor indices used by queryHistory and recordHit: 0 is _id,
     * 4 is hit_times and 8 is last_hit.
     */
    private static String[] columns=
            new String[]{
                    "_id",
                    md5Column,
                    dataColumn,
                    typeColumn,
                    hitTimesColumn,
                    hostColumn,
                    originUrlColumn,
                    blockUrlColumn,
                    lastHitColumn};

    public AdHistoryStore(Context context) {
        super(context);
    }

    public static void deleteById(String id)
    {
        SQLiteDatabase database=null;
        Cursor cursor=null;
        try
        {
            database=BaseDao.openDatabase();
            String where="_id = ?";
            String[] whereArgs=new String[]{String.valueOf(id)};
            // Queries first and deletes only when a row with that _id exists; an unknown id leaves
            // the table unchanged.
            cursor=database.query(tableName,columns,where,whereArgs,null,null,null);

            if(cursor!=null) //found old data
            {
                if(cursor.moveToFirst()) //found it
                {
                    database.delete(tableName,where,whereArgs); //delete this
                }

                cursor.close(); //close cursor
            }

        }
        catch(Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            BaseDao.releaseDatabase();
        }
    }

    public static ArrayList<AdBlockHistoryBean> queryHistory(boolean sameDomain)
    {
        ArrayList<AdBlockHistoryBean> adBlockHistoryBeans = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor;

        String domain = null;

        try
        {
            database=BaseDao.openDatabase();

            if(database!=null)
            {
                cursor=database.query(tableName,columns,null,null,null,null,lastHitColumn+" DESC");

                if(cursor!=null)
                {
                    AdBlockHistoryBean adBlockHistoryBean = null;

                    if(cursor.moveToFirst())
                    {
                        do
                        {
                            // Constructor arguments follow the projection order: _id and rule_type
                            // are read as ints, all other columns as strings.
                            adBlockHistoryBean = new AdBlockHistoryBean(
                                    cursor.getInt(0),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getInt(3),
                                    cursor.getString(4),
                                    cursor.getString(5),
                                    cursor.getString(6),
                                    cursor.getString(7),
                                    cursor.getString(8));

                            if(sameDomain)
                            {
                                // With sameDomain set, the first row, which is the most recently
                                // hit, fixes the domain and is always kept.
                                if (domain==null)
                                {
                                    domain = adBlockHistoryBean.getHost();
                                    adBlockHistoryBeans.add(adBlockHistoryBean);
                                }else{
                                    //第一次已经把域名设置
                                    if (adBlockHistoryBean.getHost().contains(domain) || domain.contains(adBlockHistoryBean.getHost()))
                                    {
                                        adBlockHistoryBeans.add(adBlockHistoryBean);
                                    }
                                    else{
                                        // The first row whose host neither contains nor is
                                        // contained in the domain ends the scan, so older matching
                                        // rows after it are not returned. For example, with domain
                                        // site.com, m.site.com is kept and the scan stops at
                                        // other.net.
                                        break;
                                    }
                                }
                            }else {
                                adBlockHistoryBeans.add(adBlockHistoryBean);
                            }
                        }
                        while(cursor.moveToNext());
                        // Runs after the loop whether it ran to the end or stopped at the break.
                        cursor.close();

                    }

                }
            }

        }
        catch(Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            BaseDao.releaseDatabase();
        }

        // An empty table or a failed query gives an empty list.
        return adBlockHistoryBeans;
    }

    public void clear() {
        SQLiteDatabase database = null;
        try {
            database = BaseDao.openDatabase();
            // A null where-clause deletes every row.
            database.delete(tableName, null, null);
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            BaseDao.releaseDatabase();
        }
    }

    public void deleteExpired()
    {
        SQLiteDatabase database= BaseDao.openDatabase();
        Cursor cursor;
        String where;

        try{
            // The cutoff is now minus 15 days in milliseconds (15*24*60*60*1000 = 1,296,000,000).
            // It is computed as a float and written straight into the where-clause text.
            float defaultValue=System.currentTimeMillis()-(float)(15*24*60*60*1000); //15 days
            where=lastHitColumn+" < "+defaultValue;
            cursor=database.query(tableName,columns,where,null,null,null,null);

            if(cursor!=null)
            {
                // The delete runs only when at least one row is older than the cutoff.
                if(cursor.moveToFirst()) //found it
                {
                    database.delete(tableName,where,null); //delete this
                }

                cursor.close(); //close cursor
            }

        }catch(Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            BaseDao.releaseDatabase();
        }

    }

    /**
     * Write down hit and add to database as needed. Hit times will increase if already exists.
     * @param ruleData ad rule
     * @param host host where ad appears
     * @param originUrl url of your viewing page
     * @param blockUrl url of blocked resource
     * @param ruleType rule type
     * @return rowid in database, or 0 if the rule already exists or on error
     */
    public synchronized int recordHit(String ruleData, String host, String originUrl, String blockUrl, int ruleType)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String where = null;
        String md5 = null;
        int rtn = 0;

        try{
            db= BaseDao.openDatabase();
            // Rows are matched by the MD5 of the rule text, so one rule hit on different pages
            // updates a single row.
            md5 = HashUtils.md5(ruleData);
            where = md5Column + " = '" + md5 + "'";
            cursor = db.query(
                    tableName,
                    columns,
                    where,
                    null,
                    null,
                    null,
                    null
            );

            if(cursor != null && cursor.moveToFirst()){

                // found it
                ContentValues values = new ContentValues();
                // hit_times is read as text and incremented, so a stored 3 becomes 4. rule_data
                // and rule_type keep the values written on the first insert.
                int hitTimes = Integer.parseInt(cursor.getString(4)) + 1;
                values.put(hitTimesColumn, "" + hitTimes);
                values.put(originUrlColumn, originUrl);
                values.put(blockUrlColumn, blockUrl);
                values.put(hostColumn, host);
                values.put(lastHitColumn, new Date().getTime());
                // This path leaves rtn at 0, so an existing rule returns 0.
                db.update(tableName, values, where, null);

                cursor.close();
            }else{
                // not able to find it,
                ContentValues values = new ContentValues();
                values.put(md5Column, md5);
                values.put(dataColumn, ruleData);
                values.put(typeColumn, ruleType);
                values.put(hitTimesColumn, 1);
                values.put(hostColumn, host);
                values.put(originUrlColumn, originUrl);
                values.put(blockUrlColumn, blockUrl);
                values.put(lastHitColumn, new Date().getTime());
                // A first hit starts hit_times at 1. The new row id is returned, or -1 if SQLite
                // rejects the insert.
                long id = db.insert(tableName,null,values);

                cursor.close();

                return (int) id;
            }

        }
        catch(Exception error){
            error.printStackTrace(); //output the error
        }
        finally {
            BaseDao.releaseDatabase(); //close database
        }

        return rtn;
    }

}

/*
 * Keeps allow-list rules in the ruleallow SQLite table. Each row holds the rule text, its MD5 and
 * the insert time in milliseconds stored as text. add skips a rule whose MD5 is already stored,
 * queryAll returns rows sorted on that time column in descending order, and deleteById removes a
 * row by _id. Each method releases the shared BaseDao database in a finally block and prints and
 * swallows errors.
 */
package app.rules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.RuleAllowBean;

import java.util.ArrayList;
import java.util.Date;

import app.database.dao.BaseDao;
import app.util.HashUtils;

public class RuleAllowStore extends BaseDao {
    static String tableName="ruleallow";
    static String dataColumn="rule_data";
    static String md5Column="rule_md5";
    static String dateColumn="DATE";

    /**
     * The projection order matches the cursor indices read in queryAll: 0 is _id, 1 is rule_data,
     * 2 is rule_md5 and 3 is DATE.
     */
    private static String[] columns=
            new String[]{
                    "_id",
                    dataColumn,
                    md5Column,
                    dateColumn};

    public RuleAllowStore(Context context) {
        super(context);
    }

    public static void deleteById(String id)
    {
        SQLiteDatabase database=null;
        Cursor cursor=null;
        try
        {
            database= openDatabase();
            String where="_id = ?";
            String[] whereArgs=new String[]{String.valueOf(id)};
            // Deletes only after confirming that a row with that _id exists; an unknown id changes
            // nothing.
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
            releaseDatabase();
        }
    }

    public ArrayList<RuleAllowBean> queryAll()
    {
        ArrayList<RuleAllowBean> ruleAllowBeans = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor;

        try
        {
            database= openDatabase();
            String orderBy =dateColumn +" DESC";

            if(database!=null)
            {
                // Sorted on DATE in descending order, so the most recently added rule comes first.
                cursor=database.query(tableName,columns,null,null,null,null,orderBy);

                if(cursor!=null)
                {
                    if(cursor.moveToFirst())
                    {
                        do
                        {
                            RuleAllowBean ruleAllowBean = new RuleAllowBean();
                            ruleAllowBean.setId(cursor.getInt(0));
                            ruleAllowBean.setRuleData(cursor.getString(1));
                            ruleAllowBean.setRuleMd5(cursor.getString(2));
                            ruleAllowBean.setDate(cursor.getString(3));
                            ruleAllowBeans.add(ruleAllowBean);
                        }
                        while(cursor.moveToNext());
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
            releaseDatabase();
        }

        // An empty table or a failed query gives an empty list.
        return ruleAllowBeans;
    }


    /**
     * Add a rule to database
     * @return rowid in database, or 0 if the rule already exists or on error
     */
    public int add(String ruleData)
    {

        try{
            SQLiteDatabase db= openDatabase();
            String md5 = HashUtils.md5(ruleData);
            // Duplicates are detected through the MD5 of the rule text, not by comparing the text
            // itself.
            String where = md5Column + " = '" + md5+"'";
            Cursor cursor = db.query(tableName,columns,where,null,null,null,null);
            boolean foundIt = false;
            if(cursor != null && cursor.moveToFirst()){
                foundIt = true;
            }

            // The close has its own try, so a failure there is only printed and the duplicate
            // check still decides the outcome.
            try {
                if (cursor != null)
                    cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A rule that is already stored returns 0 without inserting.
            if (foundIt)
                return 0;

            ContentValues values = new ContentValues();
            values.put(dataColumn, ruleData);
            values.put(md5Column, md5);
            values.put(dateColumn, "" + new Date().getTime());
            long id = db.insert(tableName,null,values);

            // Returns the new row id cast to int, or -1 if the insert fails; an exception returns
            // 0 instead.
            return (int) id;



        }
        catch(Exception error){

            error.printStackTrace(); //output the error
        }

        finally
        {
            releaseDatabase(); //close database
        }

        return 0;
    }

}

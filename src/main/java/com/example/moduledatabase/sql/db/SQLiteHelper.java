/*
 * Opens the database file "yjBrowser.db" at schema version 56 and defines all of its tables
 * through the SQLiteOpenHelper callbacks. getInstance hands out one lazily built helper shared
 * through a static field. onCreate runs when a database is first created. onUpgrade runs when an
 * existing file's stored version is lower than 56, and it replays the same create-if-not-exists
 * statements. An upgrade therefore only adds tables that are missing. It never alters, drops or
 * migrates tables that already exist, so column changes reach only fresh installs.
 */
package com.example.moduledatabase.sql.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Shared helper set by getInstance; it stays null until the first call. It is public and not
     * final, so other code can read it directly or overwrite it.
     */
    public static SQLiteHelper mInstance = null;

    /**
     * synchronized on the class, so two threads that call this at the same time cannot both see
     * null and build two helpers. The context passed on the first call is the one the shared
     * helper keeps.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SQLiteHelper(context);
        }
        return mInstance;
    }

    /**
     * Public, so calling new directly creates a helper separate from the shared instance.
     */
    public SQLiteHelper(Context context) {
        // Raising the version from 56 makes SQLiteOpenHelper call onUpgrade with the old number
        // the next time an existing database is opened.
        super(context, "yjBrowser.db", null, 56);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // list3 declares no primary key, so its rows are told apart only by SQLite's implicit
        // rowid.
        db.execSQL("create table if not exists list3(math text,url text)");
        // The declared type String contains none of SQLite's affinity keywords, so these columns
        // get NUMERIC affinity, and values that look like numbers can be stored as numbers rather
        // than text.
        db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
        // SQLite does not enforce the VARCHAR(20) length; the column simply gets TEXT affinity and
        // longer strings are kept whole.
        db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
        db.execSQL("create table if not exists collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists lc_collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists reside_tips(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT)");
        db.execSQL("create table if not exists translate_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,question TEXT ,result TEXT,collect TEXT)");
        db.execSQL("create table if not exists custom_interface(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT ,url TEXT)");
        db.execSQL("create table if not exists movies_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT,FAVICON TEXT,miyue TEXT,POSITION INTEGER)");
        db.execSQL("create table if not exists adblockv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,RULE TEXT ,TYPE INT,HOST TEXT,EXTRA TEXT,DATE TEXT,MD5 TEXT)");
        db.execSQL("create table if not exists account(_id INTEGER PRIMARY KEY AUTOINCREMENT,DETAIL TEXT ,HOST INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists myspt(_id INTEGER PRIMARY KEY AUTOINCREMENT,UID INT ,DETAIL INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists collect_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists newcollect(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists greatblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,TYPE TEXT,DATE TEXT)");
        db.execSQL("create table if not exists downloadv4(_id INTEGER PRIMARY KEY AUTOINCREMENT,taskid TEXT,percent TEXT,DATE INT,url TEXT,ua TEXT,length TEXT,path TEXT,status TEXT,name TEXT,extra TEXT,weburl TEXT,speed TEXT)");
        // Matches the _ID, URL, DATE and TYPE columns that WhiteProviderWrapper reads by position;
        // DATE is declared TEXT but receives millisecond timestamps.
        db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
        db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
        db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
        db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
        db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
        // Every flag column after DATE defaults to 2, so an insert that leaves one out stores 2.
        db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2,COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
        db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
        db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
        db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
        db.execSQL("create table if not exists newbookmarkv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,dateGroupModified TEXT,sort INT,parentId TEXT,dateAdded TEXT,FAVICON TEXT,EXTRA TEXT)");
        // The declared type LONG contains none of SQLite's affinity keywords, so update_at gets
        // NUMERIC affinity; the same holds for cloudfare.createtime.
        db.execSQL("create table if not exists autofill(_id INTEGER PRIMARY KEY AUTOINCREMENT,auto_fill_type TEXT,host TEXT,login_url TEXT,login_name TEXT,update_at LONG,password TEXT,s_id TEXT, EXTRA TEXT,EXTRA1 TEXT)");
        db.execSQL("create table if not exists cloudfare(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,createtime long)");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("create table if not exists list3(math text,url text)");
        db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
        db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
        db.execSQL("create table if not exists collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists lc_collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists reside_tips(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT)");
        db.execSQL("create table if not exists translate_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,question TEXT ,result TEXT,collect TEXT)");
        db.execSQL("create table if not exists custom_interface(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT ,url TEXT)");
        db.execSQL("create table if not exists movies_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT,FAVICON TEXT,miyue TEXT,POSITION INTEGER)");
        db.execSQL("create table if not exists adblockv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,RULE TEXT ,TYPE INT,HOST TEXT,EXTRA TEXT,DATE TEXT,MD5 TEXT)");
        db.execSQL("create table if not exists account(_id INTEGER PRIMARY KEY AUTOINCREMENT,DETAIL TEXT ,HOST INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists myspt(_id INTEGER PRIMARY KEY AUTOINCREMENT,UID INT ,DETAIL INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists collect_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists newcollect(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists greatblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,TYPE TEXT,DATE TEXT)");
        db.execSQL("create table if not exists downloadv4(_id INTEGER PRIMARY KEY AUTOINCREMENT,taskid TEXT,percent TEXT,DATE INT,url TEXT,ua TEXT,length TEXT,path TEXT,status TEXT,name TEXT,extra TEXT,weburl TEXT,speed TEXT)");
        // Same adwhite definition as in onCreate, so an upgraded database gets the columns that
        // WhiteProviderWrapper expects whenever the table was missing.
        db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
        db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
        db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
        db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
        db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
        db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2,COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
        db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
        db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
        db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
        db.execSQL("create table if not exists newbookmarkv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,dateGroupModified TEXT,sort INT,parentId TEXT,dateAdded TEXT,FAVICON TEXT,EXTRA TEXT)");
        db.execSQL("create table if not exists autofill(_id INTEGER PRIMARY KEY AUTOINCREMENT,auto_fill_type TEXT,host TEXT,login_url TEXT,login_name TEXT,update_at LONG,password TEXT,s_id TEXT, EXTRA TEXT,EXTRA1 TEXT)");
        db.execSQL("create table if not exists cloudfare(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,createtime long)");
    }

}

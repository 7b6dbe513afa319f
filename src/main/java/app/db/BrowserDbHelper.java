/*
 * Defines the SQLite schema of the app's single database file through the platform's
 * SQLiteOpenHelper. getInstance hands out one shared helper. Opening the database through it makes
 * the platform run onCreate for a new file, or onUpgrade when the stored version is below the one
 * passed to super. Both callbacks run the same list of CREATE TABLE IF NOT EXISTS statements, so
 * fresh and upgraded installs end up with the same set of tables. A table added to one list must
 * also be added to the other.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrowserDbHelper extends SQLiteOpenHelper{
	/**
	 * Holds the shared helper once getInstance has run; it is public and non-final, so any code
	 * can read or replace it.
	 */
	public static  BrowserDbHelper instance;
	public BrowserDbHelper(Context context){
		// The file name and schema version are fixed here. Raising 60 makes the platform call
		// onUpgrade on existing installs (60 added domblock).
		super(context, "yjBrowser.db", null, 60);
	}

	/**
	 * Synchronized so that two threads making the first call cannot build two helpers. Only the
	 * first call's context is used; later calls return the stored helper and ignore their
	 * argument.
	 */
	public static synchronized BrowserDbHelper getInstance(Context context) {
		if (instance==null){
			instance=new BrowserDbHelper(context);
		}
		return instance;
	}


	/**
	 * The platform calls this only when the file is new and has version 0; the IF NOT EXISTS
	 * guards turn a statement into a no-op if its table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// list3 declares no primary key, so its rows are told apart only by SQLite's implicit
		// rowid.
		db.execSQL("create table if not exists list3(math text,url text)");
		// The _url to _durl columns are declared String, a type name SQLite maps to NUMERIC
		// affinity rather than TEXT, so a value that looks like a number may be stored as one.
		db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,"
                +"_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
		// VARCHAR(20) only gives the search column TEXT affinity, and SQLite does not enforce the
		// length. data also has TEXT affinity, so the millisecond times that SearchHistoryDao
		// writes there are kept as text.
		db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
		db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
		// The sync_history table created next repeats these four columns. It adds record_hash, an
		// updated_at time and two flags, is_deleted and synced, which start at 0 when an insert
		// leaves them out.
		db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
		//支持多端同步 历史
		db.execSQL("CREATE TABLE IF NOT EXISTS sync_history (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"TITLE TEXT," +
				"URL TEXT," +
				"FAVICON TEXT," +
				"DATE TEXT," +
				"record_hash TEXT," +
				"is_deleted INTEGER DEFAULT 0," +
				"synced INTEGER DEFAULT 0," +
				"updated_at TEXT)");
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
		db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
		db.execSQL("create table if not exists ruleallow(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_data TEXT,rule_md5 TEXT,DATE TEXT)");
		db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
		db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
		db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
		db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
		// Each of the nine flag columns from APP to TWO defaults to 2, so a row inserted with only
		// HOST, TITLE and DATE gets 2 in all of them.
		db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2," +
				"COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
		db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
		db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
		db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
		db.execSQL("create table if not exists newbookmarkv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,dateGroupModified TEXT,sort INT,parentId TEXT,dateAdded TEXT,FAVICON TEXT,EXTRA TEXT)");
		// update_at is declared LONG, which SQLite maps to NUMERIC affinity, so whole-number times
		// stored there read back as integers.
		db.execSQL("create table if not exists autofill(_id INTEGER PRIMARY KEY AUTOINCREMENT,auto_fill_type TEXT,host TEXT,login_url TEXT,login_name TEXT,update_at LONG,password TEXT,s_id TEXT, EXTRA TEXT,EXTRA1 TEXT)");
		// createtime, declared long, likewise gets NUMERIC affinity.
		db.execSQL("create table if not exists cloudfare(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,createtime long)");
		// To add a table, append its statement both here and at the end of onUpgrade, and raise
		// the version passed to super so that existing files run onUpgrade.
		db.execSQL("create table if not exists domblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,NAME TEXT)");
	}


	/**
	 * Ignores oldVersion and newVersion and replays the statements from onCreate. CREATE TABLE IF
	 * NOT EXISTS skips any table that already exists, even one with different columns, so this
	 * only adds missing tables. A column added to a statement reaches new installs but not tables
	 * already present on an upgraded device. Running it twice on the same file changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		// The platform runs onUpgrade inside a transaction, so if one statement throws, the whole
		// upgrade rolls back and the stored version stays at the old number.
		db.execSQL("create table if not exists list3(math text,url text)");
		db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,"
				+"_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
		db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
		db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
		db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
		//支持多端同步 历史
		db.execSQL("CREATE TABLE IF NOT EXISTS sync_history (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"TITLE TEXT," +
				"URL TEXT," +
				"FAVICON TEXT," +
				"DATE TEXT," +
				"record_hash TEXT," +
				"is_deleted INTEGER DEFAULT 0," +
				"synced INTEGER DEFAULT 0," +
				"updated_at TEXT)");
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
		db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
		db.execSQL("create table if not exists ruleallow(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_data TEXT,rule_md5 TEXT,DATE TEXT)");
		db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
		db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
		db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
		db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
		// These defaults apply only when this statement creates the table, not to a power table
		// that is already present.
		db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2," +
				"COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
		db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
		db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
		db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
		db.execSQL("create table if not exists newbookmarkv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,dateGroupModified TEXT,sort INT,parentId TEXT,dateAdded TEXT,FAVICON TEXT,EXTRA TEXT)");
		db.execSQL("create table if not exists autofill(_id INTEGER PRIMARY KEY AUTOINCREMENT,auto_fill_type TEXT,host TEXT,login_url TEXT,login_name TEXT,update_at LONG,password TEXT,s_id TEXT, EXTRA TEXT,EXTRA1 TEXT)");
		db.execSQL("create table if not exists cloudfare(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,createtime long)");
		// Must stay in step with the last statement of onCreate; only hand editing keeps the two
		// lists matched.
		db.execSQL("create table if not exists domblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,NAME TEXT)");
	}



}

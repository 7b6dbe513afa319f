/*
 * Reads and deletes mini-program rows in the "minipv3" table. The EXTRA column holds a
 * MiniProgramEvent as JSON, which is wrapped with the row id and PLACE into MiniProgramLists
 * entries. Each call opens the database and releases it in a finally block.
 */
package app.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MiniProgramDao extends BaseDao{

	static String tableName = "minipv3";
	final static private String[] columns = { "_id", "EXTRA", "DATE", "PLACE","SERVICEID" };
	
	protected MiniProgramDao() {
		super(null);
	}
	
	
	
	public static ArrayList<MiniProgramLists> getAllEvents() {
		ArrayList<MiniProgramLists> eventList = new ArrayList<MiniProgramLists> ();
		
		try {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				// Rows are sorted by DATE ascending and then read from the last row back, so the
				// returned list runs newest first.
				Cursor cursor = database.query(tableName, columns, null, null, null, null, "DATE ASC");
				if (cursor != null) {
				if (cursor.moveToLast()) {
					Gson mGson = new Gson();
						do {
							// Column 1 is EXTRA. Rows whose JSON parses to null are skipped, and a
							// parse exception ends the whole read, returning whatever was
							// collected up to that point.
							MiniProgramEvent event = mGson.fromJson(cursor.getString(1), MiniProgramEvent.class);
							if (event != null) {
								MiniProgramLists onMiniProgramLists= new MiniProgramLists();
								onMiniProgramLists.setId(cursor.getInt(0));
								onMiniProgramLists.setMiniProgramEvent(event);
								onMiniProgramLists.setPlace(cursor.getInt(3));
								eventList.add(onMiniProgramLists);
							}
						} while (cursor.moveToPrevious());
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return eventList;
	}

	/**
	 * The id is concatenated into the selection as a number. The delete runs only when the query
	 * finds at least one row with this SERVICEID.
	 */
	public static void deleteByServiceId(int id) {
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "SERVICEID" + " = " + id;
			Cursor cursor = database.query(tableName, columns, selection, null, null, null, null);
			
			if (cursor != null) {
				if(cursor.moveToFirst()){
					database.delete(tableName, selection, null);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

}

/*
 * Keeps a playback history in the "playerhistorys" table, one row per stored URL, with title,
 * origin URL, date added, favicon path, and the playback position and duration as text. Only URLs
 * starting with "http" are recorded or updated, and each is first converted to its stored form by
 * storedUrl, so addHistory, the progress updates and getSavedPosition all match the same row.
 * addHistory creates rows; updateProgress and updateProgressWithFavicon only change existing rows.
 */
package app.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Date;

import app.util.FileUtils;
import app.util.UrlUtils;

public class PlayerHistoryDao extends BaseDao {
	static String tableName = "playerhistorys";
	final static private String[] columns = { "_id", "TITLE", "ORIGINURL", "URL", "FAVICON", "DATE", "POS", "DURING" };
	
	public PlayerHistoryDao(Context context) {
		super(context);
	}
	
	public static void addHistory(String title, String url, String origin) {
		try {
			// A "http" prefix also admits "https" URLs. Any other URL, or an empty one, is
			// ignored.
			if(TextUtils.isEmpty(url) || !url.startsWith("http")){
				return;
			}
			
			//title可能为空
			if (TextUtils.isEmpty(title)) {
				// An empty title falls back to the host of the origin page.
				title = UrlUtils.getHost2(origin);
			}
			
			boolean update = false;
			
			Cursor cursor = null;
			
			// URLs are stored normalized (storedUrl), so lookups must normalize the same way.
			String temp = storedUrl(url);


			SQLiteDatabase database = openDatabase();

            String selection = "URL" + " = ?";
			String[] selectionArgs = new String[]{temp};
			cursor = database.query(tableName, columns, selection, selectionArgs, null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					update = true;
				}else{
					update = false;
				}
			}else{
				update = false;
			}
			
			// An existing row is left as it is, so its date and title keep their first values.
			if(update){
				//it exists already
			}else{
				ContentValues values = new ContentValues();
				values.put("TITLE", title);
				values.put("URL", temp);
				values.put("ORIGINURL", origin);
				values.put("DATE", new Date().getTime());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}
	
	/**
	 * The returned cursor, newest first, is owned by the caller, who must close it. It is null if
	 * the query fails.
	 */
	public static Cursor queryAll() {
		Cursor cursor = null;
		try {
			SQLiteDatabase database = openDatabase();
			cursor = database.query(tableName, columns, null, null, null, null, "DATE DESC");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return cursor;
	}

	public void deleteExpired() {
		SQLiteDatabase database = openDatabase();
		try {
			// Fifteen days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000. Rows dated
			// before now minus this are deleted.
			float expriedTime = 15 * 24 * 3600 * 1000F;
			float maxTime = System.currentTimeMillis() - expriedTime;
			String selection = "DATE" + " < " + maxTime;
			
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
	
	/**
	 * Deletes every history row.
	 */
	public static void clearAll() {
		try {
			SQLiteDatabase database = openDatabase();
			database.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/**
	 * The row id is concatenated into the selection. The delete runs only if the query finds that
	 * row.
	 */
	public static void deleteById(long id) {
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "_id" + " = " + id;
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

	public static Cursor searchByTitle(String keyword) {
		Cursor cursor = null;
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "TITLE LIKE ? ";
			// The keyword is bound, so it is not parsed as SQL, but % or _ inside it still act as
			// LIKE wildcards.
			String[]selectionArgs = new String[]{"%"+keyword+"%"};
			cursor = database.query(tableName, columns, selection, selectionArgs, null, null, "DATE DESC");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return cursor;
	}

	/**
	 * A null favicon leaves any stored FAVICON value unchanged.
	 */
	public static void updateProgress(String url, long during, long pos) {
		updateProgressWithFavicon(url, during, pos, null);
	}

	public static void updateProgressWithFavicon(String url, long during, long pos, String faviconPath) {
		try {
			if(TextUtils.isEmpty(url) || !url.startsWith("http")){
				return;
			}

			SQLiteDatabase database = openDatabase();

			String temp = storedUrl(url);

			String selection = "URL" + " = ?";
			String[] selectionArgs = new String[]{temp};
		    Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, null);


			if (cursor != null) {
				// Only an existing row is updated. Progress for a URL with no history row is
				// dropped.
				if(cursor.moveToFirst()){
					ContentValues values = new ContentValues();
					values.put("POS", String.valueOf(pos));
					values.put("DURING", String.valueOf(during));
					if (!TextUtils.isEmpty(faviconPath)) {
						values.put("FAVICON", faviconPath);
					}
					database.update(tableName, values, selection, selectionArgs);
				}
			}
            if (cursor != null) {
                cursor.close();
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/** The form a URL is stored in: normalized, or the raw URL when normalizing gives nothing. */
	private static String storedUrl(String url) {
		String normalized = FileUtils.normalizeUrl(url);
		return TextUtils.isEmpty(normalized) ? url : normalized;
	}

	/**
	 * Returns the stored POS as a Long, or 0 when there is no row, POS is empty or it cannot be
	 * parsed. Ordering is DATE DESC and moveToLast is used, so with several rows it reads the
	 * oldest one.
	 */
	public static Long getSavedPosition(String url) {
		long position = 0;
		try {
			SQLiteDatabase database = openDatabase();
			// Like the writers, this looks the URL up in its stored form.
			String temp = storedUrl(url);
			String selection = "URL" + " = ?";
			String[] selectionArgs = new String[]{String.valueOf(temp)};
			if (database != null) {
				Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, "DATE DESC");
				if (cursor != null) {
					if (cursor.moveToLast()) {
						String pos = null;
						try {
							pos = cursor.getString(6);
							if (!TextUtils.isEmpty(pos)) {
								return Long.valueOf(pos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return position;
	}
}

/*
 * Stores script entries in the "myspt" table. Each row holds UID, a DETAIL column with a
 * JSFromNetBean as JSON, MD5, EXTRA and DATA. Rows are read into MySptBean objects, either with
 * DETAIL parsed or kept as a raw string, and written by upserts keyed on MD5 or UID, each of which
 * queries first to decide between update and insert. Every method opens the database and calls
 * releaseDatabase in a finally block, and failures are logged and turned into null, -1, an empty
 * or partial list, or no change.
 */
package app.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.util.BrowserConfig;

public class MySptDao extends BaseDao {
	static String tableName = "myspt";
	final static private String[] columns = { "_id", "UID", "DETAIL", "MD5",
			"EXTRA", "DATA" };

	@SuppressLint("NewApi")
	public static ArrayList<MySptBean> getAllParsed() {
		ArrayList<MySptBean> defaultServiceList = new ArrayList<MySptBean>();

		try {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					Cursor cursor = database.query(tableName, columns, null,
							null, null, null, null);

					// On API 28 and up, the cursor is cast to AbstractWindowedCursor and given a
					// window from CursorWindowFactory with a requested size of 5,000,000 bytes.
					// This happens before any row is read, because rows are only filled into a
					// window when the cursor first moves.
					if (Build.VERSION.SDK_INT >= 28) {
						Noop.doNothing();
						CursorWindow window = null;
						long windowSize = 5000000L; // 设置CursorWindow大小为5M
						window = CursorWindowFactory.create("test", windowSize); // 创建一个CursorWindow对象
						AbstractWindowedCursor abstractWindowedCursor = (AbstractWindowedCursor) cursor;
						abstractWindowedCursor.setWindow(window); // 设置

					}
					if (cursor != null) {
						if (cursor.moveToLast()) {
							do {
								// The per-row try lets one bad row be logged and skipped without
								// losing the rest of the list.
								try {
									Gson mGson = BrowserConfig.getInstance()
											.getGson();
									JSFromNetBean bean = mGson.fromJson(
											cursor.getString(2),
											JSFromNetBean.class);

									MySptBean myspt = new MySptBean(
											cursor.getInt(0), cursor.getInt(1),
											bean, cursor.getString(3),
											cursor.getString(4),
											cursor.getString(5));
									defaultServiceList.add(myspt);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							} while (cursor.moveToPrevious());
							cursor.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return defaultServiceList;
	}

	/**
	 * Looks up a row by MD5 through a bound argument. It returns null when nothing matches or on
	 * any error.
	 */
	public static MySptBean getByMd5(String md5) {
		MySptBean onMySptBean = null;
		try {
			// The CursorWindow size is raised through reflection on a static field, so the new 10
			// MiB value applies to every cursor window created afterwards in the process, not only
			// this query. A failure here is only logged, and the query still runs.
			Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			field.setAccessible(true);
			field.set(null, 10 * 1024 * 1024); //the 10MB is the new size
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "MD5" + " = ?";
			String[] selectionArgs = new String[]{String.valueOf(md5)};
			if (database != null) {
				Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, null);
				if (cursor != null) {
					if (cursor.moveToLast()) {
						Gson mGson = new Gson();
						// DETAIL is parsed once, from the last row. The loop then walks back to
						// the first row and overwrites the result each time, so with several
						// matches the bean returned has the first row's columns and the last row's
						// parsed detail.
						JSFromNetBean bean = mGson.fromJson(cursor.getString(2), JSFromNetBean.class);
						do {
							MySptBean myspt = new MySptBean(cursor.getInt(0), cursor.getInt(1), bean,
									cursor.getString(3), cursor.getString(4), cursor.getString(5));
							onMySptBean = myspt;
						} while (cursor.moveToPrevious());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			releaseDatabase();
		}
		return onMySptBean;
	}

	/**
	 * Same lookup as getByMd5, but the id is placed into the selection quoted as a text literal
	 * instead of being bound.
	 */
	public static MySptBean getByUid(int id) {
		MySptBean onMySptBean = null;
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "UID" + " = '" + id + "'";
			if (database != null) {
				Cursor cursor = database.query(tableName, columns, selection,
						null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToLast()) {
						Gson mGson = new Gson();
						JSFromNetBean bean = mGson.fromJson(cursor.getString(2),
								JSFromNetBean.class);
						do {
							MySptBean myspt = new MySptBean(cursor.getInt(0),
									cursor.getInt(1), bean, cursor.getString(3),
									cursor.getString(4), cursor.getString(5));
							onMySptBean = myspt;
						} while (cursor.moveToPrevious());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			releaseDatabase();
		}
		return onMySptBean;
	}

	/**
	 * Like getAllParsed, except DETAIL is passed to MySptBean as the raw string, so an unparsable
	 * JSON value does not drop the row.
	 */
	public static ArrayList<MySptBean> getAllRaw() {
		ArrayList<MySptBean> userServiceList = new ArrayList<MySptBean>();

		try {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					Cursor cursor = database.query(tableName, columns, null,
							null, null, null, null);

					if (Build.VERSION.SDK_INT >= 28) {
						Noop.doNothing();
						CursorWindow window = null;
						long windowSize = 5000000L; // 设置CursorWindow大小为5M
						window = CursorWindowFactory.create("test", windowSize); // 创建一个CursorWindow对象
						AbstractWindowedCursor abstractWindowedCursor = (AbstractWindowedCursor) cursor;
						abstractWindowedCursor.setWindow(window); // 设置

					}
					if (cursor != null) {
						if (cursor.moveToLast()) {
							do {
								try{
								MySptBean myspt = new MySptBean(cursor.getInt(0), cursor.getInt(1),
										cursor.getString(2), cursor.getString(3), cursor.getString(4),
										cursor.getString(5));
								userServiceList.add(myspt);
								}catch (Exception e) {
									e.printStackTrace();
								}
							} while (cursor.moveToPrevious());
							cursor.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return userServiceList;
	}

	/**
	 * Updates the row whose MD5 equals bean.getMd5(), or inserts a new one. It returns the number
	 * of rows updated, the new row id, or -1, which is also what insert returns when it fails.
	 */
	public static int upsertByMd5(MySptBean bean) {
		try {
			SQLiteDatabase database = openDatabase();
			long uid = -1;
			boolean update = false;
			Cursor cursor = null;
			String whereClause = "MD5" + " = ?";
			String[] whereArgs = new String[]{String.valueOf(bean.getMd5())};

			cursor = database.query(tableName, columns, whereClause, whereArgs,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				update = true;
			}
			ContentValues values = new ContentValues();
			values.put("UID", bean.getUid());
			JSFromNetBean b = bean.getDetail();
			// A parsed detail object is serialized again; without one, the bean's stored detail
			// string is written unchanged.
			if (b != null) {
				values.put("DETAIL", new Gson().toJson(b));
			} else {
				values.put("DETAIL", bean.getDetailString());
			}
			values.put("MD5", bean.getMd5());
			values.put("EXTRA", bean.getExtra());
			values.put("DATA", bean.getDeta());
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (update) {
				uid = database.update(tableName, values, whereClause, whereArgs);
				return (int) uid;
			} else {
				uid = database.insert(tableName, null, values);
				return (int) uid;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return -1;
	}

	/**
	 * The existence check compares the MD5 column with url, while the MD5 value written comes from
	 * entry.getMd5(). On update, the row matched by url is given that new MD5. UID is not written,
	 * and a null detail ends in the exception path, which returns -1.
	 */
	public static int save(MySptBean entry, String url) {
		try {
			SQLiteDatabase database = openDatabase();
			String jsDetailString = new Gson().toJson(entry);

			long uid;
			boolean update = false;

			Cursor cursor = null;
			String whereClause = "MD5" + " = ?";
			String[] whereArgs = new String[]{String.valueOf(url)};

			cursor = database.query(tableName, columns, whereClause, whereArgs,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				update = true;
			}
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("DETAIL", new Gson().toJson(entry.getDetail()));
			values.put("MD5", entry.getMd5());
			// EXTRA is seeded from the detail's getJsdefault value.
			values.put("EXTRA", entry.getDetail().getJsdefault());

			// DATA stores the current time in milliseconds as a string.
			values.put("DATA", "" + System.currentTimeMillis());
			if (!update) {
				uid = database.insert(tableName, null, values);
			} else {
				uid = database.update(tableName, values, whereClause, whereArgs);
			}
			return (int) uid;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return -1;
	}

	/**
	 * Upsert keyed on the bean's id in the UID column, with the id concatenated into the where
	 * clause. The whole bean becomes DETAIL, and UID, MD5 and EXTRA come from its fields.
	 */
	public static int upsertByUid(JSFromNetBean jsFromNetBean) {
		try {
			SQLiteDatabase database = openDatabase();
			String jsDetailString = new Gson().toJson(jsFromNetBean);
			long uid;
			boolean update = false;
			Cursor cursor = null;
			String whereClause = "UID" + " = " + jsFromNetBean.getId();

			cursor = database.query(tableName, columns, whereClause, null,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				update = true;
			}
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("UID", jsFromNetBean.getId());
			values.put("DETAIL", new Gson().toJson(jsFromNetBean));
			values.put("MD5", jsFromNetBean.getMd5());

			values.put("EXTRA", jsFromNetBean.getJsdefault());

			values.put("DATA", "" + System.currentTimeMillis());
			if (!update) {
				uid = database.insert(tableName, null, values);
			} else {
				uid = database.update(tableName, values, whereClause, null);
			}
			return (int) uid;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return -1;
	}

	/**
	 * MD5 is bound as an argument. The delete runs only when the query found a matching row.
	 */
	public static void deleteByMd5(String md5) {
		try {
			SQLiteDatabase database = openDatabase();
			String selection = "MD5" + " = ?";
			String[] selectionArgs = new String[]{String.valueOf(md5)};
			Cursor cursor = database.query(tableName, columns, selection, selectionArgs,
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					database.delete(tableName, selection, selectionArgs);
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
	 *
	 * 更新数据库的脚本为自身更新
	 *
	 *
	 */
	public static void updateInfoByMd5(JSFromNetBean jsBean) {
		try {
			String selection = "MD5" + " = ?";
			String[] selectionArgs = new String[]{String.valueOf(jsBean.getMd5())};
			SQLiteDatabase database = openDatabase();
			Cursor cursor = database.query(tableName, columns, selection, selectionArgs,
					null, null, null);

			// Only name, content and introduction are copied from jsBean onto the stored detail,
			// so every other detail field keeps its stored value. Without a matching row nothing
			// is written.
			if (cursor != null && cursor.moveToFirst()) {
				Gson mGson = new Gson();
				String detail = cursor.getString(2);
				JSFromNetBean js = mGson.fromJson(detail, JSFromNetBean.class);
				js.setJsname(jsBean.getJsname());
				js.setJsconttent(jsBean.getJsconttent());
				js.setJsintroduce(jsBean.getJsintroduce());

				ContentValues values = new ContentValues();
				String jsonDetail = new Gson().toJson(js);
				values.put("DETAIL", jsonDetail);
				database.update(tableName, values, selection, selectionArgs);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/**
	 * Sets EXTRA on every row with this UID. It returns the number of rows changed, or -1 if an
	 * exception is thrown.
	 */
	public static int updateExtraByUid(int uid,String val){
		int code=-1;
		try {
			SQLiteDatabase database = openDatabase();
			String whereClause = "UID" + " = " +uid;
			ContentValues values = new ContentValues();
			values.put("EXTRA", val);
			long id=database.update(tableName, values, whereClause, null);
			code=(int)id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return code;
	}

	/**
	 * Same as updateExtraByUid, with MD5 matched through a bound argument.
	 */
	public static int updateExtraByMd5(String md5,String val){
		int code=-1;
		try {
			SQLiteDatabase database = openDatabase();
			String whereClause = "MD5" + " = ?";
			String[] whereArgs = new String[]{String.valueOf(md5)};
			ContentValues values = new ContentValues();
			values.put("EXTRA", val);
			long id=database.update(tableName, values, whereClause, whereArgs);
			code=(int)id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return code;
	}

	protected MySptDao() {
		super(null);
	}
	
}

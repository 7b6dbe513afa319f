/*
 * Stores per-host site permission settings in the "power" SQLite table. A host's MMKV_-prefixed
 * settings are kept elsewhere, as a JSON map of name to value in BookmarkPrefs under "POWEREXTRA_"
 * plus the host. Each write opens the database through BaseDao, changes rows, asks SettingsCache
 * to reload its PowerBean list, and releases the database in a finally block. The status getters
 * and getOrCreateBean read only that cached list. getAll builds beans straight from the table,
 * newest row first, and overlays any stored MMKV_AUDIO value.
 */
package app.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex2.modulefunc.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.dao.BaseDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.HashUtils;

/** 权限管理 */
public class PermissionManager extends BaseDao {

  static String tableName = "power";
  /**
   * getAll reads cursor columns by index in this order and passes them to the PowerBean
   * constructor, so reordering this array shifts every field of the beans it builds.
   */
  private static String[] columns = {
    "_id", "HOST", "TITLE", "DATE", "APP", "ALERT", "VIDEO", "COPY", "OUT", "PACE", "DOWNLOAD",
        "FIR", "TWO"
  };

  /**
   * Writes one setting for host, updating that host's row if it exists or inserting a new one.
   * Returns the update's row count, the insert's row ID, or -1. An empty host returns -1 at once,
   * and a null category throws before any work because startsWith is called on it.
   */
  public static long upsertRecord(
      String host, String title, String category, int newCount) {
    if (TextUtils.isEmpty(host)) return -1;
    // MMKV_ settings have no column, so the value is merged into the host's JSON map and the SQL
    // write continues as ALERT = 2, giving the host a row. Example: ("a.com", t, "MMKV_AUDIO", 1)
    // stores {"MMKV_AUDIO":1} under POWEREXTRA_a.com and writes ALERT = 2 and OUT = 0 to the a.com
    // row.
    if (category.startsWith("MMKV_")) {
      String savedPowers = BookmarkPrefs.getString("POWEREXTRA_" + host, "");
      HashMap<String, Integer> hashMap = null;
      try {
        if (TextUtils.isEmpty(savedPowers)) {
          hashMap = new HashMap<>();
        } else {
          hashMap = BrowserConfig.getInstance().getGson().fromJson(savedPowers, new TypeToken<HashMap<String, Integer>>() {}.getType());
        }
      } catch (Exception e) {
        // If the saved JSON can't be parsed it is replaced by a fresh map, which drops the host's
        // earlier extra settings.
        hashMap = new HashMap<>();
      }
      hashMap.put(category, newCount);
      BookmarkPrefs.setString("POWEREXTRA_" + host, BrowserConfig.getInstance().getGson().toJson(hashMap));
      category = "ALERT";
      newCount = 2;
    }
    // Stays 0 if an exception is raised before the write is tried, for example when opening the
    // database fails.
    long result = 0;
    try {
      // 检查是否存在相同的记录
      if (!TextUtils.isEmpty(host)) {
        String selection = "HOST = ?";
        String[] selectionArgs = {host};
        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        // Only existence matters here: the cursor is closed at once, and the flag decides between
        // update and insert below.
        boolean isExists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
          cursor.close();
        }

        ContentValues values = new ContentValues();

        values.put("HOST", host);
        // When isOpenIncognitog() returns nonzero, the title is stored as its MD5 hash.
        if (BaseApplication.getAppContext().isOpenIncognitog() != 0) {
          title = HashUtils.md5(title);
        }
        values.put("TITLE", title);
        // Whole seconds since the epoch, written as text.
        values.put("DATE", "" + System.currentTimeMillis() / 1000L);
        // category is used directly as the column name, so after the MMKV_ rewrite above it must
        // name a column of the table.
        values.put(category, newCount);
        // Changing any setting other than OUT also resets OUT to 0.
        if (!TextUtils.equals(category, "OUT")) {
          values.put("OUT", 0);
        }
        result = -1;
        if (isExists) {
          result = db.update(tableName, values, selection, selectionArgs);
        } else {
          result = db.insert(tableName, null, values);
        }
        // Refreshes the cached beans that the status getters read; this is skipped if the write
        // threw.
        SettingsCache.getInstance().loadPowerBeans();
      } else {
        result = -1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    return result;
  }

  /**
   * Deletes every row and refreshes the cache; the per-host POWEREXTRA_ preference maps are left
   * as they are.
   */
  public static void clearAll() {
    SQLiteDatabase db = null;
    try {
      db = openDatabase();
      db.delete(tableName, null, null);
      SettingsCache.getInstance().loadPowerBeans();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
  }

  /**
   * Deletes the row whose _id equals id, if there is one, then refreshes the cache; an unknown id
   * changes nothing except the reload.
   */
  public static void deleteById(int id) {
    SQLiteDatabase db = null;
    try {
      db = openDatabase();
      // 构建查询条件
      String selection = "_id = " + id;
      // 执行查询操作
      Cursor cursor = db.query(tableName, columns, selection, null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Delete the record
          db.delete(tableName, selection, null);
        }
        cursor.close();
      }
      SettingsCache.getInstance().loadPowerBeans();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
  }

  /**
   * Returns every row as a PowerBean, highest _id first. Returns an empty list when the table is
   * empty, and if an exception is raised, the rows read before it stay in the list.
   */
  public static ArrayList<PowerBean> getAll() {
    ArrayList<PowerBean> list = new ArrayList<>();
    try {
      SQLiteDatabase db = openDatabase();
      if (db != null) {
        // 执行查询操作
        Cursor cursor = db.query(tableName, columns, null, null, null, null, "_id DESC");
        if (null != cursor && cursor.moveToFirst()) {
          do {
            PowerBean bean =
                new PowerBean(
                    // 记录ID
                    cursor.getInt(0),
                    // 网址
                    cursor.getString(1),
                    // 标题
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getInt(10),
                    cursor.getInt(11),
                    cursor.getInt(12));
              // An MMKV_AUDIO entry in the host's preference map replaces the bean's audio value;
              // a missing key or unreadable JSON keeps the value from the constructor.
              String savedPowers = BookmarkPrefs.getString("POWEREXTRA_" + bean.getHost(), "");
              if (!TextUtils.isEmpty(savedPowers)) {
                  try {
                      HashMap<String, Integer> hashMap = BrowserConfig.getInstance().getGson().fromJson(savedPowers, new TypeToken<HashMap<String, Integer>>() {}.getType());
                      if (hashMap.containsKey("MMKV_AUDIO")) {
                          bean.setAudio(hashMap.get("MMKV_AUDIO"));
                      }
                  }catch (Exception e){}
              }
            list.add(bean);
          } while (cursor.moveToNext());
          cursor.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    return list;
  }

  /**
   * Searches the cached bean list, not the table, and returns the first matching host's alert
   * value. A host with no bean, or an error during the scan, gives ask.
   */
  public static PowerBean.Status getMediaStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getAlert();
            }
        }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    return PowerBean.Status.ask;
  }

    /**
     * Same cached lookup, returning the bean's app value, or ask when the host has no bean.
     */
    public static PowerBean.Status getPopupStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getApp();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    return PowerBean.Status.ask;
    }
    /**
     * Returns the bean's audio value, which getAll takes from the MMKV_AUDIO preference when one
     * is stored; returns ask when the host has no bean.
     */
    public static PowerBean.Status getDownloadStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getAudio();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    return PowerBean.Status.ask;
    }
    /**
     * Returns the cached bean's copy value, or ask when the host has no bean.
     */
    public static PowerBean.Status getNotifyStatus(String host) {
     try {
            for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
                if (TextUtils.equals(bean.getHost(), host)) {
                    return bean.getCopy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return PowerBean.Status.ask;
    }
    /**
     * Returns the cached bean's download value, or ask when the host has no bean.
     */
    public static PowerBean.Status getLocationStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getDownload();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    return PowerBean.Status.ask;
    }
    /**
     * Returns the cached bean's first value, or ask when the host has no bean.
     */
    public static PowerBean.Status getAlertStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getFirst();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    return PowerBean.Status.ask;
    }
    /**
     * Returns the cached bean's second value, or ask when the host has no bean.
     */
    public static PowerBean.Status getAudioStatus(String host) {
    try {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean.getSecond();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    return PowerBean.Status.ask;
    }

    /**
     * Maps allow, deny and ask to their localized strings and any other status to an empty string;
     * a null status throws NullPointerException from the switch.
     */
    public static String getStatusText(Context context, PowerBean.Status status) {
    String[] states = {
        context.getString(R.string.yunxu),
        context.getString(R.string.deny),
        context.getString(R.string.ask)
    };
    switch (status) {
      case allow:
        return states[0];
      case deny:
        return states[1];
      case ask:
        return states[2];
      default:
        return "";
    }
  }

  /**
   * Returns the cached bean for host, or a new PowerBean holding only the host; the new bean is
   * not saved to the table or the cache.
   */
  public static PowerBean getOrCreateBean(String host) {
    try {
      for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
        if (TextUtils.equals(bean.getHost(), host)) {
          return bean;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    PowerBean powerBean = new PowerBean();
    powerBean.setHost(host);
    return powerBean;
  }

  /**
   * Keys starting with MMKV_ go to the preference map; the others are column names of the power
   * table, as used by updateField and upsertRecord.
   */
  public static String[] settingKeys =
      new String[] {"APP", "PACE", "ALERT", "DOWNLOAD", "FIR", "TWO", "MMKV_AUDIO", "COPY", "OUT"};

  /**
   * Returns nine labels that match settingKeys in length and position, for example index 6 pairs
   * MMKV_AUDIO with the media-request label, so the two arrays must be changed together.
   */
  public static String[] getSettingNames(Context context) {
    return new String[] {
      context.getString(R.string.powser_0),
      context.getString(R.string.powser_2),
      context.getString(R.string.powser_4),
      context.getString(R.string.powser_5),
      context.getString(R.string.powser_6),
      context.getString(R.string.powser_7),
      context.getString(R.string.web_request_media),
      context.getString(R.string.powser_1),
      context.getString(R.string.powser_3),
    };
  }

  /**
   * Returns the cached bean's out value. Unlike the other getters, a host with no bean gives
   * allow, not ask.
   */
  public static PowerBean.Status getPermission(String host) {
    try {
      for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
        if (TextUtils.equals(bean.getHost(), host)) {
          return bean.getOut();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    return PowerBean.Status.allow;
  }

  /**
   * Returns the cached bean's pace value, or ask when the host has no bean.
   */
  public static PowerBean.Status getNotificationStatus(String host) {
    try {
      for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
        if (TextUtils.equals(bean.getHost(), host)) {
          return bean.getPace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
    return PowerBean.Status.ask;
  }

  /**
   * An MMKV_ key updates the host's preference map and returns without touching the table, so id
   * is ignored. Any other key updates that column on the row whose _id is id, and host is ignored.
   */
  public static void updateField(int id, String key, int newValue, String host) {
    if (key.startsWith("MMKV_")){
        String savedPowers = BookmarkPrefs.getString("POWEREXTRA_" + host, "");
        // Example: with no saved map, ("MMKV_AUDIO", 1) saves {"MMKV_AUDIO":1}; with
        // {"MMKV_AUDIO":0} saved, the value becomes 1 and the other entries are kept.
        if (TextUtils.isEmpty(savedPowers)) {
            HashMap<String, Integer> hashMap = new HashMap<>();
            hashMap.put(key, newValue);
            BookmarkPrefs.setString("POWEREXTRA_" + host, BrowserConfig.getInstance().getGson().toJson(hashMap));
            SettingsCache.getInstance().loadPowerBeans();
        } else {
            // If the saved JSON can't be parsed, nothing is written and the cache is not reloaded.
            try {
                HashMap<String, Integer> hashMap = BrowserConfig.getInstance().getGson().fromJson(savedPowers, new TypeToken<HashMap<String, Integer>>() {}.getType());
                hashMap.put(key, newValue);
                BookmarkPrefs.setString("POWEREXTRA_" + host, BrowserConfig.getInstance().getGson().toJson(hashMap));
                SettingsCache.getInstance().loadPowerBeans();
            } catch (Exception e) {

            }
        }
      return;
    }
    SQLiteDatabase db = null;
    try {
      db = openDatabase();
      // 构建查询条件
      String selection = "_id = " + id;
      // 创建ContentValues对象，保存更新的字段值
      ContentValues values = new ContentValues();
      // key becomes the column name, so it must be a column of the table. If no row has this _id,
      // nothing changes but the cache is still reloaded.
      values.put(key, newValue);
      // 执行更新操作
      db.update(tableName, values, selection, null);
      SettingsCache.getInstance().loadPowerBeans();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
  }

  // 从数据库中获取OUT字段中为2的数据，并将OUT字段的值重置为0
  public static void resetOutFlags() {
    try {
      SQLiteDatabase db = openDatabase();

      // 更新所有OUT字段为2的记录，将OUT字段的值重置为0
      ContentValues values = new ContentValues();
      values.put("OUT", 0);
      db.update(tableName, values, "OUT = 2", null);
      // Reloads the cache so that getPermission sees the cleared OUT values.
      SettingsCache.getInstance().loadPowerBeans();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseDatabase();
    }
  }

  /**
   * Passes null to BaseDao; the class is used through its static methods.
   */
  protected PermissionManager() {
    super(null);
  }
}

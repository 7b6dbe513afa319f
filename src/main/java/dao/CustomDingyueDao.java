package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.database.dao.BaseDao;
import app.database.dao.DingyueDao;
import app.util.UrlUtils;

/**
 * Subscription sources the user added himself (id -1), kept as JSON in the dingyue table, one
 * row per site host (see DingyueDao).
 */
public class CustomDingyueDao extends BaseDao {
    static String tableName = "dingyue";

    public static void add(DingyueBean bean) {
        DingyueDao.upsert(bean);
    }

    public static void delete(DingyueBean bean) {
        try {
            String tag = UrlUtils.getHost2(bean.getUrl().getOrigin());
            openDatabase().delete(tableName, "TITLE = ?", new String[]{tag});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Every stored source, oldest first; rows whose JSON does not parse are left out.
     */
    public static ArrayList<DingyueBean> getAll() {
        ArrayList<DingyueBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.query(tableName, new String[]{"JSON"}, null, null, null, null, "_id ASC");
            Gson gson = new Gson();
            while (c.moveToNext()) {
                try {
                    DingyueBean bean = gson.fromJson(c.getString(0), DingyueBean.class);
                    if (bean != null) {
                        list.add(bean);
                    }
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

    protected CustomDingyueDao() {
        super(null);
    }
}

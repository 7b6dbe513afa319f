package dingyue;

import android.content.Context;

import com.example.moduledatabase.sql.model.DingyueBean;

import java.util.ArrayList;

import dao.CustomDingyueDao;

/**
 * Brings the installed subscription sources up to date: reloads the source list and hands on the
 * ones marked open (installed), with the user's own sources appended when asked.
 */
public class DingyueSyncer {
    private static DingyueSyncer instance;
    private final Context context;

    private DingyueSyncer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DingyueSyncer getInstance(Context context) {
        if (instance == null) {
            instance = new DingyueSyncer(context);
        }
        return instance;
    }

    public void sync(final DingyueManager.OnLoadListener listener, final boolean withCustom) {
        DingyueManager.getInstance().loadAll(new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> list) {
                ArrayList<DingyueBean> installed = new ArrayList<>();
                for (DingyueBean bean : list) {
                    if (bean.isOpen()) installed.add(bean);
                }
                if (withCustom) installed.addAll(CustomDingyueDao.getAll());
                listener.onLoaded(installed);
            }
        });
    }
}

package com.example.moduledatabase.sql;

import com.example.moduledatabase.sql.model.CollectTypeBean;

import java.util.ArrayList;

import app.database.dao.CollectTypeDao;

/**
 * Collect folders (collect_type table, kept by CollectTypeDao).
 */
public class CollectTypeProviderWrapper extends BaseProviderWrapper {

    public static int set(CollectTypeBean bean) {
        return CollectTypeDao.insert(bean);
    }

    public static ArrayList<CollectTypeBean> get() {
        return CollectTypeDao.getAll();
    }

    protected CollectTypeProviderWrapper() {
        super(null);
    }
}

package com.example.moduledatabase.sql;

import com.example.moduledatabase.sql.model.MySptBean;

import java.util.ArrayList;

import app.database.dao.MySptDao;

/**
 * Installed user scripts (myspt table, kept by MySptDao).
 */
public class MySptProviderWrapper extends BaseProviderWrapper {

    /**
     * Every script with its DETAIL parsed.
     */
    public static ArrayList<MySptBean> get() {
        return MySptDao.getAllParsed();
    }

    protected MySptProviderWrapper() {
        super(null);
    }
}

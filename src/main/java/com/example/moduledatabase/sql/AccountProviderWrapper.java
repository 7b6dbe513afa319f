package com.example.moduledatabase.sql;

import com.example.moduledatabase.sql.model.AccountBean;

import app.database.dao.AccountDao;

/**
 * Account rows for the web bridge; the account table is kept by AccountDao.
 */
public class AccountProviderWrapper extends BaseProviderWrapper {

    public static AccountBean getByHost(String host) {
        return AccountDao.getByHost(host);
    }

    protected AccountProviderWrapper() {
        super(null);
    }
}

package com.example.moduledatabase.sql;

import android.content.Context;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

import app.database.dao.DownloadDao;

/**
 * Adds download rows (downloadv4 table, kept by DownloadDao).
 */
public class DownloadV3ProviderWrapper extends BaseProviderWrapper {
    private final DownloadDao downloadDao;

    public DownloadV3ProviderWrapper(Context context) {
        super(context);
        downloadDao = new DownloadDao(context);
    }

    public long set(DownloadV2Bean bean) {
        return downloadDao.insert(bean);
    }
}

package com.norvanex.modulefunc.sqls;

import android.text.TextUtils;

import com.example.moduledatabase.sql.BaseProviderWrapper;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.utils.SettingsCache;

import java.util.ArrayList;

import app.permissions.PermissionManager;

/**
 * Per-site permissions (power table). Writes go through PermissionManager; reads use the cached
 * beans that PermissionManager refreshes after every write. Each getter reads the column its
 * callers write with add(): ALERT, MMKV_AUDIO, PACE, COPY, TWO (location) and APP.
 */
public class PowerProviderWrapper extends BaseProviderWrapper {

    public static ArrayList<PowerBean> get() {
        return PermissionManager.getAll();
    }

    /**
     * Stores the decision for one column of the host (0 allow, 1 deny, 2 ask).
     */
    public static long add(String host, String title, String key, int value) {
        return PermissionManager.upsertRecord(host, title, key, value);
    }

    private static PowerBean find(String host) {
        for (PowerBean bean : SettingsCache.getInstance().getPowerBeans()) {
            if (TextUtils.equals(bean.getHost(), host)) {
                return bean;
            }
        }
        return null;
    }

    public static PowerBean.Status getAlertStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getAlert();
    }

    public static PowerBean.Status getAudioStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getAudio();
    }

    public static PowerBean.Status getPlayStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getPace();
    }

    public static PowerBean.Status getCopyStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getCopy();
    }

    public static PowerBean.Status getGeoStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getSecond();
    }

    public static PowerBean.Status getAppStatus(String host) {
        PowerBean bean = find(host);
        return bean == null ? PowerBean.Status.ask : bean.getApp();
    }

    protected PowerProviderWrapper() {
        super(null);
    }
}

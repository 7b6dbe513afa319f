package com.norvanex.modulefunc.utils;

import com.norvanex.modulebase.beans.SettleBean;
import com.norvanex.modulebase.events.BaiDuYunSearchBean;

import com.norvanex.modulebase.utils.AppAllUseUtil;

import java.util.ArrayList;


/**
 * The server-fed configuration: the settings bean held by AppAllUseUtil, and the Baidu cloud search
 * sources, loaded once on first use and kept in memory for the process.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private ArrayList<BaiDuYunSearchBean> baiDuYunSearchBeans;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public SettleBean getConfig() {
        return AppAllUseUtil.getInstance().getSettleBean();
    }

    /** Null until the sources were loaded and set. */
    public ArrayList<BaiDuYunSearchBean> getBaiDuYunSearchBeans() {
        return baiDuYunSearchBeans;
    }

    public void setBaiDuYunSearchBeans(ArrayList<BaiDuYunSearchBean> beans) {
        this.baiDuYunSearchBeans = beans;
    }
}

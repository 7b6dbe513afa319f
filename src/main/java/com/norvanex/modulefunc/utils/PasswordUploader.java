package com.norvanex.modulefunc.utils;

import android.content.Context;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.norvanex2.modulefunc.R;

import java.util.ArrayList;

import app.database.dao.AutoFillDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.ToastUtils;

public class PasswordUploader {

    public static String exportAutoFillJson() {
        // 首先将 AutoFillBean 转化成json
        ArrayList<AutoFillBean> lists = AutoFillDao.getAll();
        return BrowserConfig.getInstance().getGson().toJson(lists);
    }

    public static void uploadPasswords(Context context) {
        if (BookmarkPrefs.getInt("SAVEPWSETTLE", 1) != 1) {
            return;
        }
        try {
            String pws = PasswordUploader.exportAutoFillJson();
            DesCipher desCipher = new DesCipher("YOUR_ENCRYPTION_KEY");
            String encodeds = desCipher.encrypt(pws);
            String currentTimeMillis = "" + System.currentTimeMillis();
            BookmarkPrefs.setString("LASTUPLOADTIMEv2", currentTimeMillis);
            CloudApiClient.getInstance().uploadAutoFill(encodeds, new CloudApiClient.ApiCallback() {
                @Override
                public void onFailure() {
                    ToastUtils.show(
                            context.getString(R.string.pass_sys_fail)
                    );
                }

                @Override
                public void onSuccess(Object result) {
                    ToastUtils.show(
                            context.getString(R.string.pw_sys_success)
                    );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}

package com.norvanex.modulefunc.utils;

import android.content.Context;

import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.AutoFillProviderWrapper;
import com.example.moduledatabase.sql.model.AutoFillBean;
import com.google.gson.Gson;
import app.util.DesCipher;
import app.util.ToastUtils;
import com.norvanex2.modulefunc.R;

import java.util.ArrayList;

public class PassWordRainsUtils {

    public static String getDataString() {
        ArrayList<AutoFillBean> allBookMark = AutoFillProviderWrapper.getAllBookMark();
        Gson mGson = com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().getGson();
        String json = mGson.toJson(allBookMark);
        return json;
    }

    public static void  uplaod(Context mct) {
        int read1 = UserPreference.read("SAVEPWSETTLE", 1);
        if (read1 == 1) {
            try {
                String bookmarkString = getDataString();
                String dataEncpty = new DesCipher("DES_KEY_PLACEHOLDER").encrypt(bookmarkString);
                UserPreference.save("LASTUPLOADTIMEv2", "" + System.currentTimeMillis());
                NetRequestUtil.getInstance().uploadPwRains(dataEncpty, new NetRequestUtil.RequestCallBack() {
                    @Override
                    public void onSucRequestFinish(Object o) {

                        ToastUtils.showEventBus(mct.getString(R.string.pw_sys_success));
                    }

                    @Override
                    public void onFaiRequestFinish() {
                        ToastUtils.showEventBus(mct.getString(R.string.pass_sys_fail));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Matches locally held script records against a server list and applies each through the
 * AiHostActivity context. A record with uid -1 and extra "0" is applied from its stored detail
 * after its md5 is copied into that detail. Any other record is looked up by id: it is applied
 * from the stored detail when the md5 matches, and otherwise fetched by id and applied unless its
 * extra is then "1". Records with no matching server id are not applied.
 */
package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean;
import app.browser.AiHostActivity;

import java.util.ArrayList;
import java.util.List;

public class MySptBeanSyncer {
    ArrayList<MySptBean> sptBeans;

    public MySptBeanSyncer(ArrayList<MySptBean> sptBeans) {
        this.sptBeans = sptBeans;
    }

    /**
     * context must be an AiHostActivity, or the cast throws. Fetched records are applied from the
     * callback whenever it runs, after the loop has moved on.
     */
    public void syncBeans(Context context, List<JSAllSimpleFromNetBean> responseJSsimple) {
        for (int i = 0; i < sptBeans.size(); i++) {
            if (sptBeans.get(i).getUid() == -1 && TextUtils.equals(sptBeans.get(i).getExtra(), "0")) {
                sptBeans.get(i).getDetail().setMd5(sptBeans.get(i).getMd5());
                ((AiHostActivity) context).applyBean(sptBeans.get(i).getDetail());
            } else {
                for (int j = 0; j < responseJSsimple.size(); j++) {
                    // Ids are compared as strings, so uid 12 matches the server id "12"; the first
                    // match ends the inner loop, and any later duplicates are ignored.
                    if (TextUtils.equals(String.valueOf(sptBeans.get(i).getUid()), responseJSsimple.get(j).getId())) {
                        //md5一致说明是一个版本，直接拿缓存里的
                        if (TextUtils.equals(sptBeans.get(i).getMd5(), responseJSsimple.get(j).getMd5())) {
                            ((AiHostActivity) context).applyBean(sptBeans.get(i).getDetail());
                            break;
                        }
                        int finalI = i;
                        CloudApiClient.getInstance().fetchScriptById(sptBeans.get(i).getUid(), new CloudApiClient.ApiCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                JSFromNetBean bean = (JSFromNetBean) data;
                                // extra is read again when the response arrives, so a record whose
                                // extra is "1" by then is not applied.
                                if (TextUtils.equals(sptBeans.get(finalI).getExtra(), "1")) {
                                    return;
                                }
                                ((AiHostActivity) context).applyBean(bean);
                            }

                            @Override
                            public void onFailure2() {

                            }
                        });
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the first record with the given uid and returns it, or null if there is none; later
     * records with the same uid stay.
     */
    public MySptBean removeBeanById(int uid) {
        for (int i = 0; i < sptBeans.size(); i++) {
            if (sptBeans.get(i).getUid() == uid) {
                MySptBean removedBean = sptBeans.get(i);
                sptBeans.remove(i);
                return removedBean;
            }
        }
        return null;
    }
}

/*
 * Keeps the ad-rule subscription list as a single preference string: a JSON array without its
 * outer brackets. Entries are changed by reading the whole list, updating the matching entries and
 * writing everything back.
 */
package com.norvanex.moduleadblock.sql;

import android.text.TextUtils;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.BaseProviderWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import app.util.HashUtils;

import java.util.ArrayList;

public class AdBlockV2ProviderWrapper extends BaseProviderWrapper {
    private static String[] Projection = new String[]{"_id",
            "RULE", "TYPE", "HOST"
            , "EXTRA",
            "DATE", "MD5"};

    /**
     * Wraps the stored text in brackets before parsing. An entry whose id is -1 gets an id from
     * its position, so the third entry gets 3, and every read resets each sign to the MD5 hex of
     * the name.
     */
    public static ArrayList<AdRuleBeans> getAllRule() {
        String blockrule = BaseMmkv.read("blockruleV2", "");
        Gson gson = new Gson();
        ArrayList<AdRuleBeans> s = gson.fromJson("[" + blockrule + "]",
                new TypeToken<ArrayList<AdRuleBeans>>() {
                }.getType());
        int l = s.size();
        for (int i = 0; i < l; i++) {
            AdRuleBeans adReg = s.get(i);
            adReg.getLocalurl();
            if (adReg.getId() == -1)
                adReg.setId(i + 1);
            adReg.setSign(HashUtils.md5Hex(adReg.getName(), true));
        }
        return s;
    }

    /**
     * Synchronized so two updates cannot interleave their read and write. For every entry with the
     * same id, sign and size are copied only when non-empty, while status and time are always
     * copied.
     */
    synchronized public static void update(AdRuleBeans beans) {
        ArrayList<AdRuleBeans> oldlist = AdBlockV2ProviderWrapper.getAllRule();
        for (int i = 0; i < oldlist.size(); i++) {
            if (oldlist.get(i).getId() == beans.getId()) {
                if (!TextUtils.isEmpty(beans.getSign())) {
                    oldlist.get(i).setSign(beans.getSign());
                }
                if (!TextUtils.isEmpty(beans.getSize())) {
                    oldlist.get(i).setSize(beans.getSize());
                }
                oldlist.get(i).setStatus(beans.getStatus());
                oldlist.get(i).setTime(beans.getTime());
            }
        }
        String s = AppAllUseUtil.getInstance().getGson().toJson(oldlist);
        // Strips the brackets Gson adds, so "[{...},{...}]" is stored as "{...},{...}", the form
        // getAllRule expects.
        String blockrule_str = s.substring(1, s.length() - 1);
        UserPreferenceDefault.save("blockruleV2", blockrule_str);
    }

    protected AdBlockV2ProviderWrapper() {
        super(null);

    }
}

/*
 * Keeps custom ad-block rules as a JSON array, without its outer brackets, in the blockruleV2
 * preference. loadRules parses the array and fills in derived fields; updateRule changes rules by
 * id and saves the whole list back.
 */
package app.rules;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.AdRuleBeans;

import java.util.ArrayList;

import app.database.dao.BaseDao;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.HashUtils;

public class AdRuleStore extends BaseDao {
    private static String[] columns=
            new String[]{
                    "_id",
                    "RULE",
                    "TYPE",
                    "HOST",
                    "EXTRA",
                    "DATE",
                    "MD5"};



    /**
     * 查询所有自定义广告拦截规则
     * 规则以去掉方括号的json数组保存, 读取时补上方括号
     */
    public static ArrayList<AdRuleBeans> loadRules() {
        // Adding the brackets back restores a valid array; the default empty string becomes [] and
        // yields an empty list.
        String jo = MmkvPrefs.getString("blockruleV2", "");
        ArrayList<AdRuleBeans> blockRuleBeans = new Gson()
                .fromJson("[" + jo + "]",
                        new TypeToken<ArrayList<AdRuleBeans>>() {
                        }.getType());
        for (int i = 0; i < blockRuleBeans.size(); i++) {
            blockRuleBeans.get(i).normalize();
            // A rule whose id is -1 gets its 1-based list position, so the third entry becomes 3.
            // Each rule's MD5 is recomputed from its text on every load.
            if (blockRuleBeans.get(i).getId() == -1)
                blockRuleBeans.get(i).setId(i+1);
            blockRuleBeans.get(i).setMd5(
                    HashUtils.md5Hex(
                            blockRuleBeans.get(i).getRule(), true));
        }

        return blockRuleBeans;

    }

    public static synchronized void updateRule(AdRuleBeans adRuleBean){
        ArrayList<AdRuleBeans> blockRuleBeans  = loadRules();
        for(int i =0;i<blockRuleBeans.size();i++){
            // Every entry with a matching id is changed. md5 and host are kept when the incoming
            // value is empty, while type and state are always overwritten.
            if(blockRuleBeans.get(i).getId() == adRuleBean.getId()){
                if(!TextUtils.isEmpty(adRuleBean.getMd5()))
                    blockRuleBeans.get(i).setMd5(adRuleBean.getMd5());
                if(!TextUtils.isEmpty(adRuleBean.getHost()))
                    blockRuleBeans.get(i).setHost(adRuleBean.getHost());
                blockRuleBeans.get(i).setType(adRuleBean.getType());
                blockRuleBeans.get(i).setState(adRuleBean.getState());
            }
        }
        String result = BrowserConfig.getInstance().getGson().toJson(blockRuleBeans);
        // Dropping the first and last characters removes the array brackets, giving the format
        // loadRules expects.
        BrowserSettings.setString("blockruleV2", result.substring(1,result.length()-1));
    }


    protected AdRuleStore() {
        super(null);
    }

}

package dao;

import android.content.Context;

import com.example.moduledatabase.sql.WhiteProviderWrapper;

/**
 * The ad-block whitelist (adwhite table) by host, as used from the page menu.
 */
public class WhiteListDao extends WhiteProviderWrapper {

    public WhiteListDao(Context context) {
        super(context);
    }

    public void addUrl(String host) {
        set(host);
    }

    public static void removeUrl(String host) {
        deleteByHost(host);
    }
}

// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): reader display settings,
// kept in the "TxtConfig" shared preferences.
package com.bifan.txtreaderlib.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class TxtConfig {
    public static final int MAX_TEXT_SIZE = 40;
    public static final int MIN_TEXT_SIZE = 12;
    /** Page switch codes: 1 cover, 2 translate, 3 shear (only remembered: the view scrolls). */
    public static final int PAGE_SWITCH_COVER = 1;
    public static final int PAGE_SWITCH_TRANSLATE = 2;
    public static final int PAGE_SWITCH_SHEAR = 3;

    public int textSize = 18;
    public boolean bold = false;
    public int pageSwitchMode = PAGE_SWITCH_COVER;
    public int backgroundColor = Color.parseColor("#F5EFD9");
    public int textColor = Color.parseColor("#333333");

    static TxtConfig load(Context context) {
        SharedPreferences sp = prefs(context);
        TxtConfig config = new TxtConfig();
        config.textSize = sp.getInt("textSize", config.textSize);
        config.bold = sp.getBoolean("bold", config.bold);
        config.pageSwitchMode = sp.getInt("pageSwitchMode", config.pageSwitchMode);
        config.backgroundColor = sp.getInt("backgroundColor", config.backgroundColor);
        config.textColor = sp.getInt("textColor", config.textColor);
        return config;
    }

    void save(Context context) {
        prefs(context).edit()
                .putInt("textSize", textSize)
                .putBoolean("bold", bold)
                .putInt("pageSwitchMode", pageSwitchMode)
                .putInt("backgroundColor", backgroundColor)
                .putInt("textColor", textColor)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TxtConfig", Context.MODE_PRIVATE);
    }
}

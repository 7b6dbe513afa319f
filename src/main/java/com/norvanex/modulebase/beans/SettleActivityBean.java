/*
 * Describes one row of a settings list: its position, name, intro text, SettleAdapter row type,
 * several icon resource ids and an enabled flag. Every icon id starts at -1, and the constructors
 * differ only in which icons and which short name they fill in. MenuItemBean reads the night icon
 * and keeps its own icon when that value is -1.
 */
package com.norvanex.modulebase.beans;

import android.text.TextUtils;

import com.norvanex.modulebase.adapters.SettleAdapter;

public class SettleActivityBean {

    int pos;
    String name;
    /**
     * The four-argument constructor leaves all four icons at -1. The five-argument one sets only
     * icon, so icon_night stays -1 there.
     */
    int icon = -1, icon_gray = -1, icon_night = -1, icon_active = -1;
    String intro;
    /**
     * Stays -1 until setSmallIntro is called.
     */
    int smallIntro = -1;
    String smallIntroStr;

    /**
     * Every constructor overwrites this default with its type argument.
     */
    SettleAdapter.ItemType type = SettleAdapter.ItemType.BUTTOM;

    boolean enable = true;
    private String mSimpleName;


    public int getIcon() {
        return icon;
    }

    public int getIconActive() {
        return icon_active;
    }

    public int getIconNight() {
        return icon_night;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Falls back to name when no short name is set, which holds for every constructor except the
     * seven-argument one.
     */
    public String getSimpleName() {
        if (TextUtils.isEmpty(mSimpleName)) return name;
        return mSimpleName;
    }

    public int getSmallIntro() {
        return smallIntro;
    }

    public String getSmallIntroStr() {
        return smallIntroStr;
    }

    public SettleAdapter.ItemType getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconActive(int icon_active) {
        this.icon_active = icon_active;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSmallIntro(int smallIntro) {
        this.smallIntro = smallIntro;
    }

    public void setSmallIntroStr(String smallIntroStr) {
        this.smallIntroStr = smallIntroStr;
    }

    public void setType(SettleAdapter.ItemType type) {
        this.type = type;
    }

    /**
     * drawable becomes the normal icon, and the night icon stays -1.
     */
    public SettleActivityBean(int pos, String name, SettleAdapter.ItemType type, String intro, int drawable) {
        this.pos = pos;
        this.name = name;
        this.intro = intro;
        this.type = type;
        this.icon = drawable;
    }

    public SettleActivityBean(int pos, String name, SettleAdapter.ItemType type, String intro) {
        this.pos = pos;
        this.name = name;
        this.intro = intro;
        this.type = type;

    }

    /**
     * The id argument is stored as the normal icon and drawable as the night icon.
     */
    public SettleActivityBean(int pos, String name, SettleAdapter.ItemType type, String intro, int id, int drawable) {
        this.pos = pos;
        this.name = name;
        this.intro = intro;
        this.type = type;
        this.icon = id;
        this.icon_night = drawable;
    }

    public SettleActivityBean(int pos, String name, SettleAdapter.ItemType type, String intro, int id, int drawable, String simepleName) {
        this.pos = pos;
        this.name = name;
        this.intro = intro;
        this.type = type;
        this.icon = id;
        this.icon_night = drawable;
        this.mSimpleName = simepleName;

    }


}

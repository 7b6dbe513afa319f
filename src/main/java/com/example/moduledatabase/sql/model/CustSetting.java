/*
 * Turns a table of key/default pairs into CustSetting objects by reading each key from the store
 * chosen by toObj, with the value type chosen by fromObj. Each object also records which store it
 * came from.
 */
package com.example.moduledatabase.sql.model;

import android.text.TextUtils;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

public class CustSetting {
	public String key;
	public Object value;
	public int storage;//0: PREFS; 1: BOOKMARK;

	/**
	 * Each entry needs at least a key and a default. A short entry or an unparsable number throws,
	 * the exception is swallowed and only that entry is skipped. If fromObj matches no branch, the
	 * object is still added with a null value, and if toObj matches neither store, storage also
	 * stays 0.
	 */
	public static void parseSettings(String[][] settingStrings, ArrayList<CustSetting> objs, Class<?> fromObj,
									 Class<?> toObj) {
		for (String[] entry : settingStrings) {
			try {
				CustSetting obj = new CustSetting();
				obj.key = entry[0];
				if (toObj == BrowserSettings.class) {
					if (fromObj == Boolean.class) {
						obj.value = MmkvPrefs.getBoolean(obj.key, isZeroFlag(entry[1]));
					} else if (fromObj == String.class) {
						obj.value = MmkvPrefs.getString(obj.key, entry[1]);
					} else if(fromObj == Integer.class){
						obj.value = MmkvPrefs.getInt(obj.key, Integer.parseInt(entry[1]));
					} else if(fromObj == Long.class){
						obj.value = MmkvPrefs.getLong(obj.key, Long.parseLong(entry[1]));
					}
					obj.storage = 0;
				} else if (toObj == BookmarkPrefs.class) {
					if (fromObj == Boolean.class) {
						obj.value = BookmarkPrefs.getBoolean(obj.key, isZeroFlag(entry[1]));
					} else if (fromObj == String.class) {
						obj.value = BookmarkPrefs.getString(obj.key, entry[1]);
					} else if(fromObj == Long.class){
						obj.value = BookmarkPrefs.getLong(obj.key, Long.parseLong(entry[1]));
					}else if(fromObj == Integer.class){
						obj.value = BookmarkPrefs.getInt(obj.key, Integer.parseInt(entry[1]));
					}
					obj.storage = 1;
				}
				objs.add(obj);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True only for the exact string "0", so an entry {"k", "0"} passes true as the boolean
	 * default, while null or "1" gives false.
	 */
	static boolean isZeroFlag(String value) {
		return TextUtils.equals(value, "0");
	}
}

/*
 * Pairs a list of autofill entries with a list of blocked strings, keeping the caller's list
 * references rather than copies.
 */
package com.example.moduledatabase.sql.model;

import java.util.ArrayList;

public class BackUpChromeBean {

	public ArrayList<AutoFillBean> mPwList;

	public ArrayList<String> mBlockList;

	public BackUpChromeBean(ArrayList<AutoFillBean> pwlist, ArrayList<String> blocklist) {
		mBlockList = blocklist;
		mPwList = pwlist;
	}

	public ArrayList<AutoFillBean> getPwList(){
		return mPwList;
	}
}

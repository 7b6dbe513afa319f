/*
 * Holds string constants naming stored settings. The string value, not the field name, is what a
 * store sees, so a value must stay the same for data saved under it to be found again.
 */
package com.example.moduledatabase.sp;

public class UserPrefConstant {
    public static String AUTOINSTALLAPP = "AUTOINSTALLAPP";
    /**
     * The value adds a v2 suffix that the field name lacks, so the stored key differs from the
     * name; HOMEAINM, getHuLianBookMark and GOBACKWITHSH do the same.
     */
    public static String DOWNLOADREVIEW = "DOWNLOADREVIEWv2";
    //下载的提示框
    public static String DOWNLOADSNACKBAR = "DOWNLOADSNACKBAR";
    public static String doubleTapZoomingEnabled = "doubleTapZoomingEnabled";
    public static String FORCESCALE = "FORCESCALE";
    public static String inputAutoZoomEnabled = "inputAutoZoomEnabled";
    public static String allowInsecureConnections = "allowInsecureConnections";
    public static String savedbundle = "savedbundle";
    public static String savedbundlebyte = "savedbundlebyte";
    public static String HOMEAINM = "HOMEAINMv2";
    public static String prefs_js = "prefs_js";
    public static String wait_reinstall = "wait_reinstall";
    public static String desc_txt = "desc_txt";
    public static String LONGCLICKVER = "LONGCLICKVER";
    public static String getHuLianBookMark = "getHuLianBookMarkv2";
    public static String HulianClicked = "HulianClicked";
    public static String GOBACKWITHSH = "GOBACKWITHSHv2";
    public static String GOBACKALLOW = "GOBACKALLOW";
    public static String FIRESETTLE_BOOKS = "FIRESETTLE_BOOKS";
    //可以返回app
    public static String openReturnApp = "openReturnApp";
}

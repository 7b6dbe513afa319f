/*
 * Holds the names of stored preference entries as public static String fields, one per setting.
 * Only the string values reach storage, so editing a value makes every reader look up a different
 * entry and leaves data under the old name behind. The fields are not final, so any code can
 * reassign a key at runtime.
 */
package app.prefs;

public class FeatureKeys {
    /**
     * The trailing version marker is part of the stored name; changing it makes readers look up a
     * fresh entry.
     */
    public static String processPhoenixTimeKey = "ProcessPhoenixTimev8";
    public static String touchHideBottomKey = "touchHideBottomv2";

    public static String autoInstallAppKey = "AUTOINSTALLAPP";
    public static String downloadReviewKey = "DOWNLOADREVIEWv2";
    public static String downloadSnackbarKey = "DOWNLOADSNACKBAR";
    public static String downloadPreviewKey = "DOWNLOADPREVIEWv2";
    /**
     * These three DOWNLOAD_ keys share a prefix but are separate entries, each read and written on
     * its own.
     */
    public static String downloadActivityNameKey = "DOWNLOAD_activityName";
    public static String downloadAppNameKey = "DOWNLOAD_appName";
    public static String downloadPackageNameKey = "DOWNLOAD_packageName";
    public static String doubleTapZoomKey = "doubleTapZoomingEnabled";
    public static String forceScaleKey = "FORCESCALE";
    public static String inputAutoZoomKey = "inputAutoZoomEnabled";
    public static String allowInsecureKey = "allowInsecureConnections";
    /**
     * savedbundle and savedbundlebyte are distinct entries; keeping both values different keeps
     * their data apart.
     */
    public static String savedBundleKey = "savedbundle";
    public static String savedBundleByteKey = "savedbundlebyte";
    public static String autoClearHistoryKey = "AUTOCLEARHISTORY";
    public static String homeAinmKey = "HOMEAINMv2";
    public static String longClickVerKey = "LONGCLICKVER";
    public static String huLianBookMarkKey = "getHuLianBookMarkv5";
    public static String goBackWithShKey = "GOBACKWITHSHv2";
    public static String goBackAllowKey = "GOBACKALLOW";
    public static String fireSettleBooksKey = "FIRESETTLE_BOOKS";
    public static String openReturnAppKey = "openReturnApp";
    public static String freshTypeKey = "FRESHTYPEv2";
    public static String gpuVulKey = "GPUVUL";
    public static String relativeColorsKey = "relative-colors";
    public static String resumeTextKey = "RESUMETXT";
    public static String getJsSupportMsgKey = "getJSSupportMsg";
    /**
     * The value is kept exactly as written, since a corrected spelling would address a different
     * entry.
     */
    public static String requestJsSupportMsgKey = "requsetJSSupportMsg";
    public static String showFloatKeepLifeKey = "showFloatKeepLife";
    // Keys carried by the settings backup; their stored names are not known from any reader in
    // this tree, so each key is its own name.
    public static String GENERAL_SWITCH = "GENERAL_SWITCH";
    public static String READING_SWITCH = "READING_SWITCH";
    public static String MEDIA_SWITCH = "MEDIA_SWITCH";
    public static String TIP_SWITCH = "TIP_SWITCH";
    public static String HINT_SWITCH = "HINT_SWITCH";
    public static String ICON_SWITCH = "ICON_SWITCH";
    public static String MSGTOP = "MSGTOP";
    public static String SCAN_SWITCH = "SCAN_SWITCH";
    public static String MENU_LAYOUT = "MENU_LAYOUT";
    public static String X5GET = "X5GET";
    public static String USERJSFORXNADEl = "USERJSFORXNADEl";


}

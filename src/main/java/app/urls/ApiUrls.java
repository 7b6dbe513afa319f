/*
 * Builds the network addresses the app calls: most endpoints are the current API base plus a path,
 * some use only its scheme and host, and the rest point at fixed hosts or a fixed CDN host. The
 * base is a fixed out-API address when DeviceUtils.useOutApi says so, and otherwise the
 * MYUSESERVICEv2 preference, which defaults to MAIN_SERVER_API. Getters built on the base re-read
 * it on each call, so they follow a server switch at once. apiHosts sets the fallback order:
 * buildApiUrls puts the current server first and then the hosts rotated from it, updateApiService
 * moves the stored server to the host after a failing one, and updateServiceFromUrl stores a
 * server only when its host is listed. A second group keeps cloud-sync device state, which
 * syncCloudDeviceState writes and isCloudSyncDeviceValid checks to choose the v2 sync paths.
 */
package app.urls;

import android.text.TextUtils;

import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;
import app.util.HashUtils;

import app.menu.UserSession;

public class ApiUrls {

    // 主服务器
    private static final String MAIN_SERVER_API = "https://api.sitea.example/index.php/api";

    // 兜底顺序：主域名优先，后面是备用域名
    public static final String[] apiHosts = {
            "api.sitea.example",
            "api.siteb.example",
            "api.sitec.example",
            "api.sited.example",
            "api.sitee.example",
    };

    public static Object websiteSubscribeUrl = "https://admin.siteb.example/h5/pages/websiteSubscribe/websiteSubscribe";

    /**
     * Returns "" when the text does not parse as a URL, for example an empty or relative string.
     * Callers then find no match in apiHosts.
     */
    private static String extractHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    private static String trimTrailingSlash(String url) {
        if (url == null) return "";
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The key is the HashUtils.md5 digest of the account name. It is empty when there is no user
     * or no account, and callers treat empty as no key.
     */
    private static String getDeviceUserKey(UserMsgBean userMsgBean) {
        if (userMsgBean == null || TextUtils.isEmpty(userMsgBean.getAccount())) {
            return "";
        }
        return HashUtils.md5(userMsgBean.getAccount());
    }

    // The user id is stored as text; one that is not a number counts as no id (0).
    private static int numericUserId(UserMsgBean userMsgBean) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing id yields
            // 0 as well. Callers accept only ids above 0.
            return Integer.parseInt(userMsgBean.getUserId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 当前地址排在最前，其余按备用域名轮转顺序追加
    static List<String> buildApiUrls(String currentUrl) {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        String normalizedCurrent = trimTrailingSlash(currentUrl);
        // An empty address is skipped so the list never starts with "".
        if (!normalizedCurrent.isEmpty()) {
            urls.add(normalizedCurrent);
        }
        String currentHost = extractHost(normalizedCurrent);
        int startIndex = -1;
        for (int i = 0; i < apiHosts.length; i++) {
            if (apiHosts[i].equalsIgnoreCase(currentHost)) {
                startIndex = i;
                break;
            }
        }
        for (int i = 0; i < apiHosts.length; i++) {
            int hostIndex = startIndex < 0 ? i : ((startIndex + i) % apiHosts.length);
            urls.add(String.format("https://%s/index.php/api", apiHosts[hostIndex]));
        }
        // LinkedHashSet removes duplicates while keeping insertion order, so the current server
        // stays first.
        return new ArrayList<>(urls);
    }

    /**
     * Any exception from the out-API check is swallowed and the stored server is used instead.
     */
    public static String getApiBaseUrl() {
        try{
            if (DeviceUtils.useOutApi(BaseApplication.getAppContext())) {
                return "https://outapi.sitec.example/index.php/api";
            }
        }catch (Exception e){

        }

        return MmkvPrefs.getString("MYUSESERVICEv2", MAIN_SERVER_API);
    }

    /**
     * The list of servers to try in order for one request, starting with the current base.
     */
    public static List<String> getApiServerList() {
        return buildApiUrls(getApiBaseUrl());
    }

    public static String getSecondPageUrl() {
        return getApiBaseUrl() + "/notice/secondPage";
    }

    public static String getWxDirectUrl() {
        return getApiBaseUrl() + "/user/getWxDirectUrl";
    }

    public static String getRegisterUrl() {
        return getApiBaseUrl() + "/User/doregisterv2";
    }

    public static String getEmailBindUrl() {
        return getApiBaseUrl() + "/User/emailbind";
    }

    public static String getLoginV2Url() {
        return getApiBaseUrl() + "/User/dologinv2";
    }

    public static String getPhoneLoginUrl() {
        return getApiBaseUrl() + "/User/phonelogin";
    }

    public static String getPicUploadUrl() {
        return "https://picmain.sitec.example/api.php";
    }

    public static String getForumUploadUrl() {
        return "https://luntanpic.siteb.example/upload.php";
    }

    public static String getPrintedTextUrl() {
        return getApiOrigin() + "/admin/image/printedText";
    }

    public static String getPrintedTextLinkUrl() {
        return getApiOrigin() + "/admin/image/printedTextUrl";
    }

    public static String getQrcodeImageUrl() {
        return getApiOrigin() + "/admin/image/qrcode";
    }

    public static String getCheckValidityUrl() {
        // Addresses that end in "=" expect the caller to append the value, here a timestamp or
        // token.
        return getApiBaseUrl() + "/User/checkvalidityv8?t=";
    }

    public static String getPayUrl() {
        return getApiOrigin() + "/pay?money=";
    }

    public static String getYouhuiHomeUrl() {
        return getApiOrigin() + "/youhuihome?from=app";
    }

    public static String getDonateUrl() {
        // The timestamp is taken when this is called, and the caller appends the token after
        // "token=".
        return "https://admin.siteb.example/h5/pages/donate/donate?t=" + System.currentTimeMillis() + "&token=";
    }

    /**
     * The build checks run in this order and the first true one wins. For example, a beta build
     * gets updatebeta even if a later check would also match. The plain updatev3 path is used only
     * when none match.
     */
    public static String getUpdateUrl() {
        if (DeviceUtils.isBeta(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/updatebeta" + "?type=";
        }
        if (DeviceUtils.isSecondaryBuild(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/updatealtv3" + "?type=";
        }
        if (DeviceUtils.isLineGhtBuild(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/updateplayv3" + "?type=";
        }
        if (DeviceUtils.isOfficialBuild()) {
            return getApiBaseUrl() + "/Init/updateKitoGoogle" + "?type=";
        }

        if (DeviceUtils.isKito(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/updateplaykt" + "?type=";
        }

        if (DeviceUtils.isVideoPlayBuild(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/updateVideoPlay" + "?type=";
        }
        return getApiBaseUrl() + "/Init/updatev3" + "?type=";
    }

    public static String getSendDanmuUrl() {
        return getApiBaseUrl() + "/Together/senddanmu";
    }

    public static String getDlanPlaceUrl() {
        return getApiBaseUrl() + "/Dlan/getPlace";
    }

    public static String getSendPhoneCodeUrl() {
        return getApiBaseUrl() + "/User/e_phone_send";
    }

    public static String getReadModeIndexUrl() {
        return getApiOrigin() + "/public/read/index.html?token=";
    }

    public static String getReadModeJsUrl() {
        // Every script address is built on getCdnHost, so that host is changed in one place.
        return "https://" + getCdnHost() + "/static/js/BROWSERREADMODE.js";
    }

    public static String getEPhoneConfirmUrl() {
        return getApiBaseUrl() + "/User/e_phone_confirm";
    }

    public static String getCheckAccountUrl() {
        return getApiBaseUrl() + "/User/checkAcount";
    }

    public static String getUploadPwUrl() {
        return getApiBaseUrl() + "/Password/uploadPwRains";
    }

    public static String getDownloadRainsUrl() {
        return getApiBaseUrl() + "/Password/downloadRains";
    }

    public static String getSetTempVipUrl() {
        return getApiBaseUrl() + "/User/settempvipv3";
    }

    /** The video parse addresses (a JSON array of {name, url}: url is the address a page's link is appended to). */
    public static String getVipApiListUrl() {
        return getApiBaseUrl() + "/Vip/apilist";
    }

    public static String getQqLoginUrl() {
        return getApiBaseUrl() + "/User/qqloginv3";
    }

    public static String getQqBindUrl() {
        return getApiBaseUrl() + "/User/qqbindv3";
    }


    public static String getPhoneBindUrl() {
        return getApiBaseUrl() + "/User/phonebind";
    }

    public static String getUploadHomeIconUrl() {
        return "https://wm.sitef.example/user/uploadHomeIconRecord";
    }

    public static String getUploadCombineUrl() {
        return "https://wm.sitef.example/user/uploadCombine";
    }

    public static String getGobackJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERGOBACKJS.js";
    }

    public static String getBookmarkUrl() {
        return getApiBaseUrl() + "/Bookmark/get";
    }

    public static String getBookmarkV2Url() {
        return getApiBaseUrl() + "/Bookmarkv2/get";
    }

    public static String getSearchByMusicUrl() {
        return getApiBaseUrl() + "/Search/getbymusic?q=";
    }

    public static String getSearchByPicUrl() {
        return getApiBaseUrl() + "/Search/getbypic";
    }

    public static String getNavigationUrl() {
        return getApiBaseUrl() + "/Navigation/getv2";
    }

    public static String getNavigationAddUrl() {
        return getApiBaseUrl() + "/Navigation/add";
    }

    public static String getNewsoNewUrl() {
        return getApiBaseUrl() + "/Newso/newv2";
    }

    public static String getNewsoXspUrl() {
        return getApiBaseUrl() + "/Newso/xsp";
    }

    public static String getSearchV3Url() {
        return getApiBaseUrl() + "/Search/getv3?q=";
    }


    public static String getSearchQuickUrl() {
        return getApiBaseUrl() + "/Searchso/quick";
    }


    public static String getSearchJsUrl() {
        // DeviceUtils.isEnabled selects the chrome variant of the search script; otherwise the v3
        // script is served.
        if (DeviceUtils.isEnabled()) {
            return "https://" + getCdnHost() + "/static/js/BROWSERSEARCHOBJ_chrome.js";
        }
        return "https://" + getCdnHost() + "/static/js/BROWSERSEARCHOBJ_v3.js";
    }


    public static String getCrxImgByUidUrl(String id) {
        // The id is appended to the query exactly as given.
        return getApiBaseUrl() + "/crx/getImgByUid?id=" + id;
    }

    public static String getCreateSmallUrl() {
        return getApiOrigin() + "/admin/small/createurl";
    }

    public static String getDlanSmallUrl() {
        return getApiOrigin() + "/sdk/small/getDlan";
    }

    public static String getCreateIconFileUrl() {
        return getApiBaseUrl() + "/Upload/createIconFile";
    }

    public static String getUploadTempUrl() {
        return getApiBaseUrl() + "/Upload/uploadtemp";
    }

    public static String getWhiteSetUrl() {
        return getApiBaseUrl() + "/White/set";
    }

    public static String getPositionUrl() {
        return getApiBaseUrl() + "/Together/getPositionv2";
    }

    public static String getEneigeForChatUrl() {
        return getApiBaseUrl() + "/Soso/eneigeForChat";
    }

    public static String getTogetherSetUrl() {
        return getApiBaseUrl() + "/Together/set";
    }

    public static String getTvPlayerUrl() {
        return getApiBaseUrl() + "/User/getTvPlayer";
    }

    public static String getVideoBlockUrl() {
        return getApiOrigin() + "/admin/index/videoblock";
    }

    public static String getM3u8Url() {
        return getApiOrigin() + "/admin/image/m3u8";
    }

    public static String getClubUrl() {
        // These use only the origin of the base, so the /index.php/api path is not part of the
        // result.
        return getApiOrigin() + "/club/";
    }

    public static String getBaseUrl() {
        return getApiOrigin() + "/";
    }

    public static String getReadRuleUrl() {
        return getApiBaseUrl() + "/Read/getRule?host=";
    }

    public static String getReaderDownloadUrl() {
        return getApiBaseUrl() + "/Read/getDownloadUrl";
    }

    public static String getQrcodeBuildUrl() {
        return getApiOrigin() + "/qrcode/build?text=";
    }

    public static String getSolightUrl() {
        return getApiOrigin() + "/solight?form=app";
    }

    public static String getFreshAdminTokenUrl() {
        return getApiOrigin() + "/admin/hulian/freshAdminToken";
    }

    public static String getDistinUrl() {
        // The %s is filled by the caller with String.format, for example the key value.
        return getApiOrigin() + "/public/distin.php?key=%s";
    }

    public static String getDistinBaseUrl() {
        return getApiOrigin() + "/public/distin.php";
    }

    public static String getHulianIndexUrl() {
        // The HULIANSERVER preference overrides the default. The default ends in "/", so the
        // endpoint name is appended directly.
        return MmkvPrefs.getString("HULIANSERVER", "https://admin.siteb.example/api/hulian/") + "index?token=";
    }

    public static String getQuitLoginUrl() {
        return getApiOrigin() + "/admin/hulian/quitlogin";
    }

    public static String getPcDataUrl() {
        return getApiOrigin() + "/admin/upload/getPcData";
    }


    public static String getOnlineUrl() {
        return MmkvPrefs.getString("HULIANSERVER", "https://admin.siteb.example/api/hulian/") + "online?from=mobile";
    }

    public static String getQrcodeCreateUrl() {
        return getApiBaseUrl() + "/QrcodeByNet/create";
    }

    public static String getEditHeadimgUrl() {
        return getApiBaseUrl() + "/User/editHeadimg";
    }

    public static String getEditNicknameUrl() {
        return getApiBaseUrl() + "/User/editNickname";
    }

    public static String getSetPositionUrl() {
        return getApiBaseUrl() + "/Together/setPositionv2";
    }

    public static String getClearCloudBookmarkUrl() {
        return getApiBaseUrl() + "/Bookmarkv2/clearCloud";
    }

    public static String getAllBookmarksUrl() {
        return getApiBaseUrl() + "/Bookmarkv2/getAllBookMarks";
    }

    public static String getCreateBookmarkUrl() {
        return getApiBaseUrl() + "/Upload/createBookMark";
    }

    public static String getUploadTxtUrl() {
        return "https://admin.siteb.example/api/upload/uploadTxtToFile";
    }

    public static String getChoiceUrl() {
        // The two %s placeholders take the night and theme values through String.format at the
        // call site.
        return getApiBaseUrl() + "/Index/choice?v=5901&night=%s&theme=%s";
    }

    public static String getTogetherRoomUrl() {
        return getApiBaseUrl() + "/Together/getroom";
    }

    public static String getAidListUrl() {
        return getApiBaseUrl() + "/Init/aidlist";
    }

    public static String getWhiteSet2Url() {
        return getApiBaseUrl() + "/White/set2";
    }

    public static String getWhiteUrl() {
        return getApiBaseUrl() + "/White/getv2";
    }

    public static String getBolksUrl() {
        return getApiBaseUrl() + "/crx/getBolks";
    }

    public static String getCrxUrl() {
        return getApiBaseUrl() + "/crx/get";
    }

    public static String getImportBookmarkUrl() {
        return getApiBaseUrl() + "/BookMark/importv4";
    }

    public static String getDlanSetUrl() {
        return getApiBaseUrl() + "/Dlan/set";
    }

    public static String getTvplayerSetUrl() {
        return getApiBaseUrl() + "/Tvplayer/set";
    }

    public static String getDuanLianUrl() {
        return getApiBaseUrl() + "/Initv3/getDuanLian";
    }

    public static String getShareHtmlsUrl() {
        return getApiBaseUrl() + "/Initv3/shareHtmls";
    }

    public static String getBaiduChatUrl() {
        return getApiBaseUrl() + "/chat/useBaidu";
    }

    public static String getCheckGptResultUrl() {
        return getApiBaseUrl() + "/Chat/checkGptResult";
    }

    public static String getWaitWxLoginUrl() {
        return getApiBaseUrl() + "/User/waitwxlogin";
    }

    public static String getWaitWxBindUrl() {
        return getApiBaseUrl() + "/User/waitwxbind";
    }

    public static String getSettleUrl() {
        if (DeviceUtils.isEnabled()) {
            return getApiBaseUrl() + "/initv3/settlechrome";
        }
        return getApiBaseUrl() + "/settle/settlev12";
    }

    public static String getAiTxtJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERAITXT.js";
    }

    public static String getAiWebUrlJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERAIWEBURL.js";
    }

    public static String getCrxJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERCRXOBJ.js";
    }

    public static String getYouhuiJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERYOUHOUOBJ.js";
    }

    public static String getHomeJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERHOMEJSv2.js";
    }

    public static String getTxtAutoChangeJsUrl() {
        return "https://" + getCdnHost() + "/static/js/BROWSERTXTAUTOCHANGE.js";
    }


    public static String getWebIconUrl() {
        return "https://" + getCdnHost() + "/static/images/webicon.png";
    }

    public static String getFileImgUrl(String name) {
        // The name becomes the file stem, so "folder" gives .../img/fileimg/folder.png.
        return String.format("https://file.sitea.example/img/fileimg/%s.png", name);
    }

    public static String getBookmarkSyncUrl(String server, String action) {
        String path = isCloudSyncDeviceValid() ? "BookmarkSyncv2" : "BookmarkSync";
        return trimTrailingSlash(server) + "/" + path + "/" + action;
    }

    public static String getPasswordSyncUrl(String server, String action) {
        String path = isCloudSyncDeviceValid() ? "PasswordSyncv2" : "PasswordSync";
        return trimTrailingSlash(server) + "/" + path + "/" + action;
    }


    /**
     * All three conditions must hold: the saved user matches the signed-in one, the verified flag
     * is set, and the saved device id equals the current BrowserSettings device id. The flag
     * defaults to false, so this stays false until syncCloudDeviceState stores a true flag.
     */
    public static boolean isCloudSyncDeviceValid() {
        UserMsgBean userMsgBean = UserSession.getUserMsg();
        if (userMsgBean == null) {
            return false;
        }
        int savedUserId = MmkvPrefs.getInt("CLOUD_SYNC_DEVICE_USER_ID", 0);
        String savedUserKey = MmkvPrefs.getString("CLOUD_SYNC_DEVICE_USER_KEY", "");
        // A user matches on a positive numeric id equal to the saved one, or else on a non-empty
        // saved key equal to the current account hash. Either one is enough, so an account without
        // a numeric id can still match by its key.
        boolean userMatched = (numericUserId(userMsgBean) > 0 && savedUserId == numericUserId(userMsgBean))
                || (!TextUtils.isEmpty(savedUserKey) && TextUtils.equals(savedUserKey, getDeviceUserKey(userMsgBean)));
        if (!userMatched) {
            return false;
        }
        if (!MmkvPrefs.getBoolean("CLOUD_SYNC_DEVICE_VERIFIED", false)) {
            return false;
        }
        return TextUtils.equals(
                MmkvPrefs.getString("CLOUD_SYNC_DEVICE_ID", ""),
                BrowserSettings.getDeviceId());
    }

    /**
     * Records the current user, account key and device id together with the flag that
     * isCloudSyncDeviceValid checks.
     */
    public static void syncCloudDeviceState(boolean verified) {
        UserMsgBean userMsgBean = UserSession.getUserMsg();
        int userId = userMsgBean == null ? 0 : numericUserId(userMsgBean);
        String userKey = getDeviceUserKey(userMsgBean);
        // The flag is stored as true only when the caller passes true and the user can be
        // identified, either by a positive id or by an account key. With no signed-in user it is
        // stored as false, and the id and key are saved as 0 and "".
        MmkvPrefs.putBoolean("CLOUD_SYNC_DEVICE_VERIFIED", verified && (userId > 0 || !TextUtils.isEmpty(userKey)));
        MmkvPrefs.putInt("CLOUD_SYNC_DEVICE_USER_ID", userId);
        BrowserSettings.setString("CLOUD_SYNC_DEVICE_USER_KEY", userKey);
        BrowserSettings.setString("CLOUD_SYNC_DEVICE_ID", BrowserSettings.getDeviceId());
    }

    /**
     * Only hosts in apiHosts are saved, compared case-insensitively. An address on an unlisted
     * host, such as the out-API one, leaves the stored server unchanged.
     */
    public static void updateServiceFromUrl(String apiUrl) {
        String normalizedUrl = trimTrailingSlash(apiUrl);
        String host = extractHost(normalizedUrl);
        boolean matched = false;
        for (String item : apiHosts) {
            if (item.equalsIgnoreCase(host)) {
                matched = true;
                break;
            }
        }
        if (matched) {
            BrowserSettings.setString("MYUSESERVICEv2", normalizedUrl);
        }
    }

    /**
     * Example: a failing address on api.siteb.example (index 1) switches the server to
     * api.sitec.example. A failure on the last host wraps around to index 0.
     */
    public static void updateApiService(String errorApi) {
        // This is the default when the failing host is not in the list or the address cannot be
        // parsed: the last host is stored.
        int apiIndex = apiHosts.length - 1;
        String newApi = apiHosts[apiIndex];
        try {
            URL url = new URL(errorApi);
            String currentDomain = url.getHost();
            for (int i = 0 ; i < apiHosts.length ; i ++){
                // Hosts are compared case-sensitively here, unlike in buildApiUrls and
                // updateServiceFromUrl.
                if(TextUtils.equals(apiHosts[i], currentDomain)){
                    if (i + 1 < apiHosts.length) {
                        newApi = apiHosts[i + 1];
                    } else {
                        newApi = apiHosts[0];
                    }
                }
            }
            newApi = String.format("https://%s/index.php/api", newApi);
            BrowserSettings.setString("MYUSESERVICEv2", newApi);

        } catch (Exception ignored) {
            // The address failed to parse, so newApi still holds the last host and is stored as a
            // full API address.
            BrowserSettings.setString("MYUSESERVICEv2", String.format("https://%s/index.php/api", newApi));
        }
    }


    public static String getApiHost() {
        try {
            URL url = new URL(getApiBaseUrl());
            return url.getHost();
        } catch (Exception e) {
            return apiHosts[0]; // 默认回退主域名
        }
    }

    /** The scheme, host and port of the stored server, as "https://host" or "http://host:port". */
    public static String getApiOrigin() {
        try {
            URL url = new URL(getApiBaseUrl());
            return url.getProtocol() + "://" + url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort());
        } catch (Exception e) {
            return "https://" + apiHosts[0];
        }
    }

    public static String getCdnHost() {
        return "cdn.sited.example";
    }

    public static String getFastUrl() {
        return getApiBaseUrl() + "/User/getFast?num=";
    }

    public static String getParmSafeUrl() {
        return getApiBaseUrl() + "/Init/parmsafev2";
    }

    /**
     * The first true check wins, starting with DeviceUtils.isCustomRom. Secondary, Kito and
     * enabled builds all get the same enginektv6 path, video-play builds use the Settle
     * controller, and every other build gets enginev6.
     */
    public static String getEngineUrl() {
        if (DeviceUtils.isCustomRom()) {
            return getApiBaseUrl() + "/Init/enginehuawei";
        }
        if (DeviceUtils.isSecondaryBuild(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/enginektv6";
        }
        if (DeviceUtils.isKito(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Init/enginektv6";
        }
        if(DeviceUtils.isEnabled()){
            return getApiBaseUrl() + "/Init/enginektv6";
        }
        if (DeviceUtils.isVideoPlayBuild(BaseApplication.getAppContext())) {
            return getApiBaseUrl() + "/Settle/engineplayv6";
        }
        return getApiBaseUrl() + "/Init/enginev6";
    }

    public static String getSosoEngineUrl() {
        // Only official builds get the KitoGoogle engine list; every other build uses eneigev3.
        if (DeviceUtils.isOfficialBuild()) {
            return getApiBaseUrl() + "/Soso/eneigeKitoGoogle";

        }
        return getApiBaseUrl() + "/Soso/eneigev3";

    }

    public static String getDownloadSjsUrl() {
        return getApiBaseUrl() + "/Initv2/downloadsjs?id=";
    }

    public static String getAllJsUrl() {
        return getApiBaseUrl() + "/Initv2/alljs";
    }

    public static String getDevToolCdnUrl() {
        // The DEVTOOLSERVER preference can replace the default script address in full.
        return MmkvPrefs.getString("DEVTOOLSERVER", "https://devtoolcdn.sitea.example/cdp.js");
    }

}

/*
 * Builds the URLs the app requests from its backend. Most methods append a fixed path to
 * getServiceUrl, whose base is either a fixed URL when OsUtil.checkIsGoogle holds or the URL
 * stored under MYUSESERVICEv2. Other methods take only the host through getServiceHost and build
 * https URLs on fixed paths, and a few return absolute URLs that ignore the stored base entirely.
 * changeHost writes the URL of the next SERVICE host under that same key. Nothing is cached: every
 * method recomputes the base on each call.
 */
package com.norvanex.modulenetrequest;

import android.text.TextUtils;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.OsUtil;

import java.net.URL;

public class ServiceApi {

    /**
     * Rotation order for changeHost, walked front to back with wrap-around; getServiceHost falls
     * back to index 0 and changeHost to the last entry. Entries are bare hosts with no scheme or
     * path.
     */
    public static final String[] SERVICE = {"api.host1.example", "api.host2.example", "api.host3.example", "api.host4.example", "api.host5.example"};

    /**
     * Base that every getServiceUrl-based endpoint is appended to, recomputed from the checks and
     * storage on each call.
     */
    public static String getServiceUrl() {
        try {
            // When this check is true the fixed base below is returned and the stored one is never
            // read, so a host written by changeHost has no effect in that case.
            if (OsUtil.checkIsGoogle(BaseApplication.getAppContext())) {
                return "https://outapi.host3.example/index.php/api";
            }
        } catch (Exception e) {
        }
        // Also reached when the check above throws, since the exception is swallowed; the host1
        // URL is passed as the default for when nothing is stored under the key.
        return BaseMmkv.read("MYUSESERVICEv2", "https://api.host1.example/index.php/api");
    }


    public static String checkAcount() {
        return getServiceUrl() + "/User/checkAcount";
    }

    /**
     * Branches are tried in order and the first true check wins, so checkIsKitoGoogle is tested
     * before checkIsKito; every result ends in "type=" for the caller to append a value.
     */
    public static String getUpdate() {
        if (OsUtil.checkIsRainsee(BaseApplication.getAppContext())) {
            return getServiceUrl() + "/Init/updaterainseev3?type=";
        } else if (OsUtil.checkIsPlay(BaseApplication.getAppContext())) {
            return getServiceUrl() + "/Init/updateplayv3?type=";
        } else if (OsUtil.checkIsKitoGoogle()) {
            return getServiceUrl() + "/Init/updateKitoGoogle?type=";
        } else if (OsUtil.checkIsKito(BaseApplication.getAppContext())) {
            return getServiceUrl() + "/Init/updateplaykt?type=";
        } else
            return getServiceUrl() + "/Init/updatev3?type=";
    }

    /**
     * Rainsee and Kito checks both lead to the enginektv6 path; any other case gets enginev6.
     */
    public static String getEngine() {
        if (OsUtil.checkIsRainsee(BaseApplication.getAppContext())) {
            return getServiceUrl() + "/Init/enginektv6";
        } else if (OsUtil.checkIsKito(BaseApplication.getAppContext())) {
            return getServiceUrl() + "/Init/enginektv6";
        } else
            return getServiceUrl() + "/Init/enginev6";
    }

    public static String getBookAllData() {
        return getServiceUrl() + "/Bookrule/getAll";
    }

    public static String getCoreAllData() {
        return getServiceUrl() + "/white/getcorechange";
    }

    public static String getBookRule() {
        return getServiceUrl() + "/Bookrule/getApp";
    }

    public static String getRegister() {
        return getServiceUrl() + "/User/doregisterv2";
    }

    public static String getLogin() {
        return getServiceUrl() + "/User/dologinv2";
    }

    public static String getWxLogin() {
        return getServiceUrl() + "/User/waitwxlogin";
    }

    public static String getQqLogin() {
        return getServiceUrl() + "/User/qqloginv3";
    }

    public static String getWxBind() {
        return getServiceUrl() + "/User/waitwxbind";
    }

    public static String getQqBind() {
        return getServiceUrl() + "/User/qqbindv3";
    }

    public static String bindPhone() {
        return getServiceUrl() + "/User/phonebind";
    }

    public static String LoginPhone() {
        return getServiceUrl() + "/User/phonelogin";
    }

    public static String getFileUpload() {
        return getServiceUrl() + "/Upload/upload";
    }

    public static String getFileUploadDoc() {
        return getServiceUrl() + "/Upload/UploadDoc";
    }

    public static String getEditHeadimg() {
        return getServiceUrl() + "/User/editHeadimg";
    }

    public static String getEditNickname() {
        return getServiceUrl() + "/User/editNickname";
    }

    public static String getAd() {
        return getServiceUrl() + "/Init/aidlist";
    }

    public static String getTousu2() {
        return getServiceUrl() + "/White/set2";
    }

    public static String getSniffWhite() {
        return getServiceUrl() + "/White/getv2";
    }

    public static String uploadJs() {
        return getServiceUrl() + "/Initv2/uploadjs";
    }

    public static String getAlljs() {
        return getServiceUrl() + "/Initv2/alljs";
    }

    public static String getCrxjs() {
        return getServiceUrl() + "/crx/get";
    }

    public static String getFoxAd() {
        return getServiceUrl() + "/crx/getBolks";
    }

    public static String downloadsJs() {
        // Ends in "id=", so the caller appends the script id; getSingleBook, getByMusic, getByText
        // and getFast likewise end in an open query parameter.
        return getServiceUrl() + "/Initv2/downloadsjs?id=";
    }

    public static String getSingleBook() {
        return getServiceUrl() + "/Bookrule/getv3?host=";
    }

    public static String getBookMark() {
        return getServiceUrl() + "/Bookmark/get";
    }

    public static String getBookMarkv2() {
        return getServiceUrl() + "/Bookmarkv2/get";
    }

    public static String createBookMarkV2() {
        return getServiceUrl() + "/Upload/createBookMark";
    }

    public static String createIcon() {
        return getServiceUrl() + "/Upload/createIconFile";
    }

    public static String getSearchYuan() {
        return getServiceUrl() + "/Searchso/index?t=1017";
    }

    public static String getQuickSearch() {
        return getServiceUrl() + "/Searchso/quick";
    }

    public static String getNewsv2() {
        return getServiceUrl() + "/Newso/newv2";
    }

    public static String getXspsv2() {
        return getServiceUrl() + "/Newso/xsp";
    }

    public static String getSearchv2() {
        // Only the KitoGoogle check changes the search path; every other case uses eneige.
        if (OsUtil.checkIsKitoGoogle()) {
            return getServiceUrl() + "/Soso/eneigeKitoGoogle";
        } else
            return getServiceUrl() + "/Soso/eneige";
    }

    public static String getSearchenEigeForChat() {
        return getServiceUrl() + "/Soso/eneigeForChat";
    }

    public static String getDlnaJson() {
        return getServiceUrl() + "/Dlan/getPlace";
    }

    public static String setDlnaJson() {
        return getServiceUrl() + "/Dlan/set";
    }

    public static String getIqi() {
        return getServiceUrl() + "/Init/parmiqyv3";
    }

    public static String getSafe() {
        return getServiceUrl() + "/Init/parmsafev2";
    }

    public static String getDuanLian() {
        return getServiceUrl() + "/Initv3/getDuanLian";
    }

    public static String setTogether() {
        return getServiceUrl() + "/Together/setPositionv2";
    }

    public static String getTogether() {
        return getServiceUrl() + "/Together/getPositionv2";
    }

    public static String uploadTogether() {
        return getServiceUrl() + "/Together/set";
    }

    public static String sendDanmu() {
        return getServiceUrl() + "/Together/senddanmu";
    }

    public static String getRoom() {
        return getServiceUrl() + "/Together/getroom";
    }

    public static String getByMusic() {
        return getServiceUrl() + "/Search/getbymusic?q=";
    }

    public static String getByPic() {
        return getServiceUrl() + "/Search/getbypic";
    }

    public static String getByText() {
        return getServiceUrl() + "/Search/getv3?q=";
    }

    public static String getFast() {
        return getServiceUrl() + "/User/getFast?num=";
    }

    public static String addNavigation() {
        return getServiceUrl() + "/Navigation/add";
    }

    public static String getNavigation() {
        return getServiceUrl() + "/Navigation/getv2";
    }

    public static String shareHtml() {
        return getServiceUrl() + "/Initv3/shareHtmls";
    }

    public static String emailbind() {
        return getServiceUrl() + "/User/emailbind";
    }

    public static String checkValidity() {
        return getServiceUrl() + "/User/checkvalidityv5?t=";
    }

    public static String indexv2() {
        return getServiceUrl() + "/BookMark/importv4";
    }

    public static String getSettle() {
        return getServiceUrl() + "/settle/settlev11";
    }

    public static String setTvplayer() {
        return getServiceUrl() + "/Tvplayer/set";
    }

    public static String getTvplayer() {
        return getServiceUrl() + "/User/getTvPlayer";
    }

    public static String setTempVip() {
        return getServiceUrl() + "/User/settempvipv3";
    }

    /** The light-app list, a page at a time (form field "page"); answers a JSON array. */
    public static String getLightApp() {
        return getServiceUrl() + "/Lightapp/getlist";
    }

    /** Light apps matching the form field "key", a page at a time; answers a JSON array. */
    public static String getLightAppSearch() {
        return getServiceUrl() + "/Lightapp/search";
    }

    /**
     * Uses only the host of the current base, so the /index.php/api path is dropped and the scheme
     * is forced to https whatever the stored URL used.
     */
    public static String sinpleSearch() {
        return "https://" + getServiceHost() + "/solight?form=app";
    }

    public static String getDonateUrl() {
        return "https://" + getServiceHost() + "/pay?money=";
    }

    /**
     * Fixed host, so changeHost does not affect it; t gets the current time in milliseconds on
     * each call and the caller appends the token value.
     */
    public static String getVipUrl() {
        return "https://admin.host2.example/h5/pages/donate/donate?t=" + System.currentTimeMillis() + "&token=";
    }

    public static String confirmPhoneCode() {
        return getServiceUrl() + "/User/e_phone_confirm";
    }

    public static String sendPhoneCode() {
        return getServiceUrl() + "/User/e_phone_send";
    }

    // Saves the service URL of the host after the given URL's host in SERVICE, wrapping around
    public static void changeHost(String originUrl) {
        // Fallback when originUrl can't be parsed or its host is not in SERVICE: the last entry,
        // api.host5.example.
        String next=SERVICE[SERVICE.length-1];
        try {
            // new URL throws on a malformed or null string; the catch swallows it and the fallback
            // host stays.
            String host = new URL(originUrl).getHost();
            // Exact, case-sensitive match on the host part only, so a port in originUrl doesn't
            // matter; SERVICE holds no duplicates, so at most one index matches although the loop
            // never breaks.
            for(int i=0;i<SERVICE.length;i++){
                if(TextUtils.equals(SERVICE[i],host)){
                    // Trace: api.host3.example is index 2, so next becomes index 3,
                    // api.host4.example; api.host5.example at index 4 wraps to index 0,
                    // api.host1.example.
                    if(i+1<SERVICE.length){
                        next=SERVICE[i+1];
                    }else{
                        next=SERVICE[0];
                    }
                }
            }
        } catch (Exception ignore) {

        }
        String nextServiceUrl = String.format("%s://%s/index.php/api","https",next);
        // Saved through UserPreferenceDefault under the key string that getServiceUrl reads
        // through BaseMmkv.
        UserPreferenceDefault.save("MYUSESERVICEv2",nextServiceUrl);

    }

    public static String getServiceHost() {
        try {
            URL url = new URL(getServiceUrl());
            return url.getHost();
        } catch (Exception e) {
        }
        return SERVICE[0];
    }
    /**
     * Fixed absolute URL that does not follow the current base or changeHost, like getVipUrl,
     * uploadHlData, GoogleUp, AiTxtUrl, hulianOnline, getDistin and getQiNiuFile.
     */
    public static String getWebIcon() {
        return "https://api.host1.example/static/images/webicon.png";
    }
    public static String getQingLvQrcode() {
        return "https://" + getServiceHost() + "/qrcode/build?text=";
    }

    public static String printedText() {
        return "https://" + getServiceHost() + "/admin/image/printedText";
    }
    public static String getHuLianData() {
        return "https://" + getServiceHost() + "/admin/upload/getPcData";
    }

    public static String quitHlianLogin() {
        return "https://" + getServiceHost() + "/admin/hulian/quitlogin";
    }

    public static String uploadHlData() {
        return "https://admin.host2.example/api/upload/uploadTxtToFile";
    }

    public static String printedTextUrl() {
        return "https://" + getServiceHost() + "/admin/image/printedTextUrl";
    }
    public static String getTempPlayVideo() {
        return "https://" + getServiceHost() + "/admin/image/m3u8";
    }
    public static String createDonateUrl() {
        return "https://" + getServiceHost() + "/admin/small/createurl";
    }

    public static String qrcodeurl() {
        return "https://" + getServiceHost() + "/admin/image/qrcodeurl";
    }

    public static String videoblock(){
        return "https://" + getServiceHost() + "/admin/index/videoblock";
    }

    public static String wxDlan(){
        return "https://" + getServiceHost() + "/sdk/small/getDlan";
    }

    /**
     * Ends with a slash, so callers append a relative path directly.
     */
    public static String clubApi(){
        return "https://" + getServiceHost() + "/club/";
    }

    public static String getYouHouJs(){
        return "https://" + getServiceHost() + "/static/js/YUJIANYOUHOUOBJ.js";
    }

    public static String getCrxJs(){
        return "https://" + getServiceHost() + "/static/js/YUJIANCRXOBJ.js";
    }

    public static String getHomeWebJs(){
        return "https://" + getServiceHost() + "/static/js/YUJIANHOMEJS.js";
    }

    public static String getSearchJs(){
        return "https://" + getServiceHost() + "/static/js/YUJIANSEARCHOBJ_v3.js";
    }

    public static String getAiWebUrl(){
        return "https://" + getServiceHost() + "/static/js/YUJIANAIWEBURL.js";
    }

    public static String getScaleText(){
        return "https://" + getServiceHost() + "/static/js/YUUJIANTXTAUTOCHANGE.js";
    }

    public static String getGOBACKJS(){
        return "https://" + getServiceHost() + "/static/js/YUJIANGOBACKJS.js";
    }
    /**
     * Returns the same script URL as getSearchJs.
     */
    public static String getAiTxtJs(){

        return "https://" + getServiceHost() + "/static/js/YUJIANSEARCHOBJ_v3.js";
    }

    public static String youhuiQuanHome(){
        return "https://" + getServiceHost() +"/youhuihome?from=app";
    }

    /**
     * Fixed admin host that ignores the current base; the caller appends the token value after
     * "token=".
     */
    public static String GoogleUp(){
        return "https://admin.host2.example/api/hulian/index?token=";
    }

    public static String AiTxtUrl(){
        return "https://icon2.host1.example/aitxt.php?token=";
    }

    public static String hulianOnline(){
        return "https://admin.host2.example/api/hulian/online?from=mobile";
    }

    public static String freshAdminToken(){
        return "https://" + getServiceHost() + "/admin/hulian/freshAdminToken";
    }

    public static String downloadRains(){
        return getServiceUrl()+"/Password/downloadRains";
    }

    public static String secondPage(){
        return getServiceUrl()+"/notice/secondPage";
    }

    public static String uploadPwRains(){
        return getServiceUrl()+"/Password/uploadPwRains";
    }

    /**
     * id is concatenated as given, with no URL encoding; a null id becomes the text "null" in the
     * URL.
     */
    public static String getImgByUid(String id){
        return getServiceUrl()+"/crx/getImgByUid?id="+id;
    }

    public static String getDistin(){
        // Contains a literal %s placeholder for the key, unlike getDistin2, which is the same
        // endpoint with no query.
        return "https://api.host1.example/public/distin.php?key=%s";
    }

    public static String getDistin2(){
        return "https://api.host1.example/public/distin.php";
    }

    public static String getQiNiuFile(String mp3){
        return String.format("https://file.host1.example/img/fileimg/%s.png",mp3);
    }

    public static String getBrowserImg(String fileName){
        return getServiceUrl().replace("/index.php/api","/static/browserimg/")+fileName;
    }

    public static String useXunfei(){
        return getServiceUrl()+"/chat/useBaidu";
    }
    public static String checkGptResult(){
        return getServiceUrl()+"/Chat/checkGptResult";
    }
}

/*
 * Keeps app-wide browser state on the Application object: theme ids, night mode, a home-click
 * timestamp, a sniff whitelist and a set of URLs recorded by setShouldClearDataByInco. Each value
 * is mirrored to BrowserSettings, MmkvPrefs or BookmarkPrefs when a caller asks to save. It also
 * holds five JavaScript sources: a reader script, an extension-API shim, a GM_ userscript API
 * shim, a horizontal-scroll probe and an auto next-page loader. Each is read lazily from
 * BookmarkPrefs with a built-in default and replaced through a setter. Other code reaches the
 * instance through the static getAppContext, which is set in onCreate. Night-mode changes are
 * pushed to the base class instance and to DialogLayer so their flags match the mode cached here.
 */
package com.norvanex.modulefunc.activitys;

import android.content.Context;
import android.text.TextUtils;

import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.utils.SettingsCache;

import java.util.HashSet;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import app.util.BrowserConfig;
import app.util.ScreenUtils;

/**
 * Base class for Application.
 */
public class BaseApplication extends com.norvanex.modulebase.globalvariable.BaseApplication {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned in onCreate, so getAppContext returns null until the framework has created the
     * application.
     */
    private static BaseApplication mAppContext;
    /**
     * URLs recorded in this process by setShouldClearDataByInco. The set is created lazily, kept
     * only in memory and emptied by clearIncoData. It is only touched inside methods that lock
     * this object.
     */
    HashSet<String> shouldClearDataByInco;
    /**
     * Stored history of every URL passed to setShouldClearDataByInco. It is loaded once from the
     * INCOHISTORY string as JSON and rewritten in full after each add. Null means it has not been
     * loaded yet; once loaded, it never goes back to null.
     */
    HashSet<String> shouldClearDataAllHistory = null;
    /**
     * Plain in-memory flag with a getter and setter; it is never persisted and never reset here.
     */
    boolean newPageOnce;
    /**
     * Theme id held only in memory; isNeTheme tests it for 1. It starts at 0, and nothing in this
     * class loads it from storage, so it changes only through setAppTheme.
     */
    private int appTheme = 0;
    /**
     * Home theme id held in memory; setHomeTheme writes it and can also persist it under
     * "homethemev3".
     */
    private int homeTheme;
    private int bottomTheme = 0;
    /**
     * Comma-separated URL fragments used by getIsSniffWhite. While it is null or empty, it is
     * loaded from BrowserSettings.getSniff. whiteSplit caches its split form and has to be dropped
     * whenever this string changes.
     */
    String sniffWhite = null;
    String[] whiteSplit = null;

    /**
     * Static accessor for the instance set in onCreate; returns null before then.
     */
    public static BaseApplication getAppContext() {
        return mAppContext;
    }

    /**
     * Empties the in-memory set and overwrites INCOHISTORY with an empty string. It locks the same
     * monitor as setShouldClearDataByInco and that method's background writer, so a queued write
     * runs either entirely before or entirely after this.
     */
    public synchronized void clearIncoData() {
        if (shouldClearDataByInco != null)
            shouldClearDataByInco.clear();
        BookmarkPrefs.setString("INCOHISTORY", "");
    }

    public int getAppTheme() {
        return appTheme;
    }

    public int getBottomTheme() {
        return bottomTheme;
    }

    /**
     * Builds a string by plain concatenation: the stored HOMEICONNAME, the home theme from
     * BrowserSettings (not the homeTheme field), the screen width, and "night" or "default". For
     * example, an empty name, theme value 2, width 1080 and night mode give "21080night". Because
     * it calls isNightMode, it also pushes the night flag to the base class.
     */
    public String getHomeBitmapPath(Context context) {
        String homeName = BookmarkPrefs.getString("HOMEICONNAME", "");
        return homeName + BrowserSettings.getHomeTheme() + ScreenUtils.getScreenWidth(context) + (isNightMode() ? "night" : "default");
    }

    /**
     * -1 means unset; otherwise it holds the System.currentTimeMillis() value from the last
     * setHomeClick(true).
     */
    long homeClick = -1;

    /**
     * Returns the raw timestamp, or -1 when unset; isHomeClick turns this into a boolean.
     */
    public long getHomeClick() {
        return homeClick;
    }

    /**
     * Returns the in-memory value; it is not read back from MmkvPrefs here.
     */
    public int getHomeTheme() {
        return homeTheme;
    }

    /**
     * Decides whether url matches the sniff whitelist. A blank title returns false before the URL
     * is looked at. A url containing "yjwhite" matches no matter what the list holds. Any
     * exception inside, such as from a null url or a null list, is caught and yields false.
     */
    public boolean getIsSniffWhite(String url, String title) {
        try {
            if (TextUtils.isEmpty(title))
                return false;
            // The lazy load only happens after a non-blank title arrives. While the list stays
            // empty, BrowserSettings is asked again on every call.
            if (TextUtils.isEmpty(sniffWhite))
                sniffWhite = BrowserSettings.getSniff();
            // This marker check comes before the list is consulted, so it matches even when the
            // list is empty.
            if (url.contains("yjwhite"))
                return true;

            if (sniffWhite.contains(",")) {
                // The split array is built once and reused until setSniffWhite clears it.
                if (whiteSplit == null)
                    whiteSplit = sniffWhite.split(",");
                for (String white : whiteSplit) {
                    if (url.contains(white))
                        return true;
                }
            } else {
                // Without a comma, the whole list is one fragment. An empty fragment never
                // matches, because the emptiness test must also pass.
                if (url.contains(sniffWhite) && !TextUtils.isEmpty(sniffWhite))
                    return true;
            }
        } catch (Exception ignored) {
        }
        // Reached when nothing matched or an exception was swallowed.
        return false;
    }

    /**
     * -2 marks a mode not yet read from BrowserSettings, and 0 means night mode is on. The field
     * is public, so a direct write skips the base class flag and the DialogLayer flag that
     * setNightMode keeps in step.
     */
    public int nightMode = -2;

    /**
     * Returns the raw mode and loads it on first use. Unlike isNightMode, it does not push
     * anything to the base class.
     */
    public int getNightMode() {
        if (nightMode == -2)
            nightMode = BrowserSettings.getNightMode();
        return nightMode;
    }

    /**
     * Caches the script stored under "readjs", which defaults to empty. The test is isEmpty, so an
     * empty stored value is looked up again on every call.
     */
    public String getReadJs() {
        if (TextUtils.isEmpty(readjs)) {
            readjs = BookmarkPrefs.getString("readjs", "");
        }
        return readjs;
    }

    /**
     * Cached extension-API shim source. Because getVellaNexCrxJs tests with isEmpty, an empty
     * value is fetched again from BookmarkPrefs on the next call.
     */
    String yujiancrxjs;

    /**
     * Returns the script stored under "yujiancrxjs", or the built-in default passed as getString's
     * second argument. The default begins with "javascript:". It defines entry functions named
     * onVellaNexKjCrx… and a large object assigned to chrome, window.chrome and window.browser.
     * That object's working methods forward to a page-side JSInterface object (tabGet, tabQuery,
     * contextMenu, postMessage, portConnect, getCrxStorage, saveCrxStorage, insertJs, insertCSS,
     * addTab and others). Many other members are empty objects or functions that return fixed
     * values. For example, permissions.request and permissions.contains always call back with
     * true, and windows.getAll returns one fixed window.
     */
    public String getVellaNexCrxJs() {
        // isEmpty rather than a null test means a cached empty string triggers a reload on each
        // call. getVellanexGobackjs and getVellanexSearchjs test for null only, so they keep an
        // empty string once they have it.
        if (TextUtils.isEmpty(yujiancrxjs)) {
            // onVellaNexKjCrxBeforeRequest walks the stored onBeforeRequest listeners in order and
            // calls each one's detail function. A result with redirectUrl returns that URL, and a
            // result with cancel returns "deny". A falsy result returns "" at once, while any
            // other truthy result moves on to the next listener. No listeners, or running out of
            // them, also gives "". onVellaNexKjCrxOnConnect returns, as JSON, the result of the
            // first port listener that does not throw, or "" when that result is falsy. Callbacks
            // for tabs.sendMessage wait under a random "id…" key and are deleted once
            // onVellaNexKjCrxonTabCallBack has run them.
            yujiancrxjs = BookmarkPrefs.getString("yujiancrxjs", "javascript:function " +
                    "onVellaNexKjCrxBeforeRequest(e){var starttime=new Date().getTime();e=JSON.parse(e);" +
                    "let listener=yujiancrx.webRequest.onBeforeRequest.getListener();console.log(\"listener\",listener);" +
                    "if(listener.length==0){return\"\"}for(var i=0,len=listener.length;i<len;i++){let listenRes=listener[i].detail(e);var endtime=new Date().getTime();if(listenRes){" +
                    "if(listenRes.redirectUrl){console.log(\"阻塞耗时\",endtime-starttime);" +
                    "return listenRes.redirectUrl}else if(listenRes.cancel){console.log(\"阻塞耗时2\",endtime-starttime);return\"deny\"}}else{" +
                    "console.log(\"阻塞耗时3\",endtime-starttime);return\"\"}}" +
                    "var endtime=new Date().getTime();console.log(\"阻塞耗时4\",endtime-starttime);" +
                    "return\"\"}function onVellaNexKjCrxMenuClick(id,url,pos,srcUrl,mediaType){" +
                    "var listenarr=yujiancrx.contextMenus.onClicked.listeners;for(var i=0,len=listenarr.length;i<len;i++){" +
                    "var detail={editable:false,frameId:0,menuItemId:id,pageUrl:url,};if(srcUrl){detail['srcUrl']=srcUrl}if(mediaType){detail['mediaType']=mediaType}" +
                    "var tab=JSON.parse(JSInterface.tabGet(pos));listenarr[i](detail,tab)}}" +
                    "function onVellaNexKjCrxOnwebNavigation(e){let parse=JSON.parse(e);var listenarr;if(parse.onPageStart){" +
                    "listenarr0=yujiancrx.webNavigation.onBeforeNavigate.listeners;" +
                    "listenarr1=yujiancrx.webNavigation.onCreatedNavigationTarget.listeners;" +
                    "listenarr2=yujiancrx.webNavigation.onCommitted.listeners;" +
                    "listenarr=[...listenarr0,...listenarr1];" +
                    "var listenarr3=yujiancrx.tabs.onUpdated.listeners;" +
                    "if(listenarr3){let tabGet=JSON.parse(JSInterface.tabGet(parse.tabId));" +
                    "for(var i=0,len=listenarr3.length;i<len;i++){listenarr3[i](parse.tabId,{" +
                    "title:tabGet.title,url:tabGet.url},tabGet)}}}else if(parse.onpageFinish){" +
                    "listenarr=yujiancrx.webNavigation.onCompleted.listeners}if(listenarr){" +
                    "for(var i=0,len=listenarr.length;i<len;i++){listenarr[i]({frameId:0,parentFrameId:-1,processId:1188,tabId:parse.tabId,timeStamp:new Date().getTime()," +
                    "transitionQualifiers:[],transitionType:\"link\",url:parse.url})}};" +
                    "console.log(parse,listenarr)}function onVellaNexKjCrxOnTab(e){let parse=JSON.parse(e);" +
                    "var listenarr;if(parse.add){listenarr=yujiancrx.tabs.onCreated.listeners}" +
                    "else if(parse.remove){listenarr=yujiancrx.tabs.onRemoved.listeners}" +
                    "else if(parse.active){listenarr=yujiancrx.tabs.onActivated.listeners}" +
                    "else if(parse.update){listenarr=yujiancrx.tabs.onUpdated.listeners}" +
                    "for(var i=0,len=listenarr.length;i<len;i++){" +
                    "let listenRes=listenarr[i]({tabId:parse.id,windowId:1})}}" +
                    "function onVellaNexKjCrxCreatePort(name,id,iframeUrl){" +
                    "let mPort={disconnect:function(e){},name:name,id:id,onDisconnect:{addListener:function(e){}," +
                    "removeListener:function(e){},hasListener:function(e){},hasListeners:function(e){},dispatch:function(e){}},portMessages:[]," +
                    "onMessage:{portListeners:[],addListener:function(e){mPort.onMessage.portListeners.push(e)},dispatch:function(e){}," +
                    "hasListener:function(e){return mPort.onMessage.portListeners.length>0},hasListeners:function(e){},removeListener:function(e){}," +
                    "},postMessage:function(e){JSInterface.postMessage(JSON.stringify(e),mPort.name,iframeUrl,Number(id),JSInterface.type)}," +
                    "sender:{id:yujiancrx.localId,frameId:0,origin:window.location.href.indexOf(\"127.0.0.1\")>0?yujiancrx.runtime.getURL('').slice(0,-1):(window.location.protocol+'//'+window.location.host)," +
                    "tab:{active:true,audible:false,autoDiscardable:true,discarded:false,favIconUrl:'https://www.bejson.com/favicon.ico'," +
                    "tabId:yujiancrx.tabs.getCurrent().id,tabURL:window.location.href," +
                    "id:yujiancrx.tabs.getCurrent().id,url:window.location.href,},url:window.location.href,}};" +
                    "let listenerport=yujiancrx.runtime.onConnect.listeners;" +
                    "console.log(\"onVellaNexKjCrxCreatePort\",listenerport,mPort);yujiancrx.runtime.ports.push(mPort);" +
                    "try{for(var i=0,len=listenerport.length;i<len;i++){let listenRes0=listenerport[i](mPort)}}catch(e){}return\"\"}" +
                    "function onVellaNexKjCrxOnConnect(e,name,id){e=JSON.parse(e);let ports=yujiancrx.runtime.ports;" +
                    "for(var m=0;m<ports.length;m++){let port1=ports[m];" +
                    "if(true){let listener=ports[m].onMessage.portListeners;" +
                    "for(var i=0,len=listener.length;i<len;i++){try{" +
                    "let listenRes=listener[i](e,port1);console.log(\"listenRes\",listenRes);if(listenRes){return JSON.stringify(listenRes)}else{return\"\"}}catch(e){}}}}return\"\"}" +
                    "function onVellaNexKjCrxonMessage(e,number,pos){e=JSON.parse(e);let listener=yujiancrx.runtime.onMessage.listeners;" +
                    "var tabong=JSON.parse(JSInterface.tabGet(pos));var sender={frameId:0,id:\"cpkgmohmnkmmajnobahapdncjapepioa\",origin:tabong.url," +
                    "tab:tabong,url:tabong.url};" +
                    "for(var i=0,len=listener.length;i<len;i++){try{" +
                    "let listenRes=listener[i](e,sender,function(value){JSInterface.sendResponse(JSON.stringify(value),number,JSInterface.type)})}catch(e){console.log(e)}}}" +
                    "function onVellaNexKjCrxonTabCallBack(e,number){e=JSON.parse(e);let listener=yujiancrx.tabs.messageCallBacks[number];if(listener){" +
                    "listener(e);delete yujiancrx.tabs.messageCallBacks[number]}}" +
                    "let yujiancrx,chrome;yujiancrx={localUrl:" +
                    "'#yujianreplacelocalUrl#',localId:'#yujianreplacelocalId#',funcs:{onVellaNexKjCrxonTabCallBack,onVellaNexKjCrxonMessage,onVellaNexKjCrxOnConnect,onVellaNexKjCrxCreatePort,onVellaNexKjCrxOnTab,onVellaNexKjCrxOnwebNavigation,onVellaNexKjCrxMenuClick,onVellaNexKjCrxBeforeRequest,},idle:{IdleState:{" +
                    "ACTIVE:'active',IDLE:'idle',LOCKED:'locked'},onStateChanged:{" +
                    "addListener:function(e){}," +
                    "removeListener:function(e){}," +
                    "hasListener:function(e){}," +
                    "hasListeners:function(e){}," +
                    "dispatch:function(e){},}," +
                    "queryState:function(a,b){b(\"active\");return\"active\"}," +
                    "setDetectionInterval:function(e){}}," +
                    "webstorePrivate:{AADCAgeGroup:{ADULT:'Adult',AGE_UNKNOWN:'AgeUnknown',CHILD:'Child',MINOR:'Minor'," +
                    "NOT_APPLICABLE:'NotApplicable'}," +
                    "EdgeAccountAgeGroup:{ADULT:'Adult',MINOR_NO_PARENTAL_CONSENT_REQUIRED:'MinorNoParentalConsentRequired'," +
                    "MINOR_WITH_PARENTAL_CONSENT:'MinorWithParentalConsent'," +
                    "MINOR_WITHOUT_PARENTAL_CONSENT:'MinorWithoutParentalConsent',NOT_ADULT:'NotAdult'}," +
                    "EdgeAccountType:{" +
                    "AAD:'AAD',AAD_DEGRADED:'AadDegraded',MSA:'MSA',NOT_APPLICABLE:'NotApplicable'," +
                    "ON_PREMISES:'OnPremises'}," +
                    "ExtensionInstallStatus:{BLACKLISTED:'blacklisted',BLOCKED_BY_POLICY:'blocked_by_policy'," +
                    "CAN_REQUEST:'can_request',CUSTODIAN_APPROVAL_REQUIRED:'custodian_approval_required'," +
                    "DISABLED:'disabled'},Result:{\"\":'',ALREADY_INSTALLED:'already_installed',BLACKLISTED:'blacklisted'," +
                    "BLOCKED_BY_POLICY:'blocked_by_policy'," +
                    "BLOCKED_FOR_CHILD_ACCOUNT:'blocked_for_child_account'},WebGlStatus:{WEBGL_ALLOWED:'webgl_allowed'," +
                    "WEBGL_BLOCKED:'webgl_blocked'},beginInstallWithManifest3:" +
                    "function(e,cb){" +
                    "console.log(e);window.location.href=\"https://edge.microsoft.com/extensionwebstorebase/v1/crx?response=redirect&acceptformat=crx3&x=id%3D\"+e.id+\"%26installsource%3Dondemand%26uc\"}" +
                    ",completeInstall:{},enableAppLauncher:{},getAuthTokenForExtensionsLab:function(e){e(undefined)},getBrowserLogin:function(a){" +
                    "a({account_location:\"US\",account_type:\"MSA\"," +
                    "age_group_type:\"Adult\",login:\"user@mail.example\"})},getEphemeralAppsEnabled:{},getExtensionStatus:{},getIsLauncherEnabled:{},getPreferences:function(cb){" +
                    "var res={" +
                    "aadc_age_group:\"NotApplicable\",is_edge_feedback_enabled:true}" +
                    ";cb(res);return res}" +
                    ",getReferrerChain:{},getStoreLogin:{},getWebGLStatus:{},install:function(e){console.log(e)}," +
                    "isInIncognitoMode:function(){return false},isPendingCustodianApproval:{}," +
                    "launchEphemeralApp:{},requestExtension:{},setStoreLogin:{},showFeedbackDialog:{}},i18nmsg:{" +
                    "\"@@extension_id\":\"\",\"@@ui_locale\":\"#yujianreplacelanguage#\",\"@@bidi_dir\":\"ltr\"," +
                    "\"@@bidi_reversed_dir\":\"rtl\",\"@@bidi_start_edge\":\"left\",\"@@bidi_end_edge\":\"right\",}," +
                    "i18n:{getMessage:function(name){let i18nmsgElement=yujiancrx.i18nmsg[name];" +
                    "if(i18nmsgElement.message){return yujiancrx.i18nmsg[name].message}return yujiancrx.i18nmsg[name]}," +
                    "setMessage:function(e){let parse=JSON.parse(e);yujiancrx.i18nmsg={...yujiancrx.i18nmsg,...parse}}," +
                    "getUILanguage:function(){return\"#yujianreplacelanguage#\"}},webRequest:{" +
                    "onBeforeRequest:{listener:[],addListener:function(detail,url,statu){this.listener.push({detail,url,statu});console.log(this.listener,{detail,url,statu})},getListener:function(e){return this.listener},}," +
                    "IgnoredActionType:{AUTH_CREDENTIALS:'auth_credentials',REDIRECT:'redirect'," +
                    "REQUEST_HEADERS:'request_headers',RESPONSE_HEADERS:'response_headers'}," +
                    "MAX_HANDLER_BEHAVIOR_CHANGED_CALLS_PER_10_MINUTES:20," +
                    "OnAuthRequiredOptions:{ASYNC_BLOCKING:'asyncBlocking',BLOCKING:'blocking'," +
                    "EXTRA_HEADERS:'extraHeaders',RESPONSE_HEADERS:'responseHeaders'}," +
                    "OnBeforeRedirectOptions:{EXTRA_HEADERS:'extraHeaders',RESPONSE_HEADERS:'responseHeaders'}," +
                    "OnBeforeRequestOptions:{BLOCKING:'blocking',EXTRA_HEADERS:'extraHeaders'," +
                    "REQUEST_BODY:'requestBody'}," +
                    "OnBeforeSendHeadersOptions:{BLOCKING:'blocking',EXTRA_HEADERS:'extraHeaders'," +
                    "REQUEST_HEADERS:'requestHeaders'}," +
                    "OnCompletedOptions:{EXTRA_HEADERS:'extraHeaders',RESPONSE_HEADERS:'responseHeaders'}," +
                    "OnErrorOccurredOptions:{EXTRA_HEADERS:'extraHeaders'}," +
                    "OnHeadersReceivedOptions:{BLOCKING:'blocking',EXTRA_HEADERS:'extraHeaders'," +
                    "RESPONSE_HEADERS:'responseHeaders'}," +
                    "OnResponseStartedOptions:{" +
                    "EXTRA_HEADERS:'extraHeaders',RESPONSE_HEADERS:'responseHeaders'}," +
                    "OnSendHeadersOptions:{EXTRA_HEADERS:'extraHeaders',REQUEST_HEADERS:'requestHeaders'}," +
                    "ResourceType:{CSP_REPORT:'csp_report',FONT:'font',IMAGE:'image'," +
                    "MAIN_FRAME:'main_frame',MEDIA:'media'}," +
                    "handlerBehaviorChanged:function(e){}," +
                    "onActionIgnored:function(e){}," +
                    "onAuthRequired:{listener:[],addListener:function(callback,filter,extraInfoSpec){yujiancrx.webRequest.onAuthRequired.listener.push({callback,filter,extraInfoSpec})},getListener:function(e){return this.listener},}," +
                    "onBeforeRedirect:{listener:[],addListener:function(callback,filter,extraInfoSpec){yujiancrx.webRequest.onBeforeRedirect.listener.push({callback,filter,extraInfoSpec})},getListener:function(e){return this.listener},}," +
                    "onBeforeSendHeaders:{listener:[],addListener:function(callback,filter,extraInfoSpec){yujiancrx.webRequest.onBeforeSendHeaders.listener.push({callback,filter,extraInfoSpec})},getListener:function(e){return this.listener},}," +
                    "onCompleted:{listener:[],addListener:function(callback,filter,extraInfoSpec){yujiancrx.webRequest.onCompleted.listener.push({callback,filter,extraInfoSpec})},getListener:function(e){return this.listener},}," +
                    "onErrorOccurred:{listener:[],addListener:function(callback,filter,extraInfoSpec){yujiancrx.webRequest.onErrorOccurred.listener.push({callback,filter,extraInfoSpec})},getListener:function(e){return this.listener},}," +
                    "onHeadersReceived:{listener:[],addListener:function(detail,url,statu){this.listener.push({detail,url,statu});console.log(this.listener,{detail,url,statu})},getListener:function(e){return this.listener},}," +
                    "onResponseStarted:{listener:[],addListener:function(detail,url,statu){this.listener.push({detail,url,statu});console.log(this.listener,{detail,url,statu})},getListener:function(e){return this.listener},}," +
                    "onSendHeaders:function(e){},},extension:{getURL:function(e){return yujiancrx.runtime.getURL(e)},getBackgroundPage:function(e){return window.parent},getViews:function(e){if(e.typ=='popup'){let htmliFrameElement=document.querySelector(\"iframe\");if(htmliFrameElement){" +
                    "return[htmliFrameElement.contentWindow]}}return[]},connect:function(e){return yujiancrx.runtime.connect(e)},onConnect:{listeners:[],addListener:function(e){" +
                    "yujiancrx.runtime.onConnect.listeners.push(e)},removeListener:function(e){yujiancrx.runtime.onConnect.listeners.remove(e)},hasListener:function(){return yujiancrx.runtime.onConnect.listeners.length>0},hasListeners:{},dispatch:{}},},runtime:{ports:[]," +
                    "manifest:{},onMessageExternal:{listeners:[],addListener:function(e){" +
                    "yujiancrx.runtime.onMessageExternal.listeners.push(e)},removeListener:function(e){yujiancrx.runtime.onMessageExternal.listeners.remove(e)},hasListener:function(){return yujiancrx.runtime.onMessageExternal.listeners.length>0},hasListeners:{},dispatch:{}}," +
                    "getManifest:function(e){return this.manifest},setManifest:function(e){console.log(e);this.manifest=JSON.parse(e)}" +
                    ",getURL:function(e){let lastIndexOf=yujiancrx.localUrl;" +
                    "if(e===\"\"){return lastIndexOf}" +
                    "if(e.indexOf(\"/\")===0){return lastIndexOf+e.slice(1,e.length)}" +
                    "return lastIndexOf+e}," +
                    "OnInstalledReason:{" +
                    "CHROME_UPDATE:'chrome_update'," +
                    "INSTALL:'install'," +
                    "SHARED_MODULE_UPDATE:'shared_module_update'," +
                    "UPDATE:'update'}," +
                    "OnRestartRequiredReason:{" +
                    "APP_UPDATE:'app_update'," +
                    "OS_UPDATE:'os_update'," +
                    "PERIODIC:'periodic'}," +
                    "PlatformArch:{" +
                    "ARM:'arm'," +
                    "ARM64:'arm64'," +
                    "MIPS:'mips'," +
                    "MIPS64:'mips64'," +
                    "X86_32:'x86-32'}," +
                    "PlatformNaclArch:{" +
                    "ARM:'arm'," +
                    "MIPS:'mips'," +
                    "MIPS64:'mips64'," +
                    "X86_32:'x86-32'," +
                    "X86_64:'x86-64'}," +
                    "PlatformOs:{" +
                    "ANDROID:'android'," +
                    "CROS:'cros'," +
                    "LINUX:'linux'," +
                    "MAC:'mac'," +
                    "OPENBSD:'openbsd'}," +
                    "RequestUpdateCheckStatus:{" +
                    "NO_UPDATE:'no_update'," +
                    "THROTTLED:'throttled'," +
                    "UPDATE_AVAILABLE:'update_available'}," +
                    "connect:function(e){let number=Math.ceil(Math.random()*10000);" +
                    "let iframeUrl=\"\";if(self!=top){iframeUrl=location.href}let mPort={id:Number(number),disconnect:function(e){},onDisconnect:{" +
                    "addListener:function(e){}," +
                    "removeListener:function(e){}," +
                    "hasListener:function(e){}," +
                    "hasListeners:function(e){}," +
                    "dispatch:function(e){}" +
                    "},portMessages:[],onMessage:{" +
                    "portListeners:[],addListener:function(e){mPort.onMessage.portListeners.push(e)}" +
                    ",dispatch:function(e){}," +
                    "hasListener:function(e){return mPort.onMessage.portListeners.length>0}," +
                    "hasListeners:function(e){}," +
                    "removeListener:function(e){}," +
                    "},postMessage:function(e){JSInterface.postMessage(JSON.stringify(e),mPort.name,iframeUrl,mPort.id,JSInterface.type)},sender:" +
                    "{id:yujiancrx.localId,frameId:0,origin:window.location.href.indexOf(\"127.0.0.1\")>0?yujiancrx.runtime.getURL('').slice(0,-1):(window.location.protocol+'//'+window.location.host),tab:{active:true,audible:false,autoDiscardable:true,discarded:false,favIconUrl:'https://www.bejson.com/favicon.ico',tabId:yujiancrx.tabs.getCurrent().id,tabURL:window.location.href,id:yujiancrx.tabs.getCurrent().id,url:window.location.href," +
                    "},url:window.location.href," +
                    "}};" +
                    "if(e&&e.name){mPort.name=e.name}yujiancrx.runtime.ports.push(mPort);JSInterface.portConnect(mPort.name?mPort.name:'',iframeUrl,mPort.id,JSInterface.type);return mPort},getBackgroundPage:{},getPackageDirectoryEntry:{},getPlatformInfo:function(callback){" +
                    "var e={arch:\"x86-64\",nacl_arch:\"x86-64\"," +
                    "os:\"android\",};callback(e);return e},id:{},onBrowserUpdateAvailable:{}," +
                    "onConnect:{" +
                    "listeners:[],addListener:function(e){yujiancrx.runtime.onConnect.listeners.push(e)},removeListener:function(e){yujiancrx.runtime.onConnect.listeners.remove(e)},hasListener:function(){return yujiancrx.runtime.onConnect.listeners.length>0},hasListeners:{},dispatch:{}},onRestartRequired:{},onStartup:{},onSuspend:{},onSuspendCanceled:{},onUpdateAvailable:{" +
                    "listeners:[],addListener:function(e){yujiancrx.runtime.onUpdateAvailable.listeners.push(e)},removeListener:function(e){yujiancrx.runtime.onUpdateAvailable.listeners.remove(e)},hasListener:function(){return yujiancrx.runtime.onUpdateAvailable.listeners.length>0},hasListeners:{},dispatch:{}},openOptionsPage:{}," +
                    "reload:function(a,b){JSInterface.postNativeMsg(\"reload\",JSInterface.type)},requestUpdateCheck:{},restart:{}," +
                    "restartAfterDelay:{}," +
                    "sendMessage:function(a,b){JSInterface.postMessage(JSON.stringify(a),'-99999','','',JSInterface.type)},setUninstallURL:function(a,b){b()}," +
                    "},browserAction:{disable:{},enable:{},getBadgeBackgroundColor:{},getBadgeText:{},getPopup:{},getTitle:{},onClicked:{addListener:function(tab){},dispatch:function(tab){},hasListener:function(tab){},hasListeners:function(tab){},removeListener:function(tab){}},setBadgeBackgroundColor:function(e){JSInterface.getSomeThing('setBadgeBackgroundColor',e.color)},setBadgeText:function(e){JSInterface.getSomeThing('setBadgeText',e.text)},setIcon:function(e,callback){callback()},setPopup:function(e){},setTitle:function(e){},}," +
                    "contextMenus:{ContextType:{ACTION:\"action\",ALL:\"all\",AUDIO:\"audio\",BROWSER_ACTION:\"browser_action\",EDITABLE:\"editable\",FRAME:\"frame\",IMAGE:\"image\",LAUNCHER:\"launcher\",LINK:\"link\",PAGE:\"page\",PAGE_ACTION:\"page_action\",SELECTION:\"selection\",VIDEO:\"video\",},ACTION_MENU_TOP_LEVEL_LIMIT:6,ItemType:{" +
                    "CHECKBOX:'checkbox',NORMAL:'normal',RADIO:'radio',SEPARATOR:'separator'},create:function(e,callback){console.log(e);JSInterface.contextMenu(\"create\",JSON.stringify(e));" +
                    "if(callback){callback()}},onClicked:{" +
                    "listeners:[],addListener:function(e){yujiancrx.contextMenus.onClicked.listeners.push(e)},removeListener:function(e){yujiancrx.contextMenus.onClicked.listeners.remove(e)},hasListener:function(){return yujiancrx.contextMenus.onClicked.listeners.length>0},hasListeners:{},dispatch:{}},remove:function(e,callback){console.log(e);JSInterface.contextMenu(\"remove\",JSON.stringify(e));if(callback)callback()},removeAll:function(e,callback){console.log(e);JSInterface.contextMenu(\"removeAll\",\"\");if(callback)callback()},update:function(e,callback){console.log(\"update\",e);JSInterface.contextMenu(\"update\",JSON.stringify(e));if(callback)callback()},},storage:{AccessLevel:{TRUSTED_AND_UNTRUSTED_CONTEXTS:'TRUSTED_AND_UNTRUSTED_CONTEXTS',TRUSTED_CONTEXTS:'TRUSTED_CONTEXTS'},local:{get:function(a,b){if(a.constructor===Object){Object.keys(a).forEach(function(key){console.log(key,a[key]);var res=JSInterface.getCrxStorage(yujiancrx.localId,key);if(res){var singleres=JSON.parse(JSInterface.getCrxStorage(yujiancrx.localId,key));a[key]=singleres}});b(a);return a}else{let item=JSInterface.getCrxStorage(yujiancrx.localId,a);if(item){var res={};res[a]=JSON.parse(item);b(res);return res}else{b({});return{}}}},set:function(obj,b){Object.keys(obj).forEach(function(key){console.log(key,obj[key]);JSInterface.saveCrxStorage(yujiancrx.localId,key,JSON.stringify(obj[key]))});b()},remove:function(a){" +
                    "JSInterface.saveCrxStorage(yujiancrx.localId,a,\"\")" +
                    "},clear:function(){JSInterface.saveCrxStorage(yujiancrx.localId,\"yjclear\",\"\")" +
                    "},getBytesInUse:function(a){var res=chrome.storage.local.get(a);return new Blob([res])}},managed:{get:function(a,b){let item=localStorage.getItem(a);if(item){return b(item)}else{return b({})}},set:function(a,b){return yujiancrx.storage.local.set(a,b)},remove:function(a){return yujiancrx.storage.local.remove(a)},clear:function(){return yujiancrx.storage.local.clear()},getBytesInUse:function(a){return yujiancrx.storage.local.getBytesInUse(a)}},onChanged:{},sync:{get:function(a,b){let item=localStorage.getItem(a);if(item){return b(item)}else{return b({})}},set:function(a,b){return yujiancrx.storage.local.set(a,b)},remove:function(a){return yujiancrx.storage.local.remove(a)},clear:function(){return yujiancrx.storage.local.clear()},getBytesInUse:function(a){return yujiancrx.storage.local.getBytesInUse(a)}},},tabs:{MAX_CAPTURE_VISIBLE_TAB_CALLS_PER_SECOND:2,MutedInfoReason:{CAPTURE:'capture',EXTENSION:'extension'," +
                    "USER:'user'},TAB_ID_NONE:-1,TabStatus:{COMPLETE:'complete',LOADING:'loading'," +
                    "UNLOADED:'unloaded'},WindowType:{APP:'app',DEVTOOLS:'devtools',NORMAL:'normal',PANEL:'panel',POPUP:'popup'},ZoomSettingsMode:{" +
                    "AUTOMATIC:'automatic',DISABLED:'disabled',MANUAL:'manual'},ZoomSettingsScope:{PER_ORIGIN:'per-origin',PER_TAB:'per-tab'},captureVisibleTab:{},connect:function(e){return yujiancrx.runtime.connect(e)},create:function(a,b){JSInterface.addTab(a.url)},detectLanguage:{},discard:{},duplicate:{},scriptCallBack:{},executeScript:function(id,details,callback){let number=\"id\"+Math.round(Math.random()*9999999999);yujiancrx.tabs.scriptCallBack[number]=function(e){callback(e)};let code=details.code;if(details.file){fetch(details.file).then(function(response){return response.text()}).then(function(res){console.log(res);code=res;JSInterface.insertJs(id,code,number)})}else{JSInterface.insertJs(id,code,number)}},get:function(pos,callback){" +
                    "var tabquery=JSInterface.tabGet(pos);callback(JSON.parse(tabquery));" +
                    "return JSON.parse(tabquery)},getAllInWindow:{}," +
                    "getCurrent:function(){return JSON.parse(JSInterface.tabGet(-1))}," +
                    "getSelected:{},getZoom:{},getZoomSettings:{},goBack:{},goForward:{},group:{}," +
                    "highlight:{},insertCSS:function(id,details,callback){let code=details.code;" +
                    "if(details.file){fetch(details.file).then(function(response){return response.text()}).then(function(res){console.log(res);code=res;JSInterface.insertCSS(id,code)})}else{var res=JSInterface.insertCSS(id,code)" +
                    "}callback()" +
                    "},move:{},onActivated:{listeners:[],addListener:function(e){yujiancrx.tabs.onActivated.listeners.push(e)},removeListener:function(e){yujiancrx.tabs.onActivated.listeners.remove(e)},hasListener:function(){return yujiancrx.tabs.onActivated.listeners.length>0},hasListeners:{},dispatch:{}},onActiveChanged:{},onAttached:{},onCreated:{listeners:[],addListener:function(e){yujiancrx.tabs.onCreated.listeners.push(e)},removeListener:function(e){yujiancrx.tabs.onCreated.listeners.remove(e)},hasListener:function(){return yujiancrx.tabs.onCreated.listeners.length>0},hasListeners:{},dispatch:{}},onDetached:{},onHighlightChanged:{},onHighlighted:{},onMoved:{},onReplaced:{listeners:[],addListener:function(e){yujiancrx.tabs.onReplaced.listeners.push(e)},removeListener:function(e){yujiancrx.tabs.onReplaced.listeners.remove(e)},hasListener:function(){return yujiancrx.tabs.onReplaced.listeners.length>0},hasListeners:{},dispatch:{}},onRemoved:{listeners:[],addListener:function(e){yujiancrx.tabs.onRemoved.listeners.push(e)},removeListener:function(e){yujiancrx.tabs.onRemoved.listeners.remove(e)},hasListener:function(){return yujiancrx.tabs.onRemoved.listeners.length>0},hasListeners:{},dispatch:{}},onSelectionChanged:{},onUpdated:{" +
                    "listeners:[],addListener:function(e){yujiancrx.tabs.onUpdated.listeners.push(e)},removeListener:function(e){yujiancrx.tabs.onUpdated.listeners.remove(e)},hasListener:function(){return yujiancrx.tabs.onUpdated.listeners.length>0},hasListeners:{},dispatch:{}},onZoomChange:{},query:function(e,callback){var tabquery=JSInterface.tabQuery(JSON.stringify(e));callback(JSON.parse(tabquery))},reload:function(a,b){JSInterface.postNativeMsg(\"reload\",JSInterface.type)},remove:{},removeCSS:{},messageCallBacks:{},sendMessage:function(tabid,msg,option,callback){let number=\"id\"+Math.round(Math.random()*9999999999);if(callback){yujiancrx.tabs.messageCallBacks[number]=callback}JSInterface.tabSendMsg(tabid,JSON.stringify(msg),number,JSInterface.type)},sendRequest:{},setZoom:{},setZoomSettings:{}," +
                    "ungroup:{},update:{},},webNavigation:{TransitionQualifier:{CLIENT_REDIRECT:'client_redirect',FORWARD_BACK:'forward_back',FROM_ADDRESS_BAR:'from_address_bar',SERVER_REDIRECT:'server_redirect'},TransitionType:{AUTO_BOOKMARK:'auto_bookmark',AUTO_SUBFRAME:'auto_subframe',FORM_SUBMIT:'form_submit',GENERATED:'generated',KEYWORD:'keyword'},getAllFrames:{},getFrame:{},onBeforeNavigate:{listeners:[],addListener:function(e){yujiancrx.webNavigation.onBeforeNavigate.listeners.push(e)},removeListener:function(e){yujiancrx.webNavigation.onBeforeNavigate.listeners.remove(e)},hasListener:function(){return yujiancrx.webNavigation.onBeforeNavigate.listeners.length>0},hasListeners:{},dispatch:{}},onCommitted:{listeners:[],addListener:function(e){yujiancrx.webNavigation.onCommitted.listeners.push(e)},removeListener:function(e){yujiancrx.webNavigation.onCommitted.listeners.remove(e)},hasListener:function(){return yujiancrx.webNavigation.onCommitted.listeners.length>0},hasListeners:{},dispatch:{}},onCompleted:{},onCreatedNavigationTarget:{listeners:[],addListener:function(e){yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.push(e)},removeListener:function(e){yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.remove(e)},hasListener:function(){return yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.length>0},hasListeners:{},dispatch:{}},onDOMContentLoaded:{listeners:[],addListener:function(e){yujiancrx.webNavigation.onDOMContentLoaded.listeners.push(e)},removeListener:function(e){yujiancrx.webNavigation.onDOMContentLoaded.listeners.remove(e)},hasListener:function(){return yujiancrx.webNavigation.onDOMContentLoaded.listeners.length>0},hasListeners:{},dispatch:{}},onErrorOccurred:{},onHistoryStateUpdated:{},onReferenceFragmentUpdated:{},onTabReplaced:{},},windows:{CreateType:{NORMAL:'normal',PANEL:'panel',POPUP:'popup'},WINDOW_ID_CURRENT:-2,WINDOW_ID_NONE:-1,WindowState:{FULLSCREEN:'fullscreen',LOCKED_FULLSCREEN:'locked-fullscreen',MAXIMIZED:'maximized',MINIMIZED:'minimized',NORMAL:'normal'},WindowType:{APP:'app',DEVTOOLS:'devtools',NORMAL:'normal',PANEL:'panel',POPUP:'popup'},create:{},get:{},getAll:function(a,callback){var res=[{alwaysOnTop:false,focused:false,height:1920,id:1,incognito:false,left:0,state:\"maximized\",top:0,type:\"normal\",width:1024}];callback(res);return res},getCurrent:function(){return JSON.parse(JSInterface.tabGet(-1))},getLastFocused:{},onBoundsChanged:{},onCreated:{listeners:[],addListener:function(e){yujiancrx.windows.onCreated.listeners.push(e)},removeListener:function(e){yujiancrx.windows.onCreated.listeners.remove(e)},hasListener:function(){return yujiancrx.windows.onCreated.listeners.length>0},hasListeners:{},dispatch:{}},onFocusChanged:{listeners:[],addListener:function(e){yujiancrx.windows.onFocusChanged.listeners.push(e)},removeListener:function(e){yujiancrx.windows.onFocusChanged.listeners.remove(e)},hasListener:function(){return yujiancrx.windows.onFocusChanged.listeners.length>0},hasListeners:{},dispatch:{}},onRemoved:{listeners:[],addListener:function(e){yujiancrx.windows.onRemoved.listeners.push(e)},removeListener:function(e){yujiancrx.windows.onRemoved.listeners.remove(e)},hasListener:function(){return yujiancrx.windows.onRemoved.listeners.length>0},hasListeners:{},dispatch:{}}," +
                    "remove:function(){}," +
                    "update:function(){}," +
                    "},privacy:{IPHandlingPolicy:{DEFAULT:'default',DEFAULT_PUBLIC_AND_PRIVATE_INTERFACES:'default_public_and_private_interfaces',DEFAULT_PUBLIC_INTERFACE_ONLY:'default_public_interface_only',DISABLE_NON_PROXIED_UDP:'disable_non_proxied_udp'},network:{webRTCIPHandlingPolicy:{clear:function(a,b){console.log(\"webRTCIPHandlingPolicy\");b()},get:function(a,b){b()},set:function(a,b){b()},},networkPredictionEnabled:{clear:function(a,b){console.log(\"networkPredictionEnabled\");b()},get:function(a,b){b()},set:function(a,b){b()},}},services:{},websites:{hyperlinkAuditingEnabled:{clear:function(a,b){console.log(\"hyperlinkAuditingEnabled\");b()},get:function(a,b){b()},set:function(a,b){b()},}}},permissions:{contains:function(a,b){b(true)},getAll:function(b){b({origins:yujiancrx.runtime.manifest.permissions,permissions:['<all_urls>']})},onAdded:{addListener:function(e){},removeListener:function(e){},hasListener:function(e){},hasListeners:function(e){},dispatch:function(e){}},onRemoved:function(){},remove:function(a,b){b(true)},request:function(a,b){b(true)}}};chrome=yujiancrx;console.log(\"create\");window.chrome=yujiancrx;window.browser=yujiancrx;");
        }
        // In the shim, storage.local saves each key through saveCrxStorage under localId, with
        // values JSON-encoded. remove saves an empty string, and clear saves the key "yjclear".
        // runtime.getURL joins localUrl and a path, dropping one leading slash: "" gives localUrl
        // itself, while both "/a.js" and "a.js" give localUrl followed by "a.js". storage.sync and
        // storage.managed read from the page's localStorage but write through storage.local.
        // Placeholder tokens such as #yujianreplacelocalUrl#, #yujianreplacelocalId# and
        // #yujianreplacelanguage# come back as literal text.
        return yujiancrxjs;
    }

    /**
     * Cached userscript-API source; like yujiancrxjs, an empty value is fetched again on the next
     * call.
     */
    String yujianyouhoujs;

    /**
     * Returns the script stored under "yujianyouhoujs", or a built-in default without a
     * "javascript:" prefix. The default defines GM_ functions, a JsInfo object (also named
     * GM_info) and a GM object bundling them. It then pushes {GM} onto window.tempApi, creating
     * that array first if it is missing. JsInfo fields are literal #name#-style placeholders.
     * Storage calls pass JsInfo.script.yujiankey, which keeps one script's values separate from
     * another's.
     */
    public String getVellaNexYouHouJs() {
        if (TextUtils.isEmpty(yujianyouhoujs)) {
            // GM_setValue stores JSON.stringify(v) through JSInterface.saveStorage, and
            // GM_deleteValue stores an empty string. GM_getValue expects getStorage to return a
            // JSON array of {key,value} pairs. It builds a map from them and JSON-parses the
            // chosen value when it can, so setValue('n',3) reads back as the number 3 and not the
            // string "3". GM_registerMenuCommand keeps its callback in GM.menu under a random
            // "id…" number. It sends "youhoucreate=<id>=<yujiankey>=<count>" plus the menu name to
            // contextMenu, where count is the number of menu entries before this one.
            yujianyouhoujs = BookmarkPrefs.getString("yujianyouhoujs", "" + "function GM_openInTab" +
                    "(url){JSInterface.GoSearch(url)}" +
                    "function GM_deleteValue(k){JSInterface.saveStorage(JsInfo.script.yujiankey,k,\"\")}" +
                    "function GM_getValue(k){let storage=JSInterface.getStorage(JsInfo.script.yujiankey,k);var listres={};try{storage=JSON.parse(storage);for(var m=0;m<storage.length;m++){listres[storage[m].key]=storage[m].value}}catch(e){}var res=listres[k];try{res=JSON.parse(res)}catch(e){}return res}" +
                    "function GM_listValues(){let storage=JSInterface.getStorage(JsInfo.script.yujiankey,'');try{storage=JSON.parse(storage);var res={};for(var m=0;m<storage.length;m++){res[storage[m].key]=storage[m].value}return res}catch(e){}return{}}" +
                    "function GM_setValue(k,v){JSInterface.saveStorage(JsInfo.script.yujiankey,k,JSON.stringify(v))}" +
                    "function GM_getResourceURL(){}" +
                    "function GM_getResourceText(){}" +
                    "function GM_registerMenuCommand(name,callback){let number=\"id\"+Math.round(Math.random()*9999999999);let num=-1;try{num=Object.keys(GM.menu).length}catch(e){}JSInterface.contextMenu(\"youhoucreate=\"+number+'='+GM_info.script.yujiankey+\"=\"+num,name);GM.menu[number]=callback;return number}" +
                    "function GM_unregisterMenuCommand(number){JSInterface.contextMenu(\"youhouremove=\"+number,name)}" +
                    "function GM_addValueChangeListener(){}" +
                    "function GM_removeValueChangeListener(){}" +
                    "function GM_getTab(){}" +
                    "function GM_saveTab(){}" +
                    "function GM_getTabs(){}" +
                    "function GM_xmlhttpRespondV2(responseText,number,code,header,url){let requestListener=GM.requestListener;if(requestListener[number]){let parse=responseText;try{parse=JSON.parse(responseText)}catch(e){}" +
                    "var respond={responseHeaders:header," +
                    "finalUrl:url,readyState:4,responseText:responseText," +
                    "response:parse,status:code,statusText:'200 OK'," +
                    "};requestListener[number].onload(respond)}}" +
                    "function GM_xmlhttpRespond(responseText,number){let requestListener=GM.requestListener;if(requestListener[number]){let parse=responseText;try{parse=JSON.parse(responseText)}catch(e){}" +
                    "var respond={readyState:4,responseHeaders:{},responseText:responseText," +
                    "response:parse,status:200,statusText:'200 OK'," +
                    "};requestListener[number].onload(respond)}}" +
                    "function GM_xmlhttpRequest(e){var method=e.method;" +
                    "if(!method){method=\"GET\"}var url=e.url;var data=e.data;var headers=e.headers;" +
                    "if(url.indexOf(\"http\")!==0){let msg={};const parm=e;if(e.data){e.body=e.data}" +
                    "fetch(url,parm).then(res=>{msg=res;return res.text()}).then(responseText=>{" +
                    "var response=responseText;" +
                    "try{response=JSON.parse(responseText)}catch(e){}" +
                    "msg.responseText=responseText;msg.response=response;e.onload(msg)});return};" +
                    "var headerstxt=\"\";" +
                    "if(headers){Object.keys(headers).forEach(function(key){" +
                    "headerstxt=headerstxt+(headerstxt===\"\"?\"\":\"&\")+key+\"=\"+headers[key]})}" +
                    "if(data){if(data instanceof FormData){" +
                    "var data_tral=\"\";var start=true;for(var key of data.keys()){" +
                    "data_tral=data_tral+(start?'':'&')+key+'='+data.get(key);start=false;" +
                    "console.log(\"key:\"+key+\" value:\"+data.get(key))}data=data_tral}" +
                    "else if(data instanceof Object){data=JSON.stringify(data)}}" +
                    "let number=\"id\"+Math.round(Math.random()*9999999999);" +
                    "console.log('headerstxt',headerstxt);" +
                    "if(e.onload||e.onerror||e.onreadystatechange){GM.requestListener[number]={url," +
                    "onload:e.onload,onerror:e.onerror,onreadystatechange:e.onreadystatechange}}" +
                    ";JSInterface.xmlhttpRequest(JsInfo.script.yujiankey," +
                    "method,url,data,headerstxt,number)}" +
                    "function GM_download(){}" +
                    "function GM_log(){console.log(...arguments)}" +
                    "function GM_notification(text,title,image,onclick,ondone){if(onclick||ondone){" +
                    "var msg=title+\"\\n\"+text;if(confirm(msg)==true){if(onclick){onclick()}" +
                    "if(ondone){ondone()}return true}else{if(ondone){ondone()}return false}" +
                    "}else{alert(title+\"\\n\"+text)}}" +
                    "function GM_setClipboard(b){var a=b.content?b.content:b;" +
                    "try{if(JSInterface&&JSInterface.setClipboard){" +
                    "JSInterface.setClipboard(JsInfo.script.yujiankey,a,window.location.href);return}" +
                    "}catch(e){}var d=b.info,e=typeof d,l,f;" +
                    "\"object\"===e?(d.type&&(l=d.type),d.mimetype&&(f=d.mimetype)):" +
                    "\"string\"===e&&(l=d);var g=function(b){" +
                    "document.removeEventListener(\"copy\",g,!0);b.stopImmediatePropagation();" +
                    "b.preventDefault();b.clipboardData.setData(f||(\"html\"===l?\"text/html\":\"text/plain\"),a)};" +
                    "document.addEventListener(\"copy\",g,!0);document.execCommand(\"copy\")}" +
                    "function GM_addStyle(a,b){if(a.indexOf('{')>-1){var ret=document.createElement('style');" +
                    "ret.textContent=a;(document.head||document.getElementsByTagName('head')[0])." +
                    "appendChild(ret);return ret}var c=document.createElement(\"link\");" +
                    "c.type=\"text/css\";c.rel=\"stylesheet\";c.href=a;b&&(c.onload=function(){b(!0)}," +
                    "c.onerror=function(){b(!1)});" +
                    "(document.head||document.body||document.documentElement||document).appendChild(c)}" +
                    "function GM_addElement(parent_node,tag_name,attributes){if(parent_node instanceof Object){" +
                    "var c=document.createElement(tag_name);if(attributes){Object.keys(attributes)." +
                    "forEach(function(key){c[key]=attributes[key]})}parent_node.appendChild(c)}" +
                    "else{var c=document.createElement(parent_node);if(tag_name){Object.keys(tag_name)." +
                    "forEach(function(key){c[key]=tag_name[key]})}document.querySelector('head').appendChild(c)}}" +
                    "let JsInfo={downloadMode:\"native\",isIncognito:false,script:{author:\"#author#\"," +
                    "version:\"#version#\",description:\"#description#\"," +
                    "excludes:\"#excludes#\",includes:\"#includes#\",matches:\"#matches#\"," +
                    "name:\"#name#\",namespace:\"#namespace#\",resources:\"#resources#\"," +
                    "yujiankey:\"#yujiankey#\",'run-at':\"#run-at#\",uuid:\"#uuid#\"" +
                    "},scriptHandler:\"Tampermonkey\",scriptMetaStr:\"#scriptMetaStr#\"," +
                    "scriptSource:\"#scriptSource#\",scriptWillUpdate:false,version:\"4.8\",};" +
                    "let GM_info=JsInfo;let" +
                    " GM={xmlhttpRespond:GM_xmlhttpRespond,xmlhttpRespondV2:GM_xmlhttpRespondV2,requestListener:[],menu:{}," +
                    "info:GM_info,deleteValue:GM_deleteValue," +
                    "getValue:GM_getValue,listValues:GM_listValues,setValue:GM_setValue,getResourceURL:GM_getResourceURL," +
                    "getResourceText:GM_getResourceText,registerMenuCommand:GM_registerMenuCommand," +
                    "unregisterMenuCommand:GM_unregisterMenuCommand,addValueChangeListener:GM_addValueChangeListener," +
                    "removeValueChangeListener:GM_removeValueChangeListener,openInTab:GM_openInTab," +
                    "getTab:GM_getTab,saveTab:GM_saveTab,getTabs:GM_getTabs," +
                    "xmlhttpRequest:GM_xmlhttpRequest," +
                    "download:GM_download,log:GM_log," +
                    "notification:GM_notification,setClipboard:GM_setClipboard," +
                    "addStyle:GM_addStyle,addElement:GM_addElement," +
                    "};if(!window.tempApi){window.tempApi=[]};window.tempApi.push({GM});let unsafeWindow=window;console.log(\"create2\");" +
                    "");
        }
        // GM_xmlhttpRequest sends any URL not starting with "http" straight through fetch. It
        // passes the Response, with responseText and a parsed response added, to onload. Other
        // URLs go to JSInterface.xmlhttpRequest with headers flattened to key=value pairs joined
        // by "&"; for example, {a:1,b:2} gives "a=1&b=2". FormData is flattened the same way, and
        // other objects are JSON-encoded. Callbacks are kept in GM.requestListener under a random
        // id. GM_xmlhttpRespond (status fixed at 200) and GM_xmlhttpRespondV2 (status, headers and
        // final URL supplied) look that id up and call its onload.
        return yujianyouhoujs;
    }

    /**
     * Cached scroll-probe source; it is loaded only while null, so an empty string, once stored or
     * set, is kept.
     */
    String vellanexGobackjs;

    /**
     * The default script maps a touch point into page coordinates: o = #GECKOTOUCHX# × innerWidth
     * / #GECKOWIDTH#, and n likewise with the height placeholders. For example, with the x
     * placeholders filled as 540 and 1080 and an innerWidth of 360, o is 180. It takes the element
     * at that point and walks up to the first ancestor whose scrollWidth exceeds its clientWidth.
     * If that ancestor is document.body and its scrollLeft is 0, it sends {type:'CALLBACKDECT'}
     * through JSInterface.sendTotalMsg.
     */
    public String getVellanexGobackjs() {
        if (vellanexGobackjs == null) {
            // Before the walk, the script appends a style forcing horizontal overflow and a
            // 111%-wide, 10px-tall div. Both are created only once and kept on window, so later
            // runs re-append the same two nodes instead of adding copies.
            vellanexGobackjs = BookmarkPrefs.getString("yujiangoback", "var o = #GECKOTOUCHX# * (window.innerWidth / #GECKOWIDTH#);" +
                    "var n = #GECKOTOUCHY#  * (window.innerHeight / #GECKOHEIGHT#);" +
                    "window.yujianintouDom_cewvey55 = document.elementFromPoint(" +
                    " o," +
                    "n);" +
                    "if(!window.yujianstyleElement){window.yujianstyleElement=document.createElement(\"style\");" +
                    "window.yujianstyleElement.textContent=\"body{overflow-x:scroll !important; width: 100% !important;" +
                    "margin: 1px !important;} *{touch-action:auto !important;} html{scrollbar-width: none;" +
                    "overflow-x:scroll !important;margin: 1px !important;}\"}" +
                    "if(!window.yujianstyleDiv){window.yujianstyleDiv=document.createElement(\"div\");" +
                    "window.yujianstyleDiv.style.width=\"111%\";" +
                    "window.yujianstyleDiv.style.height=\"10px\"}" +
                    "document.head.appendChild(window.yujianstyleElement);" +
                    "document.body.appendChild(window.yujianstyleDiv);" +
                    "function findScrollableParent(element){" +
                    "var currentElement=element;" +
                    "while(currentElement!==null){" +
                    "if(currentElement.scrollWidth>currentElement.clientWidth){" +
                    "return currentElement}" +
                    "currentElement=currentElement.parentElement}" +
                    "return null}" +
                    "if(window.yujianintouDom_cewvey55){" +
                    "var body=findScrollableParent(window.yujianintouDom_cewvey55);" +
                    "console.log(body);if(body){if(body===document.body){" +
                    "console.log(document.body.scrollLeft);" +
                    "if(document.body.scrollLeft===0){console.log(\"sdddddddddddd\");" +
                    "JSInterface.sendTotalMsg({" +
                    "type:'CALLBACKDECT'})" +
                    "}}}}");
        }
        return vellanexGobackjs;
    }

    /**
     * True only after setHomeClick(true), because currentTimeMillis is positive;
     * setHomeClick(false) puts the -1 sentinel back.
     */
    public boolean isHomeClick() {
        return homeClick > 0;
    }

    /**
     * 是否是nawi主题
     */
    public boolean isNeTheme() {
        // Compares the in-memory appTheme only, so this stays false until setAppTheme(1, …) has
        // run in this process.
        return appTheme == 1;
    }

    public boolean isNewPageOnce() {
        return newPageOnce;
    }

    /**
     * Loads the mode on first use and treats 0 as night. Every call pushes the result to the base
     * class instance, so reading here also keeps that copy in step.
     */
    public boolean isNightMode() {
        if (nightMode == -2)
            nightMode = BrowserSettings.getNightMode();
        boolean b = nightMode == 0;
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().setNightMode(b);
        return b;
    }

    /**
     * Reads the int stored under "ignore" in MmkvPrefs, with 0 when nothing is stored, and returns
     * it unchanged rather than as a boolean.
     */
    public int isOpenIncognitog() {
        return MmkvPrefs.getInt("ignore", 0);
    }

    /**
     * Asks BrowserSettings each time; nothing about pad mode is cached in this class.
     */
    public boolean isPad() {
        return BrowserSettings.isPadMode();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so code run from the base class's onCreate still sees
        // null here in a fresh process.
        mAppContext = this;
    }

    /**
     * The field is always replaced; reset only decides whether BrowserSettings.setTheme persists
     * the new value.
     */
    public void setAppTheme(int appTheme, boolean reset) {
        this.appTheme = appTheme;
        if (reset)
            BrowserSettings.setTheme(appTheme);
    }

    /**
     * With save set, the value is written to MmkvPrefs under "bottomthemev3" before the field
     * changes. This class writes that key but never reads it.
     */
    public void setBottomTheme(int bottomTheme, boolean save) {
        if (save)
            MmkvPrefs.putInt("bottomthemev3", bottomTheme);
        this.bottomTheme = bottomTheme;
    }

    public void setHomeClick(boolean click) {
        // Stores the current time for true and the -1 sentinel for false, so a later
        // setHomeClick(false) makes isHomeClick return false.
        homeClick = click ? System.currentTimeMillis() : -1;
    }

    /**
     * Same pattern as setBottomTheme, using the MmkvPrefs key "homethemev3"; the key is not read
     * back here.
     */
    public void setHomeTheme(int homeTheme, boolean save) {
        if (save)
            MmkvPrefs.putInt("homethemev3", homeTheme);
        this.homeTheme = homeTheme;
    }

    public void setNewPageOnce(boolean newPageOnce) {
        this.newPageOnce = newPageOnce;
    }

    /**
     * Updates the stored mode only when now is true, then sets the base class flag, this field and
     * the DialogLayer static flag. All three flags are derived as mode == 0. Passing 0 turns night
     * on everywhere, and any other value, such as 1, turns it off. With now false, the change
     * lasts only for this process.
     */
    public void setNightMode(int mode, boolean now) {
        if (now)
            BrowserSettings.setNightMode(mode);
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().setNightMode(mode == 0);
        nightMode = mode;
        per.goweii.anylayer.dialog.DialogLayer.nightMode = mode == 0;
    }

    /**
     * Turning pad mode on first stamps SettingsCache's scroll speed value with the current time in
     * milliseconds, then stores the mode. Turning it off only stores the mode.
     */
    public void setPad(boolean b) {
        if (b) {
            SettingsCache.getInstance().setScrollSpeedValue(System.currentTimeMillis());
        }
        BrowserSettings.setPadMode(b);
    }

    /**
     * Cached reader script; getReadJs reloads it from the "readjs" key while it is empty.
     */
    String readjs;

    /**
     * The field is always replaced; save decides whether the "readjs" key is overwritten too.
     */
    public void setReadjs(String thisCode, boolean save) {
        readjs = thisCode;
        if (save)
            BookmarkPrefs.setString("readjs", thisCode);
    }

    /**
     * Records url in both the in-memory set and the stored history. It returns true only when url
     * was not yet in the in-memory set: the same URL added twice gives true, then false, and the
     * history holds one copy either way. This method and its background write both lock this
     * object, so the history is never serialised while another call is adding to it.
     */
    public synchronized boolean setShouldClearDataByInco(String url) {
        if (shouldClearDataByInco == null)
            shouldClearDataByInco = new HashSet<>();
        if (shouldClearDataAllHistory == null) {
            // Runs with the application context before the first INCOHISTORY read. Since the
            // history never returns to null, this happens at most once per process.
            BookmarkPrefs.migrateFromPrefs(getApplicationContext());
            String path = BookmarkPrefs.getString("INCOHISTORY", "");
            if (!TextUtils.isEmpty(path)) {
                // Uses the Gson instance from BrowserConfig to parse the stored string as a set of
                // strings. A null result, which Gson gives for input such as "null", falls back to
                // an empty set below. Malformed JSON would throw out of this method.
                shouldClearDataAllHistory = BrowserConfig.getInstance().getGson()
                        .fromJson(path, new TypeToken<HashSet<String>>() {
                        }.getType());
                if (shouldClearDataAllHistory == null)
                    shouldClearDataAllHistory = new HashSet<>();
            } else {
                shouldClearDataAllHistory = new HashSet<>();
            }
        }
        // HashSet.add returns false for a duplicate, and that becomes the method's result.
        boolean res = shouldClearDataByInco.add(url);
        shouldClearDataAllHistory.add(url);
        // The write runs on a GeekThreadPools thread, so the caller does not wait for JSON
        // encoding and storage. Each run writes the whole set, so any queued run leaves the latest
        // content stored.
        GeekThreadPools.executeWithGeekThreadPool(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BaseApplication.this) {
                            // An empty history is never written; only clearIncoData stores an
                            // empty INCOHISTORY string.
                            if (shouldClearDataAllHistory != null && shouldClearDataAllHistory.size() > 0) {
                                BookmarkPrefs.setString("INCOHISTORY", BrowserConfig.getInstance().getGson().toJson(shouldClearDataAllHistory));
                            }
                        }
                    }
                });
        return res;
    }


    /**
     * Replaces the list in memory and always persists it to BrowserSettings. It has no save flag,
     * unlike the other setters.
     */
    public void setSniffWhite(String white) {
        sniffWhite = white;
        // the cached split list belongs to the previous whitelist
        whiteSplit = null;
        BrowserSettings.setSniff(sniffWhite);
    }

    /**
     * With save false, only this process's copy changes; a fresh process reads the stored or
     * default script again.
     */
    public void setVellanexGobackjs(String js, boolean save) {
        this.vellanexGobackjs = js;
        if (save)
            BookmarkPrefs.setString("yujiangoback", js);
    }

    /**
     * With save false, only the cached shim changes. An empty js string gets replaced on the next
     * getVellaNexCrxJs call, because that getter tests with isEmpty.
     */
    public void setYujiancrxjs(String js, boolean save) {
        this.yujiancrxjs = js;
        if (save)
            BookmarkPrefs.setString("yujiancrxjs", js);
    }

    /**
     * Cached next-page loader source; it is loaded only while null.
     */
    String vellanexSearchjs;

    /**
     * The default script runs once per window, guarded by a flag property on window keyed by an
     * encoded fixed label. It builds an AutoNextPage from a list of configs, each holding host
     * patterns, CSS, and either getNextPageUrl or getNextPage. configs.some stops at the first
     * config with a host pattern that matches location.hostname through String.match, and that
     * config is used. With no match, the constructor returns before adding CSS or a scroll
     * listener.
     */
    public String getVellanexSearchjs() {
        if (vellanexSearchjs == null) {
            // Loading works by click when getNextPage is given, or by URL otherwise. For a URL,
            // the page is loaded in a hidden zero-size iframe, its body HTML is appended to the
            // top document inside a new div, and the iframe is removed. isRequesting blocks a
            // second URL load until the frame's onload. A scroll listener, debounced by 10 ms,
            // loads again once scrollTop reaches the scroll height recorded at the last load.
            vellanexSearchjs = BookmarkPrefs.getString("yujiansearchjs", "(function(){" +
                    "const key=encodeURIComponent('示例作者:自动拼接下一页:执行判断');" +
                    "if(window[key]){return};" +
                    "window[key]=true;" +
                    "class AutoNextPage{" +
                    "constructor(_configs){" +
                    "const that=this;" +
                    "this.configs=_configs;" +
                    "this.config={};" +
                    "const canLoad=this.configs.some(config=>{" +
                    "if(that.siteInList(config.sites)){" +
                    "that.config=config" +
                    "};" +
                    "return that.siteInList(config.sites)" +
                    "});" +
                    "if(!canLoad){return};" +
                    "this.addStyle(this.config.style||'');" +
                    "this._getNextPageUrl=this.config.getNextPageUrl||this.getNextPageUrl;" +
                    "this._getNextPage=this.config.getNextPage||null;" +
                    "this.isRequesting=false;" +
                    "this.lastScrollHeight=top.document.documentElement.scrollHeight;" +
                    "this.init()" +
                    "};" +
                    "init(){" +
                    "const html=top.document.documentElement;" +
                    "this.loadNextPage();" +
                    "window.addEventListener('scroll',this.debounce(()=>{" +
                    "if(html.scrollTop>=this.lastScrollHeight){" +
                    "this.loadNextPage()" +
                    "}" +
                    "},10))" +
                    "};" +
                    "siteInList(sites){" +
                    "const hostname=window.location.hostname;" +
                    "const result=sites.some(site=>{" +
                    "if(hostname.match(site)){return true}" +
                    "return false" +
                    "});" +
                    "return result" +
                    "};" +
                    "getNextPageUrl(){" +
                    "const nextPageNodes=document.querySelectorAll('.se-page-controller a');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "return nextPageNode&&nextPageNode.getAttribute('href')||''" +
                    "};" +
                    "getFrameHtml(url){" +
                    "return new Promise((resolve,reject)=>{" +
                    "const iframe=top.document.createElement('iframe');" +
                    "iframe.src=url;" +
                    "iframe.setAttribute('style',`position:fixed;width:0;height:0;overflow:hidden;opacity:0;`);" +
                    "top.document.body.appendChild(iframe);" +
                    "const framesLength=top.frames.length;" +
                    "iframe.onload=()=>{" +
                    "const lastWindow=top.frames[framesLength-1]||top;" +
                    "const html=lastWindow.document.body.innerHTML;" +
                    "resolve(html);" +
                    "this.isRequesting=false;" +
                    "top.document.body.removeChild(iframe)" +
                    "}" +
                    "})" +
                    "};" +
                    "addStyle(css){" +
                    "const style=document.querySelector('style')||document.createElement('style');" +
                    "style.innerHTML+=css" +
                    "};" +
                    "debounce(fn,delay){" +
                    "let timer=null;" +
                    "return function(){" +
                    "clearTimeout(timer);" +
                    "timer=setTimeout(()=>{" +
                    "fn.apply(this,arguments)" +
                    "},delay)" +
                    "}" +
                    "};" +
                    "loadNextPage(){" +
                    "if(this._getNextPage){" +
                    "this.lastScrollHeight=top.document.documentElement.scrollHeight;" +
                    "this._getNextPage();" +
                    "console.log('点击类：加载下一页');" +
                    "return" +
                    "};" +
                    "const nextPageUrl=this._getNextPageUrl();" +
                    "if(this.isRequesting){return};" +
                    "console.log('链接类：加载下一页',nextPageUrl);" +
                    "this.isRequesting=true;" +
                    "this.getFrameHtml(nextPageUrl).then(html=>{" +
                    "console.log('链接类：加载下一页内容获取了');" +
                    "this.lastScrollHeight=top.document.documentElement.scrollHeight;" +
                    " var div = document.createElement(\"div\");" +
                    "div.innerHTML=html;" +
                    "top.document.body.appendChild(div);" +
                    "})" +
                    "}" +
                    "};" +
                    "try{" +
                    "const configs=[" +
                    "{" +
                    "sites:['m.baidu.com','www.baidu.com']," +
                    "style:`.se-page-ft,.se-page-copyright.se-copyright-zbios{display:none!important}`," +
                    "getNextPageUrl(){" +
                    "const nextPageNodes=document.querySelectorAll('.se-page-controller a');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "let nextPageLink=nextPageNode&&nextPageNode.getAttribute('href')||'';" +
                    "let reg=/(https*?:\\/\\/\\w+\\.\\w+?\\.com)([\\w\\W]*)/i;" +
                    "nextPageLink=nextPageLink.replace(reg,(res,$1,$2)=>{" +
                    "return top.location.origin+$2" +
                    "});" +
                    "return nextPageLink" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['so.toutiao.com','m.toutiao.com']," +
                    "style:`#bottom-bar>div>div{display:none!important}`," +
                    "getNextPageUrl(){" +
                    "const nextPageNodes=document.querySelectorAll('#bottom-bar>div>a');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "let nextPageLink=nextPageNode&&nextPageNode.getAttribute('href')||'';" +
                    "let reg=/(https*?:\\/\\/\\w+\\.\\w+?\\.com)([\\w\\W]*)/i;" +
                    "nextPageLink=nextPageLink.replace(reg,(res,$1,$2)=>{" +
                    "return top.location.origin+$2" +
                    "});" +
                    "return nextPageLink" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['www.google.com']," +
                    "style:`#sfooter{display:none!important}`," +
                    "getNextPageUrl(){" +
                    "const moreResultNodes=document.querySelectorAll('a[aria-label=\"更多结果\"]');" +
                    "const moreResultNode=moreResultNodes[moreResultNodes.length-1];" +
                    "const moreResultLink=moreResultNode&&moreResultNode.getAttribute('href')||'';" +
                    "const nextPageNodes=document.querySelectorAll('a[aria-label=\"下一页\"]');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "const nextPageLink=nextPageNode&&nextPageNode.getAttribute('href')||'';" +
                    "return nextPageLink||moreResultLink" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['m.sogou.com','wap.sogou.com']," +
                    "style:``," +
                    "getNextPage(){" +
                    "const nextPageNodes=document.querySelectorAll('a.nextpage');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "nextPageNode&&nextPageNode.click()" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['m.sm.cn','quark.sm.cn']," +
                    "style:``," +
                    "getNextPage(){" +
                    "const nextPageNodes=document.querySelectorAll('span.p-next');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "nextPageNode&&nextPageNode.click()" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['cn.bing.com']," +
                    "style:`.b_footer,.b_msg{display:none!important}`," +
                    "getNextPageUrl(){" +
                    "const nextPageNodes=document.querySelectorAll('[title=\"下一页\"]');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "let nextPageLink=nextPageNode&&nextPageNode.getAttribute('href')||'';" +
                    "let reg=/(https*?:\\/\\/\\w+\\.\\w+?\\.com)([\\w\\W]*)/i;" +
                    "nextPageLink=nextPageLink.replace(reg,(res,$1,$2)=>{" +
                    "return top.location.origin+$2" +
                    "});" +
                    "return nextPageLink" +
                    "}" +
                    "}," +
                    "{" +
                    "sites:['m.so.com']," +
                    "style:``," +
                    "getNextPage(){" +
                    "const nextPageNodes=document.querySelectorAll('.load-more');" +
                    "const nextPageNode=nextPageNodes[nextPageNodes.length-1];" +
                    "nextPageNode&&nextPageNode.click()" +
                    "}" +
                    "}" +
                    "];" +
                    "if(document.readyState==='complete'){" +
                    "new AutoNextPage(configs);" +
                    "return" +
                    "};" +
                    "window.addEventListener('load',()=>{" +
                    "new AutoNextPage(configs)" +
                    "})" +
                    "}catch(err){" +
                    "console.log(':自动拼接下一页：',err)" +
                    "}" +
                    "})();");
        }
        return vellanexSearchjs;
    }

    /**
     * With save true, the script is also written under "yujiansearchjs". Setting null makes the
     * next getVellanexSearchjs call load from storage again.
     */
    public void setYujiansearchjs(String js, boolean save) {
        this.vellanexSearchjs = js;
        if (save)
            BookmarkPrefs.setString("yujiansearchjs", js);
    }

    /**
     * With save true, the script is also written under "yujianyouhoujs". An empty js string gets
     * replaced on the next getVellaNexYouHouJs call, because that getter tests with isEmpty.
     */
    public void setYujianyouhoujs(String js, boolean save) {
        this.yujianyouhoujs = js;
        if (save)
            BookmarkPrefs.setString("yujianyouhoujs", js);
    }

}

/*
 * Defines an event object for the home screen. It carries a Type, which is the only field every
 * constructor sets, plus up to two optional strings. The getters only read back what the
 * constructors stored.
 */
package com.norvanex.modulebase.events;

import java.util.HashMap;

public class HomeActivityEvent {
    Type type;
    String msg;
    String msg2;

    /**
     * No shown constructor or method assigns this map, so getParams returns whatever the field
     * holds.
     */
    HashMap<String,String> params;


    public HashMap<String, String> getParams() {
        return params;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }

    public Type getType() {
        return type;
    }

    /**
     * Only type is set here, so getMsg and getMsg2 return null.
     */
    public HomeActivityEvent(Type type) {
        this.type = type;
    }

    /**
     * msg2 stays null with this constructor.
     */
    public HomeActivityEvent(Type type,String msg) {
        this.type = type;
        this.msg = msg;
    }

    public HomeActivityEvent(Type type,String msg,String msg2) {
        this.type = type;
        this.msg = msg;
        this.msg2 = msg2;
    }

    /**
     * Each constant names one action the event stands for. A receiver reads getType to decide
     * which strings, if any, are meaningful.
     */
    public enum Type {ADDTAB, DELETETAB, CLEARTAB, OPENSCRIBE, OPENSCRIBEBYVBOOTOM, TOURL,TOURLADDTAB,CHECKVALIDITY, SAFEICON,
        CHANGEUA, QRCODE,QRCODE_LONG, QRCODERESULT, LOGIN,EDITUIDIALOG,MUSICBOX,SHOWSNIFFVIDEO,ADINIT,TOURLDECTIP,ADDLOG,onBackKeyDown,
        POSTER,WEBVIEW,YULAN,YULANSEARCHMENU,UPDATEAD,SELECTPAGE,DIRECTLOGIN,OPENINBACK,CLEARCACHE,CLEARCACHE2,PADMODE,UPDATECOLLECT,
        GETADBLOCKMSG,SNICKER,CHECKINPUTOK,DOFULLSCREEN,NEWINTENT,DOINCOGIN,ALWAYLIGHT,RELOADHOME,RELOADRAINSHOME,RELOAOTTOM,CHANGECORE,ResideUtil,ADDON,POSTMESSAGE,POSTNATIVEMSG,PORTCONNECT,TABSENMSG,SENDRESPONSE,ADDCRXON,BACKDOJS,CONTEXTMENU,CHANGERESIDEMENU,REMOVECRX,OPENCRX,
        JSBALL,JSRUN, SETTLENEWPAGE,YOUHOUHTTP,PLAYERHEADER,SHOWBOTTOM,FRESHFOX,SWITCHBOTTOMLEFT,YINSISETTLE,TOURLWITHHEAD,TONEWURLWITHHEAD,SHOWPLUG,RESETSCALE,PROGRESS,DIFINEDFUC,ADDTOHOME,REMOVEPLUG,FROZZEN,FINISH
        ,FLOATVIEW,POWERRASKURL,SHOWGPTHELPER,setPic,SHOWFIREFOXSETTLE,SHOWFIREFOXLOGIN,DELETEBOOKMARKBYPATH,UPDATEFONTSIZE,rebuildNoHistoryList,
        syncTabToChrome,loadBackGroundJS,openVp9,INITBOOKMARKCHROME,UPDATETOPBAR2,RELOADHOMEBITMAP,FINDTAB,switchUserAgent,sniffer,GOAI,OPEN_WEB_TRANSLATE,WEB_TRANSLATE_STATE,ARIADOWNLOAD}
}

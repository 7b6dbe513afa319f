/*
 * Holds shared values for the module: key strings, ARGB color arrays, two page URLs, a debug flag
 * and JavaScript snippets for injection into web pages. Most fields are public static but not
 * final, so any code can reassign them at runtime and every later reader sees the new value.
 * NOTIFYJS sorts each page input into a field kind by keywords in its attributes, then picks
 * password, card or address mode. It fills fields from the saved entries JSON-parsed from the
 * #CURRENTPWARR# token, so that token must be swapped for JSON array text first. It reports edits
 * through JSInterface.onKeyValueMsg as 'updateAutoFill', held back until 500 ms pass without
 * input, and reports form submits as 'onSubmitForm'.
 */
package com.norvanex.modulebase.globalvariable;

/**
 * Only static members are declared, so fields are read through the class name and no instance is
 * needed.
 */
public class Constants {
    /**
     * 登录结果
     */
    public static int LOGINRESULT = 555;

    /**
     * 用户配置
     */
    public static final int[] USERPREFERENCE_CUSTOMBACKGROUNDURITRANSPARENT_colors = new int[]{
            0x74FFFFFF, 0x00FFFFFF, 0x37FFFFFF,
    };
    /**
     * 用户配置
     */
    public static final int[] USERPREFERENCE_CUSTOMSTATUBARS_colors = new int[]{
            0xA86B6B6B, 0x00FFFFFF, 0xF26B6B6B,
    };


    /**
     * 用户配置
     */
    public static final int[] USERPREFERENCE_UI_night_colors = new int[]{
            0xFF1C1C1C, 0xFFFFFFFF
    };

    /**
     * Other code compares or stores the string values, not the field names, so renaming a field is
     * harmless but changing a value is not.
     */
    public static String FANYIID = "fanyiid";
    /**
     * The value here is identical to the field name, unlike FANYIID, whose value is in lower case.
     */
    public static String URLFROMSEARCH = "URLFROMSEARCH";

    /**
     * 测试中的js标识
     */
    public static String TESTINGJS = "TESTINGJS";

    /**
     * This is a plain key string with no logic of its own; its value matches its name.
     */
    public static String CUSTOMER_TV = "CUSTOMER_TV";

    /**
     * 一言校验
     */
    public static String yiyancheck = "yiyancheckv2";
    /**
     * This pairs with yiyancheck, and both values end in "v2", so they never equal a key written
     * without that suffix.
     */
    public static String yiyancheckstring = "yiyancheckstringv2";
    /**
     * 弹幕
     */
    public static String DANMUID = "danmuid";
    /**
     * 会员套餐
     */
    public static String VIPDETAIL = "https://club.vendor.example/index.php/vipdetail.html";
    /**
     * This has the same host and path prefix as VIPDETAIL and differs only in the final page name.
     */
    public static String VIPTOGETHERDETAIL = "https://club.vendor.example/index.php/viptogetherdetail.html";
    /**
     * 默认下载模式
     */
    public static String DOWNLOADDEFAULT = "DOWNLOADDEFAULT";
    /**
     * 上次的tv源
     */
    public static String LastTV = "LastTV";
    /**
     * 显示的tv源
     */
    public static String TVSHOW = "TVSHOW";

    /**
     * This is a key string equal to its own name; nothing in this class reads it.
     */
    public static String VIPZHONGYINHUYI = "VIPZHONGYINHUYI";

    /**
     * 划词菜单
     */
    public static String HUACIMENU = "HUACIMENU";


    /**
     * 注入暂停视频的js
     */
    public static String pauseVideo = "javascript:var videos = document.querySelectorAll(\"video\");" +
            "videos.forEach(vdo=>{ vdo.pause(); vdo.removeAttribute(\"preload\");});";

    /**
     * The function returns at once if window.isRegisterScale is already set, so a second injection
     * only logs. It also returns when the user-agent regex finds no mobile platform. Otherwise it
     * sets the flag, updates or creates the viewport meta tag to allow zoom from 0 to 10, and
     * sizes html to the visible viewport width. An 800 ms interval repeats that sizing only when
     * the scale has changed. Example: at scale 2 on a 360 px view, visualViewport.width is 180, so
     * html becomes "180px" wide. The later declaration of lasts is hoisted and assigned before the
     * first tick. Unlike pauseVideo, this value has no "javascript:" prefix.
     */
    public static String AUTOSCALEJS = "(function(){if(window.isRegisterScale){console.log(\"scale:pdf\")}else{var regex=/(iPhone|iPod|iPad|Android|webOS|BlackBerry|IEMobile|Opera Mini)/i;var isPc=!regex.test(navigator.userAgent);if(isPc){return}window.isRegisterScale=true;if(document.querySelector('meta[name=viewport]')){document.querySelector('meta[name=viewport]').setAttribute('content','width=device-width,minimum-scale=0,maximum-scale=10,user-scalable=1')}else{var oMeta=document.createElement('meta');oMeta.content='width=device-width,minimum-scale=0,maximum-scale=10,user-scalable=1';oMeta.name='viewport';document.getElementsByTagName('head')[0].appendChild(oMeta)}var inter=self.setInterval(()=>{if(window.visualViewport.scale==lasts){return}lasts=window.visualViewport.scale;document.querySelector('html').style.width=window.visualViewport.width+\"px\"},800);var lasts=window.visualViewport.scale;document.querySelector('html').style.width=window.visualViewport.width+\"px\"}})();";


    /**
     * This is a bare file name with no scheme or directory, unlike the full URLs above.
     */
    public static String DEFAULT_CRXHOME = "yjindex.html";
    /**
     * debug
     */
    public static boolean isDebug = false;
    /**
     * js 通知密码等的保存
     */

    public static String NOTIFYJS = "!function(){const e=\"auto_fill_passwd\",n=\"auto_fill_card\",p=\"auto_fill_addr\",o=\"auto_fill_none\",f=[\"address\",\"phone\",\"company\",\"email\",\"first_name\",\"last_name\",\"zip\",\"card_number\",\"expiry_date\",\"password\",\"login_name\",\"card_owner\"],m={login_name:[\"name\",\"username\",\"用户名\",\"email\",\"phone\",\"account\",\"sign\",\"account\",\"login\",\"usr\",\"nick\",\"手机\",\"邮箱\",\"账号\"],password:[\"passwd\",\"password\",\"密码\"],address:[\"address\",\"地址\",\"addr\",\"住址\"],phone:[\"phone\",\"tel\",\"电话\",\"手机\",\"mobile\"],company:[\"company\",\"公司\",\"单位\"],email:[\"email\",\"邮箱\"],first_name:[\"name\",\"user\",\"usr\",\"first_name\",\"firstname\"],last_name:[\"lastname,last_name\"],zip:[\"zip\",\"邮编\",\"post\"],card_number:[\"card\",\"number\",\"卡号\",\"信用卡\"],card_owner:[\"name\",\"owner\"],expiry_date:[\"yymm\",\"expiry\"]};var g,r,i={},u=o,a=null,l=[],s=[];function _(){return\"_\"+(new Date).valueOf()}function d(e,t){e.value=t;var t=document.createEvent(\"Events\");t.initEvent(\"input\",!0,!0),e.dispatchEvent(t),(t=e)&&(t.style.background=\"#E2ECFE\",t.style.backgroundClip=\"border-box\")}function c(e){if(\"password\"==e.type)return\"password\";for(var t in m)if(u!=p||\"login_name\"!=t)for(var n=m[t],o=e.attributes,a=0;a<o.length;a++)for(var r=o[a],i=0;i<n.length;i++)if(\"value\"!=r.name){var l=n[i],s=e.getAttribute(r.name);if(s&&0<=s.indexOf(l))return t}return\"email\"==e.type?\"email\":\"tel\"==e.type?\"phone\":\"none\"}function y(){console.log(\">>>>> do sync form data >>>>>>>>>\"),i.update_at=(new Date).valueOf(),JSInterface.onKeyValueMsg('updateAutoFill',JSON.stringify(i))}function v(e,t){r.innerHTML=\"\";var n=c(e);t.forEach(a=>{const e=document.createElement(\"li\");e.style.padding=\"5px 10px\",e.style.cursor=\"pointer\",e.textContent=a[n],e.addEventListener(\"click\",function(){for(var e=i=a,t=0;t<s.length;t++){var n=s[t],o=c(n),o=e[o];o&&d(n,o)}h()}),r.appendChild(e)}),0<t.length?(r.style.display=\"block\",suggestIsShowing=!0):h()}function h(){r&&(r.style.display=\"none\",suggestIsShowing=!1)}document.addEventListener(\"submit\",function(){for(var e=0;e<s.length;e++){var t=s[e],n=c(t);i[n]=t.value}i.update_at=(new Date).valueOf(),i.auto_fill_type&&\"auto_fill_none\"!=i.auto_fill_type&&JSInterface.onKeyValueMsg('onSubmitForm',JSON.stringify(i))}),document.addEventListener(\"click\",e=>{a&&e.target!==a&&r&&(r.remove(),r=null)});var w=document.querySelectorAll(\"input\");console.log(\"======== total input element:total \"+w.length);for(var b=0;b<w.length;b++){var E=w[b],x=c(E);f.includes(x)&&\"hidden\"!=E.type&&s.push(E)}u=o;for(var S=0;S<s.length;S++){var O=c(s[S]);if(\"password\"==O){u=e;break}u=\"card_number\"==O?n:p}if(u!=o){console.log(\">>>>> auto fill type:\"+u);var k=JSON.parse('#CURRENTPWARR#');if(u==e)for(var L=[],C=window.location.host,J=0;J<k.length;J++){var N=k[J];N.host==C&&L.push(N)}else L=k;L.sort(function(e,t){return t.update_at-e.update_at}),0<(l=L).length?((i=JSON.parse(JSON.stringify(l[0]))).auto_fill_type=u,i.s_id||(i.s_id=_())):i=u==e?{s_id:_(),auto_fill_type:u,host:window.location.host,login_url:window.location.protocol+window.location.port+\"//\"+window.location.hostname+window.location.pathname}:{s_id:_(),auto_fill_type:u};for(var z=0;z<s.length;z++){var A=s[z];console.log(\">>>>>>>>> target input:\"+c(A)),A.addEventListener(\"input\",function(){var e,t;e=this,console.log(\"update form data:\"+JSON.stringify(i)),i.auto_fill_type=u,t=c(e),i[t]=e.value,g&&clearTimeout(g),g=setTimeout(y,500)}),\"password\"!=A.type&&function(e){for(var o=[],t=0;t<l.length;t++){var n=l[t];o.push(n)}o.sort(function(e,t){return t.update_at-e.update_at}),1<o.length&&(e.addEventListener(\"input\",function(){const t=this.value.toLowerCase(),n=c(this);v(this,o.filter(function(e){return console.log(\">>suggest key:\"+JSON.stringify(e)),e[n]&&e[n].toLowerCase().includes(t)}))}),e.addEventListener(\"click\",function(){var e,t,n;a=this,r||(e=this,t=o,(r=document.createElement(\"ul\")).id=\"suggestions\",r.style.position=\"absolute\",r.style.border=\"1px solid #ccc\",r.style.listStyle=\"none\",r.style.margin=0,r.style.padding=0,r.style.zIndex=2048,r.style.background=\"#fff\",r.style.maxHeight=\"200px\",r.style.maxWidth=\"320px\",r.style.overflowY=\"auto\",n=c(e),t.forEach(e=>{var t=document.createElement(\"li\");t.style.padding=\"5px 10px\",t.style.cursor=\"pointer\",t.textContent=e[n],t.addEventListener(\"click\",function(){d(a,suggestion.login_name),d(document.querySelector('input[type=\"password\"]'),suggestion.password),h()}),r.appendChild(t)}),e.after(r)),v(this,o)}))}(A)}console.log(\">>>>>>>>> fill use form data:\"+JSON.stringify(i));for(var F=0;F<s.length;F++){var D,t=s[F];u==e?(\"password\"==t.type&&i.password&&d(t,i.password),\"login_name\"==(D=c(t))&&i.login_name&&d(t,i.login_name)):u==n||u==p&&(D=c(t),i[D]&&d(t,i[D]))}}else console.log(\"========== no target auto fill form ==========\")}();";
}

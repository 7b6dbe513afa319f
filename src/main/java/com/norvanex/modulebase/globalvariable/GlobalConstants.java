package com.norvanex.modulebase.globalvariable;

/**
 * Fixed values shared by the web views.
 */
public class GlobalConstants {
    /**
     * Loaded into a web view to stop the page's media when the tab is paused or frozen: a script,
     * so the tab keeps its page and address (its list entry, its saved session).
     */
    public static final String PAUSE_PAGE_URL = GlobalConstants.PAUSE_SCRIPT;
    public static final String JS_EDIT_DRAFT = "js_edit_draft";
    /** Run in a page that goes to the background (the light app's onPause): pauses its audio and video. */
    public static final String PAUSE_SCRIPT = "javascript:(function(){var m=document.querySelectorAll('video,audio');for(var i=0;i<m.length;i++){m[i].pause();}})()";

    /**
     * Script run after a zoom-in when "fit text after zoom" is on and no script has been fetched
     * into SCALEFITXTXTCACHE: it wraps the page's text to the width of the window.
     */
    public static final String SCALE_FIT_DEFAULT = "(function(){var b=document.body;if(!b){return}b.style.maxWidth=window.innerWidth+'px';b.style.wordWrap='break-word';b.style.overflowWrap='break-word';})()";
    /**
     * Run in every finished page: defines vellanexBuildImgList_jdichih(), which the menu's image mode
     * calls; it hands the page's image addresses (absolute, no data: ones, each once) to
     * JSInterface.sendImgLists as a JSON array.
     */
    public static final String IMG_LIST_SCRIPT = "window.vellanexBuildImgList_jdichih=function(){var list=[];var imgs=document.images;for(var i=0;i<imgs.length;i++){var src=imgs[i].src;if(src&&src.indexOf('data:')!=0&&list.indexOf(src)<0){list.push(src)}}JSInterface.sendImgLists(JSON.stringify(list))}";
    /** Preference key of the target language chosen in the translate screen. */
    public static final String TRANSLATE_TYPE = "translate_type";
    /** Intent extra carrying text to put in the translate screen's input. */
    public static final String TRANSLATE_TEXT = "translate_text";
    /** Preference key: true until the user confirms the install prompt of the TV cast item. */
    public static final String INSTALL_PROMPT_KEY = "install_prompt";
    /** Help page of together-play (watching a video together in a room). */
    public static final String HELP_URL = "https://forum.example/index.php/togetherhelp.html";
    /** Preference key: when the daily news widget last refreshed (ms). */
    public static final String newsWidgetUpdateTime = "newsWidgetUpdateTime";
}

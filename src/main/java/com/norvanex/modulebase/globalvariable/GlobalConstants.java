package com.norvanex.modulebase.globalvariable;

/**
 * Fixed values shared by the web views.
 */
public class GlobalConstants {
    /**
     * Loaded into a web view to stop the page and its media when the tab is paused or frozen.
     */
    public static final String PAUSE_PAGE_URL = "about:blank";

    /**
     * Script run after a zoom-in when "fit text after zoom" is on and no script has been fetched
     * into SCALEFITXTXTCACHE: it wraps the page's text to the width of the window.
     */
    public static final String SCALE_FIT_DEFAULT = "(function(){var b=document.body;if(!b){return}b.style.maxWidth=window.innerWidth+'px';b.style.wordWrap='break-word';b.style.overflowWrap='break-word';})()";
}

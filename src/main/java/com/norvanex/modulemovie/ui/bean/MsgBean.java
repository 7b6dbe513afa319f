package com.norvanex.modulemovie.ui.bean;

/**
 * Episode list types of the video screen; the list of SeriesWrapper is filled with
 * MovieBean.EpisodeBean entries through raw casts.
 */
public class MsgBean {

    public static class SeriesWrapper {
    }
}

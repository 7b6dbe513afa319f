package com.norvanex.modulewebbase.interfaces;

import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.ArrayList;

/**
 * A screen that opens the short-video player on a list of videos: index is the one to start on,
 * page the list's page, wd the keyword it was found with (null for the recommended feed).
 */
public interface VideoListOpener {
    void openVideoList(ArrayList<YjSearchResultBean> resultBeans, int index, int page, String wd, ArrayList<YjSearchResultBean> goodslists);
}

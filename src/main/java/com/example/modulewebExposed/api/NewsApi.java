package com.example.modulewebExposed.api;

import com.example.modulewebExposed.video.VideoFeedApi;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.ArrayList;

/** The videos shown above the news list: the recommended short videos of the own API's feed. */
public class NewsApi {

    public interface VideoListCallback {
        void onVideosLoaded(ArrayList<YjSearchResultBean> resultBeans);
    }

    private static NewsApi instance;

    public static synchronized NewsApi getInstance() {
        if (instance == null) {
            instance = new NewsApi();
        }
        return instance;
    }

    /** Calls back on the network thread, with an empty list when the feed can't be read. */
    public void loadHeaderVideos(VideoListCallback callback) {
        VideoFeedApi.getInstance().loadRecommend(callback::onVideosLoaded);
    }
}

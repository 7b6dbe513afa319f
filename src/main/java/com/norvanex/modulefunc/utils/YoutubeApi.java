package com.norvanex.modulefunc.utils;

/**
 * Resolves a YouTube video id into playable streams (a DownloadInfo[] handed to onSuccess) through
 * the app's server. The tree holds no address for that service (ApiUrls has none), so every call
 * ends in onFailure2, which the sniff panel shows as a failed parse.
 */
public class YoutubeApi {
    private static YoutubeApi instance;

    public static synchronized YoutubeApi getInstance() {
        if (instance == null) {
            instance = new YoutubeApi();
        }
        return instance;
    }

    public void fetchYoutubeVideos(String videoId, String cookie, String token, CloudApiClient.ApiCallback callback) {
        callback.onFailure2();
    }
}

/*
 * Maps a uid to its image address through ApiUrls.getCrxImgByUidUrl.
 */
package app.image;

import app.urls.ApiUrls;

public class UrlResolver {

    /**
     * 返回 uid 对应的地址
     */
    public static String resolveUrl(String uid) {

        return ApiUrls.getCrxImgByUidUrl(uid);
    }
}

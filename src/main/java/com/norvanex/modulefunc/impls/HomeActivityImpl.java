/*
 * Declares what an implementing object must provide: starting downloads, running work through
 * runOnUiThread, sniffing video from a URL with headers, opening a player at a given second, and
 * returning lists of UpdateInputEvent objects. No behavior lives here, so each method's meaning
 * comes from the implementing class.
 */
package com.norvanex.modulefunc.impls;

import android.view.View;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.sniffer.models.DetectedVideoInfo;

import java.util.ArrayList;
import java.util.Map;

public interface HomeActivityImpl {


    void addJScodeList(JSFromNetBean jsFromNetBean);


    void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String s, String referer, boolean isImg);

    void runOnUiThread(Runnable runnable);

    void installUserAgent();


    void setDownloadView(Object view);


    void goPlayer(String path, int second);

    void SniffVideoView(boolean b, boolean autoPlay);

    ArrayList<UpdateInputEvent> getAllVideoMode();

    void rebuildNoHistoryList();

    ArrayList<UpdateInputEvent> getMNotifyHasVideos();

    View getPadHeadMutiView();


    void buildPlugMenu(View view);

    /**
     * websocket is typed as Object, so an implementation has to cast it to whatever type it
     * expects.
     */
    void sniffer(String url, boolean isUrl, Map<String, String> headers, DetectedVideoInfo.OriginType mOriginType, Object websocket);

    String getYsMsg();


    void LongPress(int type, int state);

    void setInWaitting();
}

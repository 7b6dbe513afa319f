/*
 * Receives VideoInputEvent objects, exposes an ArrayList of UpdateInputEvent entries, and holds a
 * book video link through a setter and getter.
 */
package com.norvanex.modulewebbase.impls;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;

import java.util.ArrayList;

public interface VideoCtrollerImpls {

    void onVideoInputEvent(VideoInputEvent event);

    /**
     * Returns the concrete ArrayList type, so callers may use ArrayList methods directly.
     */
    ArrayList<UpdateInputEvent> getMNotifyHasVideos();

    void reset();

    void setBookVideo(String bookVideoLink);

    String getBookVideo();

}

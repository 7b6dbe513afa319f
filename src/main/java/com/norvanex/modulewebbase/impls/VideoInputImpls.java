package com.norvanex.modulewebbase.impls;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;

import java.util.ArrayList;

/**
 * Receiver of the page's video events (PLAY / SIZE) that drives the embedded player.
 */
public interface VideoInputImpls {

    ArrayList<UpdateInputEvent> getPendingEvents();

    void onVideoInput(VideoInputEvent event);

    void setHostFilter(String hostFilter);

    void reset();
}

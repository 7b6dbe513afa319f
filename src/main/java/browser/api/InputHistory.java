/*
 * Records typed words and video input events, returns the update input events as a list, and can
 * be reset.
 */
package browser.api;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;

import java.util.ArrayList;

public interface InputHistory {
    void addInput(String word);

    void addVideoInput(VideoInputEvent videoInputEvent);

    ArrayList<UpdateInputEvent> getUpdateInputs();

    void reset();
}

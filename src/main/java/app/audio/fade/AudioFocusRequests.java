/*
 * Starts an AudioFocusRequest.Builder for the given focus gain, leaving the caller to finish and
 * build it.
 */
package app.audio.fade;

import android.media.AudioFocusRequest;

public final class AudioFocusRequests {
    public static AudioFocusRequest.Builder createBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}

package app.slide;

/**
 * A home page that follows the horizontal swipe on the home view: progress runs from 1 (at rest)
 * to 0 (swiped through), negative for a swipe the other way; end is called when the finger lifts.
 */
public interface SlideCallback {
    void onSlideProgress(float progress);

    void onSlideEnd();
}

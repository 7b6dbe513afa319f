package browser.events;

public class ProgressEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }
}

package player;

/**
 * Which player a sniffed video is opened in; getState() is the number handed to
 * BrowserActivity.openVideo.
 */
public enum PlayerType {
    MYPLAYER(0),
    SMALLPLAYER(1),
    OTHERPLAYER(2),
    VIDEOSLECT(3);

    private final int state;

    PlayerType(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

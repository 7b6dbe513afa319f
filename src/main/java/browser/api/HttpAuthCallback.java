package browser.api;

/**
 * Answers an HTTP authentication request with a user name and password.
 */
public interface HttpAuthCallback {
    void proceed(String userName, String password);

    boolean isUsernamePasswordUsable();
}

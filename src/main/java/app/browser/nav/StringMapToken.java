package app.browser.nav;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson type token for the url-to-state string map that session restore reads.
 */
class StringMapToken extends TypeToken<HashMap<String, String>> {
    final SessionRestoreTask owner;

    StringMapToken(final SessionRestoreTask owner) {
        this.owner = owner;
    }
}

/*
 * Captures the generic type HashMap<String, String> for Gson, keeping the owning PreloadRunnable.
 */
package app.browser.nav;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapToken extends TypeToken<HashMap<String, String>> {
    final PreloadRunnable owner;

    StringMapToken(final PreloadRunnable owner) {
        this.owner = owner;
    }
}

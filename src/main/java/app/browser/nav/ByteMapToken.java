/*
 * Captures the generic type HashMap<String, byte[]> for Gson, keeping the owning PreloadRunnable.
 */
package app.browser.nav;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ByteMapToken extends TypeToken<HashMap<String, byte[]>> {
    final PreloadRunnable owner;

    ByteMapToken(final PreloadRunnable owner) {
        this.owner = owner;
    }
}

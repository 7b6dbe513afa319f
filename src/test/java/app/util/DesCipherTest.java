package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

    @Test
    public void hexFormRoundTripsAndIsHex() throws Exception {
        DesCipher cipher = new DesCipher("example.com" + "moujiji");
        String hex = cipher.encryptToHex("{\"user\":\"名字\"}");
        assertTrue(hex.matches("[0-9a-f]+"));
        assertEquals("{\"user\":\"名字\"}", cipher.decryptHex(hex));
    }

    @Test
    public void base64FormRoundTripsWithEmptyKey() throws Exception {
        DesCipher cipher = new DesCipher("");
        assertEquals("bookmarks", cipher.decrypt(cipher.encrypt("bookmarks")));
    }

    @Test(expected = javax.crypto.BadPaddingException.class)
    public void wrongKeyFailsInsteadOfReturningText() throws Exception {
        // Only the first 8 key bytes count, so the keys differ there.
        String hex = new DesCipher("keyAAAAA").encryptToHex("secret text");
        new DesCipher("keyBBBBB").decryptHex(hex);
    }
}

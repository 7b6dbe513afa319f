package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void hostIsEmptyForNonHttpUrls() {
        assertEquals("m.example.com", UrlUtils.getHost("https://m.example.com:8080/a?b=c"));
        assertEquals("", UrlUtils.getHost("file:///sdcard/a.html"));
    }

    @Test
    public void homeUrlMatchesTheBlankPages() {
        assertTrue(UrlUtils.isHomeUrl("file:///android_asset/pages/homepage.html"));
        assertFalse(UrlUtils.isHomeUrl("https://example.com/"));
        assertFalse(UrlUtils.isHttpOrHttpsUrl("ftp://example.com/"));
    }

    @Test
    public void schemeAndHostKeepsHttpsWhenAnHttpLinkIsInTheQuery() {
        assertEquals("https://m.example.com", UrlUtils.getSchemeAndHost("https://m.example.com/jump?to=http://other.example.org/"));
        assertEquals("http://m.example.com", UrlUtils.getSchemeAndHost("http://m.example.com/a"));
    }
}

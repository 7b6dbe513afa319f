package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserConfigTest {

    @Test
    public void eachNameReadsTheSameFieldAsItsBaseName() {
        BrowserConfig config = BrowserConfig.getInstance();
        config.setTextZoom(1.5f);
        assertEquals(1.5f, config.getVideoSpeed(), 0f);
        config.setPopupBlocked(true);
        assertTrue(config.isGoogleUnLine());
        config.setHomeUrl("video.mp4");
        assertEquals("video.mp4", config.getPreViewFileName());
    }

    @Test
    public void requestHeadersAreKeyedByTabKey() {
        BrowserConfig config = BrowserConfig.getInstance();
        config.putRequestHeader("m.example.com", "tab-7");
        assertEquals("m.example.com", config.getRequestHeaders().get("tab-7"));
    }
}

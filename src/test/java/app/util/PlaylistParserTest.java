package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.task.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    private static DownloadInfo playlist(String url, String text) {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(url);
        info.setMimeType(text);
        return info;
    }

    @Test
    public void relativeSegmentsAndKeyBecomeAbsoluteAndDurationsAddUp() throws Exception {
        String m3u8 = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n#EXTINF:4.5,\nseg0.ts\n"
                + "#EXTINF:5.5,\nhttp://cdn.example.com/seg1.ts\n#EXT-X-ENDLIST\n";
        PlaylistParser.ParseResult r = PlaylistParser.parsePlaylist(playlist("http://a.example.com/v/index.m3u8", m3u8));
        assertEquals(10.0, r.getDuration(), 1e-9);
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"http://a.example.com/v/key.bin\"\n#EXTINF:4.5,\n"
                + "http://a.example.com/v/seg0.ts\n#EXTINF:5.5,\nhttp://cdn.example.com/seg1.ts\n#EXT-X-ENDLIST\n", r.getContent());
    }

    @Test
    public void badDurationReturnsTextUnchangedWithZeroDuration() throws Exception {
        String m3u8 = "#EXTM3U\n#EXTINF:abc,\nseg0.ts\n";
        PlaylistParser.ParseResult r = PlaylistParser.parsePlaylist(playlist("http://a.example.com/index.m3u8", m3u8));
        assertEquals(0.0, r.getDuration(), 0);
        assertEquals(m3u8, r.getContent());
    }

    @Test
    public void anEmptyLineBetweenSegmentsIsNotWrittenAsASegment() throws Exception {
        String m3u8 = "#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n\n#EXTINF:6.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
        PlaylistParser.ParseResult r = PlaylistParser.parsePlaylist(playlist("http://a.example.com/v/index.m3u8", m3u8));
        assertEquals(10.0, r.getDuration(), 1e-9);
        assertEquals("#EXTM3U\n#EXTINF:4.0,\nhttp://a.example.com/v/seg0.ts\n#EXTINF:6.0,\n"
                + "http://a.example.com/v/seg1.ts\n#EXT-X-ENDLIST\n", r.getContent());
    }
}

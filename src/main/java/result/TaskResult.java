package result;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HLS playlist: its text with every address made absolute, its segment addresses in
 * order and the sum of their durations in seconds.
 */
public class TaskResult {
    private final String url;
    private final String content;
    private final double duration;
    private final List<String> segments = new ArrayList<>();

    public TaskResult(String url, String content, double duration) {
        this.url = url;
        this.content = content;
        this.duration = duration;
        for (String line : content.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(line);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public double getDuration() {
        return duration;
    }

    public List<String> getSegments() {
        return segments;
    }

    /** A playlist that ends (#EXT-X-ENDLIST) can be downloaded whole; a live one cannot. */
    public boolean isSuccessful() {
        return content.contains("#EXT-X-ENDLIST");
    }
}

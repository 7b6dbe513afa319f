package app.config;

/**
 * Build-time values.
 */
public class BuildInfo {
    // The analytics SDK's application key; this build has none.
    public static final String appKey = "";
}

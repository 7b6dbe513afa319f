package browser.api;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Map;

/**
 * Response for an intercepted web resource. Setters throw once the instance is immutable.
 */
public class WebResourceResponse2 {
    /**
     * Creates a WebResourceResponse with information retrieved from a resource.
     *
     * @param mimeType The resource response's MIME type, for example text/html
     * @param encoding The resource response's encoding
     * @param data     The input stream that provides the resource response's data. Must not be a
     *                 {@link StringBufferInputStream}.
     **/
    public WebResourceResponse2(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        // Goes through setData so the constructor applies the same stream check.
        setData(data);
    }
    
    /**
     * @throws IllegalStateException if this WebResourceResponse object is immutable.
     */
    private void checkMutable() {
        if (immutable) {
            throw new IllegalStateException("This WebResourceResponse instance is immutable");
        }
    }
    
    /**
     * Return the input stream that provides the resource response's data.
     */
    public InputStream getData() {
        return data;
    }
    
    /**
     * Return the resource response's encoding.
     */
    public String getEncoding() {
        return encoding;
    }
    
    /**
     * Return the resource response's MIME type.
     */
    public String getMimeType() {
        return mimeType;
    }
    
    /**
     * Return the resource response's headers.
     *
     * @return The response's headers in a map, or null if none were set.
     */
    public Map<String, String> getResponseHeaders() {
        return headers;
    }
    
    /**
     * Sets the input stream that provides the resource response's data.
     *
     * @param data The input stream that provides the resource response's data. Must not be a
     *             {@link StringBufferInputStream}.
     */
    public void setData(InputStream data) {
        checkMutable();
        // Null data is allowed and is stored as is.
        if (data != null) {
            if (StringBufferInputStream.class.isAssignableFrom(data.getClass())) {
                throw new IllegalArgumentException(
                        "StringBufferInputStream is deprecated and must not be passed to a WebResourceResponse");
            }
        }
        this.data = data;
    }
    
    /**
     * Sets the resource response's headers.
     *
     * @param headers Map of header name-value pairs.
     */
    public void setResponseHeaders(Map<String, String> headers) {
        checkMutable();
        this.headers = headers;
    }
    
    private boolean immutable;
    private InputStream data;
    private String encoding;
    private String mimeType;
    
    private Map<String, String> headers;
}

/*
 * Holds the parts of a web resource response: mime type, encoding, response headers and a body
 * stream. Each setter first calls checkImmutable. The constructor sends the body through setData,
 * so a stream passed at construction gets the same type check as a later one.
 */
package com.norvanex.modulewebbase.impls;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Map;

public class WebResourceResponseBase {
    /**
     * When true, checkImmutable makes setResponseHeaders and setData throw IllegalStateException.
     */
    private boolean mImmutable;
    private String mMimeType;
    private String mEncoding;
    /**
     * Stays null until setResponseHeaders is called; the given map is stored by reference, not
     * copied.
     */
    private Map<String, String> mResponseHeaders;
    private InputStream mInputStream;

    public WebResourceResponseBase(String mimeType, String encoding,
                                   InputStream data) {
        mMimeType = mimeType; // May be null.
        mEncoding = encoding; // May be null.
        setData(data);
    }

    public String getMimeType() {
        return mMimeType;
    }


    public String getEncoding() {
        return mEncoding;
    }

    public void setResponseHeaders(Map<String, String> headers) {
        checkImmutable();
        mResponseHeaders = headers;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }


    public void setData(InputStream data) {
        checkImmutable();
        // Rejects StringBufferInputStream and any subclass of it by checking the runtime class
        // with isAssignableFrom. A null stream passes the check and is stored as null.
        if (data != null && StringBufferInputStream.class.isAssignableFrom(data.getClass())) {
            throw new IllegalArgumentException("StringBufferInputStream is deprecated and must not be passed to a WebResourceResponse");
        }
        mInputStream = data;
    }


    public InputStream getData() {
        return mInputStream;
    }


    private void checkImmutable() {
        if (mImmutable) throw new IllegalStateException("This WebResourceResponse instance is immutable");
    }
}

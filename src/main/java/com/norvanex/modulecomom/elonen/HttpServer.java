package com.norvanex.modulecomom.elonen;

import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the app's small local HTTP servers, a thin layer over NanoHTTPD.
 * <p>
 * Subclasses answer {@link #serve(Session)}; start() listens on every interface in daemon threads,
 * stop() closes the socket and all open connections.
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    /**
     * The request as the subclasses see it. The URI is already percent-decoded and header names
     * are lower case.
     */
    public static class Session {
        private final IHTTPSession session;

        Session(IHTTPSession session) {
            this.session = session;
        }

        public String getUri() {
            return session.getUri();
        }

        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }
    }

    public abstract Response serve(Session session);

    @Override
    public final Response serve(IHTTPSession session) {
        return serve(new Session(session));
    }

    public static Response newResponse(Response.IStatus status, String mimeType, String text) {
        return newFixedLengthResponse(status, mimeType, text);
    }

    /**
     * Streams the given number of bytes from data; the stream is closed once sent.
     */
    public static Response newStreamResponse(Response.IStatus status, String mimeType, InputStream data, long length) {
        return newFixedLengthResponse(status, mimeType, data, length);
    }
}

package com.norvanex.modulecomom.elonen;

import java.io.File;

/**
 * Serves the unpacked extensions folder to the extension pages loaded from http://127.0.0.1:port;
 * the request path is relative to that folder ("/&lt;extension folder&gt;/popup.html"). Each loaded extension gets its own port, counting up
 * from startPort.
 */
public class CrxHttpServer extends FileHttpServer {

    public static int startPort = 9300;

    public CrxHttpServer(int port, File extensionFolder) {
        super(port, extensionFolder);
    }

    @Override
    protected File fileFor(String uri) {
        return new File(rootDir, uri);
    }
}

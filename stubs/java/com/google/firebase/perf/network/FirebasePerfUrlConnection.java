package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (no usable firebase-perf is served):
 * openStream opens the URL's stream itself, with no tracing. Like every request of the app it
 * follows the host setting (system property "tiempo.server"): when set, the URL's scheme and host
 * are replaced by that base.
 */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        String base = System.getProperty("tiempo.server");
        if (base == null || base.isEmpty()) {
            return url.openStream();
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String file = url.getFile();
        return new URL(base + (file.isEmpty() ? "/" : file)).openStream();
    }
}

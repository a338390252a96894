/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (no usable firebase-perf is served):
 * openStream opens the URL's stream itself, with no tracing. Like every request of the app it
 * follows the host setting (requests.RequestManager.rewrite).
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return new URL(requests.RequestManager.rewrite(url.toString())).openStream();
    }
}

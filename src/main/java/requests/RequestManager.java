package requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.List;

/**
 * The app's one Volley queue. Every request is tagged with a RequestTag so a group can be
 * cancelled together; tile and frame requests can also be cancelled by their URLs.
 *
 * Server setting: the Java system property "tiempo.server" (a base URL such as
 * http://127.0.0.1:8080). When it is set, the scheme and host of every URL the app requests are
 * replaced by that base, keeping the path and query; when it is unset, URLs are used as written.
 * Code that opens a URL itself applies the same rule through rewrite(String).
 */
public class RequestManager {
    /** Name of the setting that points the app's own URLs at another server. */
    public static final String SERVER_PROPERTY = "tiempo.server";

    private static RequestManager instance;

    private final RequestQueue queue;

    private RequestManager(Context context) {
        // Built as Volley.newRequestQueue builds it (disk cache in cache/volley), with a stack
        // that applies the server setting.
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        });
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        queue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Maps the scheme and host of an http(s) URL to the base in "tiempo.server"; the path and
     * query stay. Other URLs, and every URL while the setting is unset, come back unchanged.
     */
    public static String rewrite(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty() || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        int end = hostStart;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String rest = url.substring(end);
        return rest.startsWith("/") ? base + rest : base + "/" + rest;
    }

    public void add(Request<?> request, RequestTag tag) {
        request.setTag(tag);
        queue.add(request);
    }

    public void addRequest(Request<?> request, RequestTag tag) {
        add(request, tag);
    }

    public void addToQueue(Request<?> request, RequestTag tag) {
        add(request, tag);
    }

    public void cancel(RequestTag tag) {
        queue.cancelAll(tag);
    }

    public void cancelRequests(RequestTag tag) {
        cancel(tag);
    }

    /**
     * Cancels the pending requests whose URL (as the app wrote it) is in the list.
     */
    public void cancel(final List<String> urls) {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return urls.contains(request.getUrl());
            }
        });
    }

    public void cancelTags(List<String> urls) {
        cancel(urls);
    }
}

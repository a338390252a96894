package deepLink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * Tells the app's own web pages from other links, so that the app's web views keep the first and
 * hand the others to the system. The app's sites are the domains of the country profiles, which
 * PaisesControlador adds as it loads them.
 */
public class DeepLinkHandler {
    private static DeepLinkHandler instance;

    private final HashSet<String> hosts = new HashSet<>();

    private DeepLinkHandler() {
    }

    public static synchronized DeepLinkHandler getInstance() {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    /**
     * Adds the host of a site address such as "https://www.forecast.example"; an empty or
     * malformed address adds nothing.
     */
    public synchronized void addDomain(String domain) {
        String host = hostOf(domain);
        if (host != null && !host.isEmpty()) {
            hosts.add(host);
        }
    }

    public synchronized boolean isInternalUrl(String url) {
        String host = hostOf(url);
        return host != null && hosts.contains(host);
    }

    public boolean isInternalLink(String url) {
        return isInternalUrl(url);
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost().toLowerCase();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}

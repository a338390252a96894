package searchEngine;

import java.util.ArrayList;

/**
 * Receives what a LocationSearch request found.
 */
public interface SearchListener {
    /**
     * Called once per request.
     *
     * @param searchType The {@link SearchType} of the request.
     * @param results    The results found, or null when nothing was found or on error.
     * @param query      The text the service suggests (its first "other" entry), or null.
     * @param error      True when the request failed or the reply could not be read.
     */
    void onResult(SearchType searchType, ArrayList<SearchResult> results, String query, boolean error);
}

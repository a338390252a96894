package localidad;

import android.content.Context;

import java.util.ArrayList;

import searchEngine.SearchResult;
import searchEngine.SearchType;

/**
 * This class is used to update the country id and alert zone of a {@link SavedLocation} from the
 * result of a search by its ID.
 */
class LocationSearchListener implements searchEngine.SearchListener {

    final SavedLocation location;
    final Context context;

    LocationSearchListener(SavedLocation location, Context context) {
        this.location = location;
        this.context = context;
    }

    /**
     * Called when the search for the queried {@link SavedLocation} finishes.
     *
     * @param searchType The {@link SearchType} for this result list.
     * @param result     The {@link SearchResult}s list found.
     * @param query      The query for which this result list has been retrieved.
     * @param error      If <code>true</code> then there has been an error.
     */
    @Override
    public void onResult(SearchType searchType, ArrayList<SearchResult> result, String query, boolean error) {
        // Errors, null results and empty lists are ignored, leaving the location unchanged.
        if (!error && result != null && !result.isEmpty()) {
            // Only searches by ID or by geoname ID update the location. Other search types are
            // ignored.
            if (searchType == SearchType.ID || searchType == SearchType.GID) {

                // Only the first result is used, on the expectation that a search by ID yields the
                // location itself.
                SearchResult searchResult = result.get(0);
                AlertZone alertZone = searchResult.getAlertZone();
                location.updateCountryAndAlertId(context, searchResult.getCountry(), alertZone.getAlertId());
            }
        }
    }
}

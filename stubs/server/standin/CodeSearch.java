package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the search server's page-name lookup, {@code /app/search/weather/v1/code/<size>/<lang>/<code>}
 * (searchEngine.LocationSearch.searchByCode, called for a location link given by its page name):
 * the places whose page name (the folded name, spaces as hyphens, as in the hits' "url") is the
 * code, at most size of them, in the reply format of the other searches.
 */
final class CodeSearch {

    private CodeSearch() {
    }

    static JSONObject answer(String[] seg, List<StandInServer.Place> places) throws JSONException {
        int size = Integer.parseInt(seg[5]);
        String code = StandInServer.fold(seg[7]);
        List<StandInServer.Place> found = new ArrayList<>();
        for (StandInServer.Place p : places) {
            if (found.size() < size && StandInServer.fold(p.name).replace(' ', '-').equals(code)) {
                found.add(p);
            }
        }
        return new JSONObject().put("ok", true)
                .put("hits", StandInServer.hits(found, false, false, 0, 0))
                .put("geonames", new JSONObject().put("hits", new JSONArray()))
                .put("other", new JSONArray());
    }
}

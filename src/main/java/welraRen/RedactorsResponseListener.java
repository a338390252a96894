package welraRen;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the v2 redactors answer, {"ok": true, "redactores": [redactor, ...]}, where each redactor
 * is the object NewsRepository.parseRedactor reads. ok false, or a body without the list, is an
 * error.
 */
class RedactorsResponseListener implements Response.Listener<JSONObject> {
    private final NewsRepository repository;
    private final RedactorsListener listener;

    RedactorsResponseListener(NewsRepository repository, RedactorsListener listener) {
        this.repository = repository;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (!response.getBoolean("ok")) {
                listener.deliver(null, true);
                return;
            }
            JSONArray redactores = response.getJSONArray("redactores");
            ArrayList<RedactorRObject> list = new ArrayList<>();
            for (int i = 0; i < redactores.length(); i++) {
                list.add(repository.parseRedactor(redactores.getJSONObject(i)));
            }
            listener.deliver(list, false);
        } catch (JSONException e) {
            listener.deliver(null, true);
        }
    }
}

package aplicacion;

import com.android.volley.Response;

/**
 * Receives the satellite list (XML text) and hands it to the activity's parser.
 */
class SateliteListLoadedListener implements Response.Listener<String> {
    final SateliteImagenActivity activity;

    SateliteListLoadedListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Nothing is parsed once the screen is closing.
        if (!activity.isFinishing()) {
            activity.parseSatelliteXml(response);
        }
    }
}

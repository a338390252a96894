/*
 * Turns a server JSON response into per-day lists of alert summaries stored on the activity. It
 * then asks the activity to show the currently selected day and hides the given view. Nothing
 * happens once the activity is finishing.
 */
package aplicacion;

import android.util.SparseArray;
import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alertas.AlertSummary;

/*
 * Listener para procesar resultados de alertas recibidos por servidor remoto
 */
class AlertasLoadListener implements Response.Listener<JSONObject> {

    final AlertasActivity activity;
    final View view;

    AlertasLoadListener(AlertasActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!activity.isFinishing()) {
            try {
                // The new array replaces the old one before parsing, so a JSON error midway leaves
                // only the days parsed so far and skips showAlertsForDay.
                activity.alertsByDay = new SparseArray<>();
                // Days are keyed by the strings "0", "1" and "2"; a missing key throws and ends
                // the loop.
                for (int i = 0; i <= 2; i++) {
                    JSONArray alertas = response.getJSONArray(String.valueOf(i));
                    ArrayList<AlertSummary> summaries = new ArrayList<>();
                    for (int j = 0; j < alertas.length(); j++) {
                        JSONObject alerta = alertas.getJSONObject(j);
                        AlertSummary summary = new AlertSummary(alerta.getInt("id"), alerta.getInt("r"), alerta.getInt("c"), alerta.getDouble("la"), alerta.getDouble("lo"));
                        summaries.add(summary);
                    }
                    activity.alertsByDay.put(i, summaries);
                }

                activity.showAlertsForDay(activity.alertDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The view is hidden whether or not parsing succeeded.
            view.setVisibility(View.GONE);
        }
    }
}

package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for the forecast's image loads. It takes no action.
 */
class GErrorListener implements Response.ErrorListener {

    final ForecastAdapter owner;

    GErrorListener(ForecastAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError result) {
        // Los errores de carga de imagen se ignoran
    }
}

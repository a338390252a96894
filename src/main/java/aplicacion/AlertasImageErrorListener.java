/*
 * Handles a failed alert image download by hiding the loading indicator, when the card has one,
 * and both the picture and zoom icon, leaving the alert text visible without an image.
 */
package aplicacion;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AlertasImageErrorListener implements Response.ErrorListener {
    final AlertasAdapter adapter;
    final View loadingView;
    final AlertasAdapter.AlertaViewHolder holder;

    AlertasImageErrorListener(AlertasAdapter adapter, View loadingView, AlertasAdapter.AlertaViewHolder holder) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        holder.masInfoImage.setVisibility(View.GONE);
        holder.zoomImage.setVisibility(View.GONE);
    }
}

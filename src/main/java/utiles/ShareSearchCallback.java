/*
 * SearchListener that turns a search answer into a boolean and passes it, with the stored text,
 * intent and MeteoID, to Share.prepareForecastIntent. It then dismisses the given dialog.
 */
package utiles;

import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;

import localidad.MeteoID;

import searchEngine.SearchListener;
import searchEngine.SearchResult;
import searchEngine.SearchType;

class ShareSearchCallback implements SearchListener {
    final Intent intent;
    final String text;
    final Share share;
    final MeteoID meteoId;
    final Dialog dialog;

    ShareSearchCallback(Share share, String text, Intent intent, MeteoID meteoId, Dialog dialog) {
        this.share = share;
        this.text = text;
        this.intent = intent;
        this.meteoId = meteoId;
        this.dialog = dialog;
    }

    @Override
    public void onResult(SearchType type, ArrayList<SearchResult> source, String cad, boolean error) {
        boolean activated = false;
        // Only an ACTIVATE result without error whose string is exactly "true" counts; null or any
        // other string gives false, and the intent is prepared either way.
        if (type.equals(SearchType.ACTIVATE) && !error && cad != null && cad.equals("true")) {
            activated = true;
        }

        this.share.prepareForecastIntent(this.text, this.intent, this.meteoId, activated);
        if (!this.share.activity.isFinishing()) {
            this.dialog.dismiss();
        }

    }
}

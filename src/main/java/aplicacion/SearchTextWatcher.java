/*
 * Watches the location search box: each edit hides the skip controls, swaps the clear and GPS
 * buttons by text length, and restarts a delayed search. Both callbacks share the fragment's timer
 * field: onTextChanged cancels the old timer, then afterTextChanged stores a new one there.
 */
package aplicacion;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;

class SearchTextWatcher implements TextWatcher {
    final BuscadorFragment fragment;

    SearchTextWatcher(BuscadorFragment buscadorFragment) {
        this.fragment = buscadorFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs the search 400 ms after the last edit; a newer edit cancels it
        this.fragment.timer = new Timer();
        // The task runs on the Timer's own background thread, not on the UI thread.
        this.fragment.timer.schedule(new EditableSearchTask(this,editable), 400L);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (this.fragment.timer != null) {
            this.fragment.timer.cancel();
        }
        // Any edit hides the skip button and the select-here view.
        if (this.fragment.skipButton.getVisibility() == View.VISIBLE) {
            this.fragment.skipButton.setVisibility(View.GONE);
            this.fragment.selectHereView.setVisibility(View.GONE);
        }
        // Three or more characters show the clear button in place of the GPS button. For example,
        // "Ma" keeps the GPS button and "Mad" shows the clear button.
        if (charSequence.length() >= 3) {
            this.fragment.clearButton.setVisibility(View.VISIBLE);
            this.fragment.gpsButton.setVisibility(View.GONE);
            return;
        }
        this.fragment.clearButton.setVisibility(View.GONE);
        this.fragment.gpsButton.setVisibility(View.VISIBLE);
    }
}

package aplicacion;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

/**
 * Debounces search input and shows either the clear button or the GPS button depending on the text
 * length.
 */
class SearchTextWatcher implements TextWatcher {
    final BuscadorFragment fragment;

    SearchTextWatcher(BuscadorFragment buscadorFragment) {
        this.fragment = buscadorFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs the search 400 ms after the last edit; a newer edit cancels it
        this.fragment.timer = new Timer();
        this.fragment.timer.schedule(new EditableSearchTask(this,editable), 400L);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // onTextChanged runs before afterTextChanged, so the timer from the previous edit is
        // cancelled before a new one replaces it.
        if (this.fragment.timer != null) {
            this.fragment.timer.cancel();
        }
        // 0 is VISIBLE and 8 is GONE. Any edit hides the skip button and the select-here view.
        if (this.fragment.skipButton.getVisibility() == 0) {
            this.fragment.skipButton.setVisibility(8);
            this.fragment.selectHereView.setVisibility(8);
        }
        // Three or more characters show the clear button. Shorter text, including empty, shows the
        // GPS button instead.
        if (charSequence.length() >= 3) {
            this.fragment.clearButton.setVisibility(0);
            this.fragment.gpsButton.setVisibility(8);
            return;
        }
        this.fragment.clearButton.setVisibility(8);
        this.fragment.gpsButton.setVisibility(0);
    }
}

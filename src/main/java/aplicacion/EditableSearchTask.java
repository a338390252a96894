package aplicacion;

import android.text.Editable;

import java.util.TimerTask;

class EditableSearchTask extends TimerTask {
    final SearchTextWatcher watcher;
    final Editable editable;

    EditableSearchTask(SearchTextWatcher watcher, Editable editable) {
        this.watcher = watcher;
        this.editable = editable;
    }

    @Override public void run() {
        // A TimerTask runs off the UI thread, so the search work is posted to the UI thread, and
        // only when isAdded() holds.
        if (watcher.fragment.isAdded()) {
            watcher.fragment.activity.runOnUiThread(new SearchRunnable(this));
        }
    }
}

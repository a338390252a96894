/*
 * Updates the search fragment's views for the current text of an editable search task. It first
 * hides the result count and the not-found view, sets the searching label and scrolls the results
 * to the top. Text of three or more characters shows the loading view and starts
 * BuscadorFragment.searchText. Shorter text shows the examples view instead. Both paths hide the
 * results list.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class SearchRunnable implements Runnable {
    final EditableSearchTask searchTask;

    SearchRunnable(EditableSearchTask editableSearchTask) {
        this.searchTask = editableSearchTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.searchTask.watcher.fragment.resultCountText.setVisibility(View.GONE);
        this.searchTask.watcher.fragment.searchingText.setText(this.searchTask.watcher.fragment.activity.getResources().getString(R.string.buscando_localidad));
        this.searchTask.watcher.fragment.notFoundView.setVisibility(View.GONE);
        this.searchTask.watcher.fragment.resultsList.smoothScrollToPosition(0);
        // Text below three characters, such as "ma", runs no search.
        if (this.searchTask.editable.length() >= 3) {
            this.searchTask.watcher.fragment.examplesView.setVisibility(View.GONE);
            this.searchTask.watcher.fragment.loadingView.setVisibility(View.VISIBLE);
            this.searchTask.watcher.fragment.resultsList.setVisibility(View.GONE);
            BuscadorFragment.searchText(this.searchTask.watcher.fragment, this.searchTask.editable.toString());
            return;
        }
        this.searchTask.watcher.fragment.loadingView.setVisibility(View.GONE);
        this.searchTask.watcher.fragment.examplesView.setVisibility(View.VISIBLE);
        this.searchTask.watcher.fragment.resultsList.setVisibility(View.GONE);
    }
}

package aplicacion;

import aplicacion.tiempo.R;

class SearchRunnable implements Runnable {
    final EditableSearchTask searchTask;

    SearchRunnable(EditableSearchTask editableSearchTask) {
        this.searchTask = editableSearchTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Earlier results and messages are reset on every run, before the length check.
        this.searchTask.owner.fragment.resultCountText.setVisibility(8);
        this.searchTask.owner.fragment.searchingText.setText(this.searchTask.owner.fragment.activity.getResources().getString(R.string.buscando_localidad));
        this.searchTask.owner.fragment.notFoundView.setVisibility(8);
        this.searchTask.owner.fragment.resultsList.smoothScrollToPosition(0);
        // Queries shorter than 3 characters never start a search; the examples are shown instead.
        if (this.searchTask.text.length() >= 3) {
            this.searchTask.owner.fragment.examplesView.setVisibility(8);
            this.searchTask.owner.fragment.loadingView.setVisibility(0);
            this.searchTask.owner.fragment.resultsList.setVisibility(8);
            this.searchTask.owner.fragment.searchLocations(this.searchTask.text.toString());
            return;
        }
        this.searchTask.owner.fragment.loadingView.setVisibility(8);
        this.searchTask.owner.fragment.examplesView.setVisibility(0);
        this.searchTask.owner.fragment.resultsList.setVisibility(8);
    }
}

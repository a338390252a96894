/*
 * Forwards a tap on a list row to FeedbackReasonsFragment: markReportAchievement first, then
 * openWeatherFeedback with the tapped row's position.
 */
package feedback;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final FeedbackReasonsFragment owner;

    ItemClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        owner.markReportAchievement();
        owner.openWeatherFeedback(position);
    }

}

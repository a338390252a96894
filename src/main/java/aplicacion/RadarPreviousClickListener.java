/*
 * Steps the radar animation back by one frame on each click, wrapping from frame 0 to the last
 * frame, and scrolls the progress strip to match.
 */
package aplicacion;

import android.view.View;

class RadarPreviousClickListener implements View.OnClickListener {
    final RadarActivity activity;

    RadarPreviousClickListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.loaded = true;
        // With 5 frames, frame 2 goes to 1, frame 1 takes the else branch to 0, and frame 0 drops
        // below zero and wraps to index 4.
        if (this.activity.currentFrame - 1 > 0) {
            this.activity.currentFrame = this.activity.currentFrame - 1;
        } else if (this.activity.currentFrame - 1 < 0) {
            this.activity.currentFrame = this.activity.frames.size() - 1;
        } else {
            this.activity.currentFrame = 0;
        }
        // The strip offset is cellWidth times the frame index, so frame 3 scrolls to 3 *
        // cellWidth.
        this.activity.progressScroll.scrollTo(this.activity.animator.cellWidth * this.activity.currentFrame, 0);
    }
}

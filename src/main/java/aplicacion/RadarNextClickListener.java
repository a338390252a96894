/*
 * Advances the radar animation by one frame on each click, wrapping past the last frame back to 0,
 * and scrolls the progress strip to that frame.
 */
package aplicacion;

import android.view.View;

class RadarNextClickListener implements View.OnClickListener {
    final RadarActivity activity;

    RadarNextClickListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.loaded = true;
        // With 5 frames, frame 2 goes to 3, frame 3 takes the else branch to the last index 4, and
        // frame 4 overflows to 0.
        if (this.activity.currentFrame + 1 < this.activity.frames.size() - 1) {
            this.activity.currentFrame = this.activity.currentFrame + 1;
        } else if (this.activity.currentFrame + 1 > this.activity.frames.size() - 1) {
            this.activity.currentFrame = 0;
        } else {
            this.activity.currentFrame = this.activity.frames.size() - 1;
        }
        this.activity.progressScroll.scrollTo(this.activity.animator.cellWidth * this.activity.currentFrame, 0);
    }
}

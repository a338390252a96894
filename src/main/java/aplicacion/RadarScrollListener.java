/*
 * Scroll listener that ties the radar timeline's horizontal scroll position to the frame on
 * display.
 */
package aplicacion;

import android.view.ViewTreeObserver;

class RadarScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final RadarActivity activity;

    RadarScrollListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    @Override
    public void onScrollChanged() {
        // Frame index under the current scroll position
        int round = Math.round(((float) this.activity.progressScroll.getScrollX()) * 1.0f / this.activity.animator.cellWidth);
        // The frame is not changed when frames is null, the index is unchanged or out of range, or
        // the user started playback; in those cases the frame is only reset if loaded.
        if (this.activity.frames == null || this.activity.currentFrame == round || round >= this.activity.frames.size() || this.activity.userStartedPlayback) {
            if (this.activity.loaded) {
                this.activity.resetFrame();
            }
        } else {
            this.activity.currentFrame = round;
            // Fills the animator's data only when it is missing, starting at the new frame.
            if (this.activity.animator.isDataMissing()) {
                this.activity.animator.setData(this.activity.frames, this.activity.currentFrame);
            }
            this.activity.resetFrame();
        }
        // The flag is consumed by a single scroll event; later events move the frame again unless
        // it is set anew.
        this.activity.userStartedPlayback = false;
    }
}

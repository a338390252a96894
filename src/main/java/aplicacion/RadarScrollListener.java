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
        int round = Math.round(((float) this.activity.progressScroll.getScrollX()) * 1.0f / this.activity.animator.d);
        // With missing frames, an unchanged frame, an index past the last, or the flag set, the
        // frame is only reset, and only if loaded.
        if (this.activity.frames == null || this.activity.currentFrame == round || round >= this.activity.frames.f() || this.activity.userStartedPlayback) {
            if (this.activity.loaded) {
                this.activity.resetFrame();
            }
        } else {
            this.activity.currentFrame = round;
            if (this.activity.animator.b()) {
                this.activity.animator.b(this.activity.frames, this.activity.currentFrame);
            }
            this.activity.resetFrame();
        }
        // The flag covers a single scroll event and is cleared after every callback.
        this.activity.userStartedPlayback = false;
    }
}

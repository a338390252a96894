/*
 * Any touch on the radar view stops its animation, turns off auto-repeat and deselects the play
 * button. Returning false leaves the event unconsumed, so the view still handles it.
 */
package aplicacion;

import android.view.MotionEvent;
import android.view.View;

class RadarTouchListener implements View.OnTouchListener {
    final RadarActivity activity;

    RadarTouchListener(RadarActivity radarActivity) {
        activity = radarActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.animator.cancelAnimation();
        this.activity.animator.setAutoRepeat(false);
        this.activity.playButton.setSelected(false);
        return false;
    }
}

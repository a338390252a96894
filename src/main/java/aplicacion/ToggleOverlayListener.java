/*
 * Toggles the map legend panel. A visible panel is hidden through the activity's animation and
 * loses its shadow. A hidden panel is shown, slid in from above, marked selected, and then the
 * activity builds the legend content.
 */
package aplicacion;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

class ToggleOverlayListener implements View.OnClickListener {
    ToggleOverlayListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    private final MapaImagenActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.legendLayout.getVisibility() == View.VISIBLE) {
            v.setSelected(false);
            activity.animateLegends();
            activity.shadowView.setVisibility(View.GONE);
        } else {
            activity.legendLayout.setVisibility(View.VISIBLE);
            // The height is read right after the panel is made visible and sets the slide start.
            int height = activity.legendLayout.getHeight();
            activity.shadowView.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = new ValueAnimator();
            // The animation runs from minus the panel height to 0. For a panel 300 px tall that is
            // -300 to 0, and the overshoot briefly goes past 0 before settling. The activity's
            // listener receives each value.
            valueAnimator.setIntValues(-height, 0);
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(activity.createAnimatorListener());
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            v.setSelected(true);
            activity.buildLegends();
        }
    }
}

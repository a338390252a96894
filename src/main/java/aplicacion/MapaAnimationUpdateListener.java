/*
 * Turns each frame of an integer ValueAnimator into a vertical offset on MapaImagenActivity's
 * legend views. legendLayout always moves by the animated value, while legendsButton follows it
 * only on large screens or in portrait, so in landscape on smaller screens the button stays where
 * it is.
 */
package aplicacion;

import android.animation.ValueAnimator;
import android.content.res.Configuration;

class MapaAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MapaImagenActivity activity;

    MapaAnimationUpdateListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // throws ClassCastException.
        Integer value = (Integer) animation.getAnimatedValue();
        this.activity.legendLayout.setTranslationY(value.intValue());
        if (this.activity.isLargeScreen
                || this.activity.resources.getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            this.activity.legendsButton.setTranslationY(value.intValue());
        }
    }
}

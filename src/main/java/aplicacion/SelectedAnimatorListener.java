/*
 * Animator listener that, when the animation starts rather than when it ends, sets the holder's
 * favourite icon to the stored selected flag.
 */
package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// ForecastAdapter

class SelectedAnimatorListener extends AnimatorListenerAdapter {
  final ForecastAdapter.CurrentWeatherHolder holder;
  final boolean selected;
  SelectedAnimatorListener(ForecastAdapter.CurrentWeatherHolder _holder, boolean _selected) { holder = _holder; selected = _selected; }
  @Override
  public void onAnimationStart(Animator animation) {
    holder.favoriteIcon.setSelected(selected);
  }
}

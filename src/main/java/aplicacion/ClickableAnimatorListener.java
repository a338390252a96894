/*
 * When an animation ends, makes the clickable view inside root and the holder's extension layout
 * clickable again, so they accept taps only after the animation has finished.
 */
package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import aplicacion.tiempo.R;

class ClickableAnimatorListener extends AnimatorListenerAdapter {

    final HourlyForecastAdapter.HourViewHolder holder;
    final View root;

    ClickableAnimatorListener(HourlyForecastAdapter.HourViewHolder holder, View root) {

        this.holder = holder;
        this.root = root;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        root.findViewById(R.id.clickable).setClickable(true);
        holder.extensionLayout.setClickable(true);
    }
}

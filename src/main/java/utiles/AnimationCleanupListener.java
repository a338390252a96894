/*
 * Animator listener that clears the static Share.sharing flag when the animation starts. When the
 * animation ends it clears the busy flag of its Share instance and removes the given view from its
 * container.
 */
package utiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class AnimationCleanupListener extends AnimatorListenerAdapter {
    final View view;
    final ViewGroup container;
    final Share share;

    AnimationCleanupListener(Share share, ViewGroup container, View view) {
        this.share = share;
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        share.busy = false;
        // Without a container, only the busy flag is cleared and the view stays where it is.
        if (this.container != null) {
            this.container.removeView(this.view);
        }

    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        Share.sharing = false;
    }
}

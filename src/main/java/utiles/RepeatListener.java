/*
 * On each restart of the looping animator, if the timeline's autoRepeat is set, moves it to the
 * stored initialOffset position instead of leaving it at the start.
 */
package utiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RepeatListener extends AnimatorListenerAdapter
{
    final HorizontalTimeline timeline;

    RepeatListener(HorizontalTimeline timeline)
    {
        this.timeline = timeline;
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
        super.onAnimationRepeat(animation);
        if (timeline.autoRepeat)
            timeline.animateTo(timeline.initialOffset);
    }
}

package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class WidgetConfigHideAnimatorB extends AnimatorListenerAdapter {
    final WidgetConfiguracionActivity activity;
    final View view;

    WidgetConfigHideAnimatorB(WidgetConfiguracionActivity widgetConfiguracionActivity, View view) {
        this.activity = widgetConfiguracionActivity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // GONE is set only once the animation has ended, so it plays visibly and then frees
        // the view's space.
        this.view.setVisibility(View.GONE);
    }
}

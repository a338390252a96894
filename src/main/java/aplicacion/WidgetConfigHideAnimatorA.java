package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class WidgetConfigHideAnimatorA extends AnimatorListenerAdapter {
    final WidgetConfiguracionActivity activity;
    final View view;

    WidgetConfigHideAnimatorA(WidgetConfiguracionActivity widgetConfiguracionActivity, View view) {
        this.activity = widgetConfiguracionActivity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // View.GONE is applied only after the animation ends; the view then stops taking
        // layout space.
        this.view.setVisibility(View.GONE);
    }
}

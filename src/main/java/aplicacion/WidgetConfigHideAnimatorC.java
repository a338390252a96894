package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class WidgetConfigHideAnimatorC extends AnimatorListenerAdapter {
    final WidgetConfiguracionActivity activity;
    final View view;

    WidgetConfigHideAnimatorC(WidgetConfiguracionActivity widgetConfiguracionActivity, View view) {
        this.activity = widgetConfiguracionActivity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Visibility becomes GONE only after the animation finishes, so it runs visibly before
        // the view releases its space.
        this.view.setVisibility(View.GONE);
    }
}

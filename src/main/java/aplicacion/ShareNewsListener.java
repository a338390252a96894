/*
 * Shares the adapter's current news article. It first plays the share icon's animation and then
 * hands the URL to Share and logs the event. With no news item or no URL, the tap does nothing,
 * not even the animation.
 */
package aplicacion;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import utiles.Share;

class ShareNewsListener implements View.OnClickListener {
    ShareNewsListener(ForecastAdapter.NewsHolder holder, ForecastAdapter generator) {
        this.holder = holder;
        this.generator = generator;
    }

    private final ForecastAdapter.NewsHolder holder;
    private final ForecastAdapter generator;

    @Override
    public void onClick(View v) {
        if (generator.news != null) {
            String url = generator.news.getUrl();
            if (url != null) {
                // From Android N the drawable is cast to the framework AnimatedVectorDrawable, and
                // on M it is cast to the compat class. Older versions share without animating.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable)
                            holder.shareButton.getDrawable();
                    avd.start();
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable drawable = holder.shareButton.getDrawable();
                    AnimatedVectorDrawableCompat mAvd = (AnimatedVectorDrawableCompat) drawable;
                    mAvd.start();
                }
                new Share(generator.activity).shareNews(url);
                generator.analytics.trackEvent("localidad_noticia", "compartir");
            }
        }
    }
}

/*
 * Plays the share icon's animation and then shares the card's map. Radar cards go through a
 * separate share method and analytics event.
 */
package aplicacion;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import mapas.TipoMapa;

import utiles.Share;

class ShareMapListener implements View.OnClickListener {
    ShareMapListener(ForecastAdapter.NewsHolder holder, ForecastAdapter generator) {
        this.holder = holder;
        this.generator = generator;
    }

    private final ForecastAdapter.NewsHolder holder;
    private final ForecastAdapter generator;

    @Override
    public void onClick(View v) {
        // From Android N the drawable is cast to the framework AnimatedVectorDrawable, and on M it
        // is cast to the compat class. Below M no animation plays, but sharing still happens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable)
                    holder.mapShareButton.getDrawable();
            avd.start();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable drawable = holder.mapShareButton.getDrawable();
            AnimatedVectorDrawableCompat mAvd = (AnimatedVectorDrawableCompat) drawable;
            mAvd.start();
        }
        // Any map type other than RADAR is shared by type and logged as a map share. Radar uses
        // its own share call and event name.
        if (holder.mapType != TipoMapa.RADAR) {
            new Share(generator.activity).shareMap(
                    holder.mapType);
            generator.analytics.trackEvent("localidad_mapa", "compartir");
        } else {
            new Share(generator.activity).shareRadar();
            generator.analytics.trackEvent("localidad_radar", "compartir");
        }
    }
}

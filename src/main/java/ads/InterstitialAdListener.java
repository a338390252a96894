package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

// Clase para eventos durante la carga o recarga de anuncios intersticiales.
class InterstitialAdListener extends AdListener
{
    final AdManager manager;

    final Activity activity;

    InterstitialAdListener(AdManager manager, Activity activity)
    {
        this.manager = manager;
        this.activity = activity;
    }

    // Al cargarse el anuncio se muestra y se descarta.
    @Override
    public void onAdLoaded()
    {
        // interstitial may already be null if showInterstitial cleared it. Detaching the listener
        // and clearing the reference makes this run only once per ad.
        if (!activity.isFinishing() && (manager.interstitial != null))
        {
            manager.interstitial.show();
            manager.interstitial.setAdListener(null);
            manager.interstitial = null;
        }
    }
}

// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (Google Ad Manager, play-services-ads
// 19.x): an empty view that serves no ad. Each loadAd reports to the listener, on the main thread, that no ad
// was filled (onAdFailedToLoad with ERROR_CODE_NO_FILL), so the app's own fallbacks run.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout
{
    private AdSize[] adSizes;
    private AdListener adListener;
    private PublisherAdRequest lastRequest;

    public PublisherAdView(Context context)
    {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSizes(AdSize... sizes)
    {
        adSizes = sizes;
    }

    // Tamaño del anuncio mostrado: ninguno, porque no se sirven anuncios.
    public AdSize getAdSize()
    {
        return null;
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd(PublisherAdRequest request)
    {
        lastRequest = request;
        PublisherAdRequest.reportNoFill(adListener);
    }

    // Última petición cargada (no es del SDK: deja comprobar los datos de la petición).
    public PublisherAdRequest getLastRequest()
    {
        return lastRequest;
    }
}

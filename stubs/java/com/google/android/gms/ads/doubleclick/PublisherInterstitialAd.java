// Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd (Google Ad Manager,
// play-services-ads 19.x): serves no ad. loadAd reports to the listener, on the main thread, that no ad was
// filled (onAdFailedToLoad with ERROR_CODE_NO_FILL); isLoaded stays false and show does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd
{
    private String adUnitId;
    private AdListener adListener;
    private PublisherAdRequest lastRequest;

    public PublisherInterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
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

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }

    // Última petición cargada (no es del SDK: deja comprobar los datos de la petición).
    public PublisherAdRequest getLastRequest()
    {
        return lastRequest;
    }
}

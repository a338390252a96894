// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, play-services-ads 19.x): the ad
// service is not available here. Only the callbacks the app overrides; the stand-in ad views only ever call
// onAdFailedToLoad with the no-fill code.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdLoaded()
    {
    }
}

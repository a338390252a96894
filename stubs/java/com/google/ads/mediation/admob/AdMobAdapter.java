// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK, play-services-ads 19.x):
// only used as the key under which the app adds its network extras ("npa"=1) to an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
    private AdMobAdapter()
    {
    }
}

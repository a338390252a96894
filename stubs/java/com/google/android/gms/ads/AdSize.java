// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, play-services-ads 19.x): the ad
// formats the app asks for, with their size text ("320x100_as", ...).
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize("320x50_mb");
    public static final AdSize FULL_BANNER = new AdSize("468x60_as");
    public static final AdSize LARGE_BANNER = new AdSize("320x100_as");
    public static final AdSize LEADERBOARD = new AdSize("728x90_as");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize("300x250_as");
    public static final AdSize SMART_BANNER = new AdSize("smart_banner");
    public static final AdSize FLUID = new AdSize("fluid");

    private final String text;

    private AdSize(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}

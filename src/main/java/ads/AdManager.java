package ads;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import aplicacion.HorasActivity;
import aplicacion.TiempoActivity;
import aplicacion.tiempo.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import config.AppSettings;
import config.RatingData;
import config.RatingRepository;

import utiles.AppUtils;

import localidad.LocationManager;

// Publicidad de Google Ads.
public class AdManager
{
    // Texto con los datos de la localidad si se ha determinado.
    private String location;

    // Orientación de la pantalla.
    private int orientation;

    private AppSettings settings;

    // Anuncio intersticial para reutilizarlo.
    PublisherInterstitialAd interstitial;

    /**
     * Single shared instance. The activity passed to getInstance is used only on the first call.
     */
    private static AdManager instance = null;

    /**
     * location is taken from the first saved location only at creation; buildNativeAd may replace
     * it later.
     */
    private AdManager(Activity activity)
    {
        LocationManager locations = LocationManager.getInstance(activity);

        if (locations.size() > 0)
        {
            location = locations.getLocationAt(0).getUrl();
        }

        settings = AppSettings.getInstance(activity);
    }

    // Carga un anuncio nativo en una actividad.
    public void loadFluidAd(Activity activity, String gpsLocation)
    {
        View adContainer = activity.findViewById(R.id.native_ad_container);
        // The activity must contain native_ad_container; only the inner fluid_ad may be absent.
        PublisherAdView fluidAdView = adContainer.findViewById(R.id.fluid_ad);

        if (fluidAdView != null)
        {
            // Se establecen los tipos de anuncio aceptados.
            if (!AppUtils.isTabletScreen(activity))
            {
                fluidAdView.setAdSizes(AdSize.FLUID, AdSize.LARGE_BANNER);
            }
            else
            {
                fluidAdView.setAdSizes(AdSize.LEADERBOARD, AdSize.FULL_BANNER);
            }

            // Se cargan los datos de estos anuncios.
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

            // Se piden anuncios no personalizados si así lo indica la configuración.
            if (settings.getConsentStatus() == 1)
            {
                // Only consent status 1 adds the "npa" extra. Any other value sends the request
                // without it.
                Bundle nonPersonalizedFlag = new Bundle();
                nonPersonalizedFlag.putString("npa", "1");

                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedFlag);
            }

            // The GPS text is used for this request only and is not stored in location.
            if ((gpsLocation != null) && !gpsLocation.isEmpty())
            {
                adRequest.setContentUrl(gpsLocation);
            }

            // The listener receives the whole container, so a failed load hides all of it.
            fluidAdView.setAdListener(new FluidAdListener(this, adContainer));

            try
            {
                // Any error while loading hides the container instead of reaching the caller.
                fluidAdView.loadAd(adRequest.build());
            }
            catch (Throwable error)
            {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    // Carga el banner publicitario de una actividad.
    public void loadBanner(Activity activity)
    {
        PublisherAdView publisherAdView = activity.findViewById(R.id.frame_publicidad);

        if (publisherAdView != null)
        {
            // Sólo se muestra el anuncio cuando la orientación está vertical, excepto en tabletas,
            // donde también se puede mostrar en horizontal.
            if (!AppUtils.isTabletScreen(activity) && (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE))
            {
                // The ad is still requested below while hidden.
                publisherAdView.setVisibility(View.GONE);
            }
            else
            {
                publisherAdView.setVisibility(View.VISIBLE);
            }

            // Se incluyen todos los formatos de anuncio admitidos.
            if (!AppUtils.isTabletScreen(activity))
            {
                if (AppUtils.isTallScreen(activity))
                {
                    publisherAdView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
                }
                else
                {
                    publisherAdView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
                }
            }
            else
            {
                publisherAdView.setAdSizes(AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.SMART_BANNER);
            }

            // Se cargan los datos del anuncio.
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

            // Se piden anuncios no personalizados si así lo indica la configuración.
            if (settings.getConsentStatus() == 1)
            {
                Bundle nonPersonalizedFlag = new Bundle();
                nonPersonalizedFlag.putString("npa", "1");

                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedFlag);
            }

            if ((location != null) && !location.isEmpty())
            {
                adRequest.setContentUrl(location);
            }

            try
            {
                publisherAdView.loadAd(adRequest.build());
            }
            catch (Throwable error)
            {
                publisherAdView.setVisibility(View.GONE);
            }
        }
    }

    // Muestra el anuncio intersticial, recargándolo antes si la orientación ha cambiado.
    public void showInterstitial(Activity activity)
    {
        // Every error is swallowed, so a failure here never reaches the caller.
        try
        {
            // Se recarga el anuncio intersticial si la orientación ha cambiado.
            if (orientation != activity.getResources().getConfiguration().orientation)
            {
                // A mismatch replaces the interstitial with a new request before the checks below.
                // Before the first loadInterstitial, orientation is 0, which matches neither
                // portrait nor landscape, so a load is triggered.
                loadInterstitial(activity);
            }

            // Se muestra el anuncio intersticial si está precargado, o cuando termine de cargarse.
            if (interstitial != null)
            {
                // When isLoaded() is true, show() is called and the reference is dropped so the ad is not
                // reused. Otherwise, InterstitialAdListener performs the same steps later.
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                    interstitial = null;
                }
                else
                {
                    interstitial.setAdListener(new InterstitialAdListener(this, activity));
                }
            }
        }
        catch (Throwable error)
        {
        }
    }

    public static AdManager getInstance(Activity activity)
    {
        if (instance == null)
        {
            instance = new AdManager(activity);
        }

        return instance;
    }

    // Crea un anuncio nativo para la vista de horas.
    public View createHoursNativeAd(HorasActivity activity, ViewGroup containerView, String gpsLocation,
                                    boolean hasHeader)
    {
        return buildNativeAd(activity, containerView, gpsLocation, hasHeader);
    }

    // Crea un anuncio nativo para la vista de días.
    public View createDaysNativeAd(TiempoActivity activity, ViewGroup containerView)
    {
        return buildNativeAd(activity, containerView, null, false);
    }

    // Crea las vistas para un anuncio de Google y lo carga.
    private View buildNativeAd(Activity activity, ViewGroup containerView, String gpsLocation,
                               boolean hasHeader)
    {
        // Se guarda el texto de la localidad GPS.
        if ((gpsLocation != null) && !gpsLocation.isEmpty())
        {
            // The stored GPS text is also used by later banners and interstitials.
            location = gpsLocation;
        }

        // 10 dp in pixels, for example 30 at density 3.0. It is passed to the listener for the
        // container margins.
        int margin = (int)(10 * activity.getResources().getDisplayMetrics().density);
        View view;

        // El anuncio va en un layout distinto según la vista.
        if (activity instanceof HorasActivity)
        {
            // attachToRoot is false, so the caller must add the returned view.
            view = LayoutInflater.from(activity).inflate(R.layout.anuncio_nativo_horas_dfp, containerView, false);
        }
        else
        {
            view = LayoutInflater.from(activity).inflate(R.layout.anuncio_nativo_dias_dfp, containerView, false);
        }

        PublisherAdView fluidAdView = view.findViewById(R.id.fluid_ad);

        // Without fluid_ad, the inflated view is returned and no request is made.
        if (fluidAdView != null)
        {
            // Se establecen los tipos de anuncio aceptados.
            if (!AppUtils.isTabletScreen(activity))
            {
                if (AppUtils.isTallScreen(activity))
                {
                    fluidAdView.setAdSizes(AdSize.FLUID, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE);
                }
                else
                {
                    fluidAdView.setAdSizes(AdSize.FLUID, AdSize.LARGE_BANNER);
                }
            }
            else
            {
                fluidAdView.setAdSizes(AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.MEDIUM_RECTANGLE);
            }

            // Se cargan los datos del anuncio.
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

            // Se piden anuncios no personalizados si así lo indica la configuración.
            if (settings.getConsentStatus() == 1)
            {
                Bundle nonPersonalizedFlag = new Bundle();
                nonPersonalizedFlag.putString("npa", "1");

                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedFlag);
            }

            if ((location != null) && !location.isEmpty())
            {
                adRequest.setContentUrl(location);
            }

            fluidAdView.setAdListener(new NativeAdListener(this, activity, view, hasHeader, fluidAdView, margin));

            try
            {
                fluidAdView.loadAd(adRequest.build());
            }
            catch (Throwable error)
            {
                RelativeLayout adContainer = view.findViewById(R.id.ad_container);
                adContainer.setVisibility(View.GONE);
            }
        }

        return view;
    }

    // Carga un anuncio intersticial en una actividad.
    public void loadInterstitial(Activity activity)
    {
        // Saved so that showInterstitial can detect an orientation change.
        orientation = activity.getResources().getConfiguration().orientation;

        interstitial = new PublisherInterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.id_publi_interstitial));

        PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

        // Se piden anuncios no personalizados si así lo indica la configuración.
        if (settings.getConsentStatus() == 1)
        {
            Bundle nonPersonalizedFlag = new Bundle();
            nonPersonalizedFlag.putString("npa", "1");

            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedFlag);
        }

        // Se incluye la antigüedad de la aplicación y su calificación como datos adicionales.
        int appAgeStatus = 1;

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("aplicacion.tiempo", 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long currentTime = System.currentTimeMillis();
            // Whole days since install, truncated at 86,400,000 ms per day. For example, 45.9 days
            // counts as 45 and gives status 2.
            long daysAge = (currentTime - firstInstallTime) / 86400000;

            // Buckets are checked from the highest down. From 7 to 29 days, none matches and the
            // value stays 1.
            if (daysAge >= 365)
            {
                appAgeStatus = 5; // Un año o más.
            }
            else if (daysAge >= 180)
            {
                appAgeStatus = 4; // 6 meses o más.
            }
            else if (daysAge >= 90)
            {
                appAgeStatus = 3; // 3 meses o más.
            }
            else if (daysAge >= 30)
            {
                appAgeStatus = 2; // 1 mes o más.
            }
            else if (daysAge < 7)
            {
                appAgeStatus = 0; // Menos de 1 semana.
            }
        }
        catch (Exception ignored)
        {
            appAgeStatus = 6; // No se pudo leer la fecha de instalación.
        }

        adRequest.addCustomTargeting("antiguedad", String.valueOf(appAgeStatus));

        RatingData ratingData = RatingRepository.getInstance(activity).getRating();
        // Without stored rating data, the value 2 is sent.
        int ratingStars = (ratingData != null) ? ratingData.getTipo().getValue() : 2;

        adRequest.addCustomTargeting("valoracion", String.valueOf(ratingStars));

        // Se incluye el texto de la localidad GPS.
        if ((location != null) && !location.isEmpty())
        {
            adRequest.setContentUrl(location);
        }

        // Load errors are ignored, and interstitial stays assigned.
        try
        {
            PublisherAdRequest request = adRequest.build();
            interstitial.loadAd(request);
        }
        catch (Throwable error)
        {
        }
    }

    // Carga los datos de un anuncio MREC de una actividad.
    public void loadMrecAd(Activity activity, String gpsLocation)
    {
        View adContainer = activity.findViewById(R.id.mrec_ad_container);
        // The activity must contain mrec_ad_container; only the inner mrec_ad may be absent.
        PublisherAdView mrecAdView = adContainer.findViewById(R.id.mrec_ad);

        if (mrecAdView != null)
        {
            // Se establecen los tipos de anuncio aceptados.
            if (!AppUtils.isTabletScreen(activity))
            {
                mrecAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            }
            else
            {
                mrecAdView.setAdSizes(AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.MEDIUM_RECTANGLE);
            }

            // Se cargan los datos de estos anuncios.
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

            // Se piden anuncios no personalizados si así lo indica la configuración.
            if (settings.getConsentStatus() == 1)
            {
                Bundle nonPersonalizedFlag = new Bundle();
                nonPersonalizedFlag.putString("npa", "1");

                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedFlag);
            }

            if ((gpsLocation != null) && !gpsLocation.isEmpty())
            {
                adRequest.setContentUrl(gpsLocation);
            }

            // As with the fluid ad, the listener receives the whole container.
            mrecAdView.setAdListener(new MrecAdListener(this, adContainer));

            try
            {
                mrecAdView.loadAd(adRequest.build());
            }
            catch (Throwable error)
            {
                adContainer.setVisibility(View.GONE);
            }
        }
    }
}

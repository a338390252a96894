/*
 * Handles the load result of a PublisherAdView that sits inside an inflated native ad view. On
 * failure it hides the ad container; on success it hides the loading indicator, can move the view
 * down and show a top line when a header is present, and sets the container margins from the size
 * that was served. Both callbacks do nothing once the activity is finishing, so views of an
 * activity that is closing are not touched. AdManager.buildNativeAd creates one listener per
 * inflated view and passes in the margin already converted to pixels.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aplicacion.tiempo.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

// Clase para eventos durante la carga o recarga de un anuncio nativo.
class NativeAdListener extends AdListener
{
    final AdManager manager;

    final Activity activity;

    final View view;

    final boolean hasHeader;

    final PublisherAdView adView;

    final int margin;

    NativeAdListener(AdManager manager, Activity activity, View view, boolean hasHeader, PublisherAdView adView,
                     int margin)
    {
        this.manager = manager;
        this.activity = activity;
        this.view = view;
        this.hasHeader = hasHeader;
        this.adView = adView;
        this.margin = margin;
    }

    // Si falla la carga del anuncio, se oculta el contenedor.
    @Override
    public void onAdFailedToLoad(int error)
    {
        if (!activity.isFinishing())
        {
            RelativeLayout adContainer = view.findViewById(R.id.ad_container);
            adContainer.setVisibility(View.GONE);
        }
    }

    // Al cargarse el anuncio se oculta el indicador de carga y se ajusta su presentación.
    @Override
    public void onAdLoaded()
    {
        if (!activity.isFinishing())
        {
            view.findViewById(R.id.loading).setVisibility(View.GONE);

            // Se cambia el margen superior y se muestra la línea superior.
            if (hasHeader)
            {
                // The cast requires the view's layout parameters to be MarginLayoutParams or a
                // subclass, or it throws a ClassCastException.
                ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                float density = activity.getResources().getDisplayMetrics().density;

                // Only the top margin changes, to 32 dp in pixels: at density 2.0 this is 64 px,
                // and the other three margins keep their values.
                viewParams.setMargins(viewParams.leftMargin, (int)(density * 32.0F), viewParams.rightMargin,
                        viewParams.bottomMargin);
                view.setLayoutParams(viewParams);
                view.findViewById(R.id.linea_superior).setVisibility(View.VISIBLE);
            }

            // Se ajustan los márgenes al tamaño de anuncio.
            RelativeLayout adContainer = view.findViewById(R.id.ad_container);
            AdSize adSize = adView.getAdSize();

            if (adSize != null)
            {
                // These new parameters replace whatever the container had from the layout, and
                // LinearLayout parameters only take effect if the container's parent is a
                // LinearLayout.
                LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                String adSizeText = adSize.toString();

                // The size's string form is compared with four fixed values. Those sizes get the
                // margin above and below, so a margin of 10 dp at density 3 gives 30 px. Any other
                // size, fluid included, gets no margins.
                if (adSizeText.contentEquals("320x100_as") || adSizeText.contentEquals("300x250_as")
                        || adSizeText.contentEquals("728x90_as") || adSizeText.contentEquals("468x60_as"))
                {
                    containerLayout.setMargins(0, margin, 0, margin);
                }
                else
                {
                    containerLayout.setMargins(0, 0, 0, 0);
                }

                adContainer.setLayoutParams(containerLayout);
            }
            else
            {
                // With no served size there is nothing to fit the container to, so it is hidden.
                adContainer.setVisibility(View.GONE);
            }
        }
    }
}

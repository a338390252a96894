package ads;

import android.view.View;

import aplicacion.tiempo.R;

import com.google.android.gms.ads.AdListener;

// Clase para eventos durante la carga o recarga de un anuncio MREC.
class MrecAdListener extends AdListener
{
    final AdManager manager;

    final View loadingView;

    MrecAdListener(AdManager manager, View loadingView)
    {
        this.manager = manager;
        this.loadingView = loadingView;
    }

    // Si falla la carga del anuncio, se oculta el contenedor.
    @Override
    public void onAdFailedToLoad(int error)
    {
        // Hides the whole container passed as loadingView, not just the indicator.
        loadingView.setVisibility(View.GONE);
    }

    // Al cargarse el anuncio se oculta el indicador de carga.
    @Override
    public void onAdLoaded()
    {
        // Only the indicator inside the container is hidden.
        loadingView.findViewById(R.id.loading_mrec_ad).setVisibility(View.GONE);
    }
}

// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Ad Manager, play-services-ads
// 19.x): no request leaves the device. The request keeps the network extras the app put in it (such as
// "npa"=1 for non-personalised ads) so they can be read back; targeting and content URL go nowhere.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest
{
    // Código de error cuando no hay anuncio para la petición.
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;

    private PublisherAdRequest(Builder builder)
    {
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    // Extras de la red de mediación indicada, o null si no se añadieron.
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        return networkExtras.get(adapterClass);
    }

    public static final class Builder
    {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
        {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value)
        {
            return this;
        }

        public Builder setContentUrl(String url)
        {
            return this;
        }

        public PublisherAdRequest build()
        {
            return new PublisherAdRequest(this);
        }
    }

    // Sin anuncios que servir: el listener recibe "sin relleno" en el hilo principal, como haría el SDK.
    static void reportNoFill(final AdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}

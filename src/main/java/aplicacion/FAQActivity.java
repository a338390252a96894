/*
 * Shows the FAQ help page in a WebView. The address is the selected country's forecast base URL
 * plus the app's language id and one-letter unit codes read from AppSettings. Links the page opens
 * stay in the WebView when DeepLinkHandler reports them as internal; any other link goes to an
 * outside ACTION_VIEW activity. The loading bar is hidden once a page finishes. When started with
 * a true "configoption" extra, a settings shortcut is shown whose clicks go to
 * FAQOpcionesOpenListener.
 */
package aplicacion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import analytics.AnalyticsTracker;

import deepLink.DeepLinkHandler;

import temas.TemperatureThemeMap;
import temas.ThemeManager;

import utiles.DateTimeUtils;

/* Activity para mostrar la página WEB con las preguntas frecuentes */
public class FAQActivity extends AppCompatActivity
{
	/**
	 * Link classifier shared by both shouldOverrideUrlLoading overloads.
	 */
	private DeepLinkHandler deepLinks = DeepLinkHandler.getInstance();
	private ProgressBar loadingBar;
	Activity activity;

	private class FaqWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(final WebView view,final String url)
		{
			// Se elimina la ProgresBar cuando se ha terminado de cargar la página
			if(loadingBar!=null)loadingBar.setVisibility(View.GONE);
		}

		/**
		 * Request-based overload used from API 24 on; the String overload below applies the same
		 * rule on older platforms.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,final WebResourceRequest request)
		{
			// Returning false lets the WebView load an internal link itself; returning true after
			// starting the intent cancels the in-view load.
			if(deepLinks.isInternalLink(request.getUrl().toString()))return false;
			final Intent localIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,final String url)
		{
			if(deepLinks.isInternalLink(url))return false;
			final Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
			return true;
		}
	}

	private View.OnClickListener configClickListener()
	{
		return new FAQOpcionesOpenListener(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
	}

	/* Se añade el contenido de la WEB a la Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		final TemperatureThemeMap tema = ThemeManager.getInstance(this).getCurrentTheme();
		setTheme(tema.getThemeForTemperature(0).getStyleId());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		final AppSettings settings = AppSettings.getInstance(this);
		this.loadingBar = (ProgressBar) findViewById(R.id.loading);
		activity = this;
		final Toolbar toolbar = (Toolbar) findViewById(R.id.cabecera_premium);
		toolbar.setTitle(R.string.faq_help);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setNavigationIcon(R.drawable.atras);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new FAQCloseListener(this));
		final Bundle extras = getIntent().getExtras();
		// getBoolean gives false for a missing key, so only an explicit true shows the shortcut;
		// extras is null when the intent carries none, hence the null check.
		if(extras!=null&&extras.getBoolean("configoption"))
		{
			final TextView configFaq = (TextView) findViewById(R.id.config_faq);
			configFaq.setVisibility(View.VISIBLE);
			configFaq.setOnClickListener(configClickListener());
			final VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.settings_alpha, null);
			// create can return null; then no tint is applied and the text is set with a null
			// start drawable.
			if(drawable!=null)
			{
				drawable.setTint(getResources().getColor(R.color.verde));
			}
			configFaq.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// setCompoundDrawablePadding takes pixels, so this is 5 px.
			configFaq.setCompoundDrawablePadding(5);
		}
		final Locality selectedCountry = PaisesControlador.getInstance(this).getSelectedCountry();
		final String idiomaApp = settings.getIdiomaId();
		// Temperature code: setting 1 gives f, 2 gives k, and any other value keeps c.
		String tempApp = "c";
		switch(settings.getUnidadTemperatura())
		{
			case 1:
			{
				tempApp = "f";
				break;
			}
			case 2:
			{
				tempApp = "k";
				break;
			}
		}
		// Precipitation code: 1 gives i, 2 gives l, and any other value keeps m.
		String rainApp = "m";
		switch(settings.getUnidadPrecipitacion())
		{
			case 1:
			{
				rainApp = "i";
				break;
			}
			case 2:
			{
				rainApp = "l";
				break;
			}
		}
		// Wind code: 1 gives s, 2 gives m, 3 gives n, 4 gives b, and any other value keeps k.
		String windApp = "k";
		switch(settings.getUnidadVelocidad())
		{
			case 1:
			{
				windApp = "s";
				break;
			}
			case 4:
			{
				windApp = "b";
				break;
			}
			case 2:
			{
				windApp = "m";
				break;
			}
			case 3:
			{
				windApp = "n";
				break;
			}
			default:
		}
		// Pressure code: 1 gives t, 2 gives i, 3 gives k, 4 gives h, and any other value keeps m.
		String pressApp = "m";
		switch(settings.getUnidadPresion())
		{
			case 1:
			{
				pressApp = "t";
				break;
			}
			case 3:
			{
				pressApp = "k";
				break;
			}
			case 2:
			{
				pressApp = "i";
				break;
			}
			case 4:
			{
				pressApp = "h";
				break;
			}
			default:
		}
		// Snow length code: only setting 1 switches to f; every other value stays m.
		String snowApp = "m";
		switch(settings.getUnidadLongitud())
		{
			case 1:
			{
				snowApp = "f";
				break;
			}
		}
		// Example: temperature 1, precipitation 2, speed 3 and the other units at 0 give the base
		// URL followed by /peticiones/faq_app.php?lang=<language
		// id>&plat=and&temp=f&rain=l&wind=n&snow=m&press=m.
		final String url = selectedCountry.getForecastUrl()+"/peticiones/faq_app.php?"+"lang="+idiomaApp+"&plat=and&temp="+tempApp+"&rain="+rainApp+"&wind="+windApp+"&snow="+snowApp+"&press="+pressApp;

		final WebView webpage = (WebView) findViewById(R.id.webview);
		// Both clients are set before loadUrl, so the first navigation and its finish event
		// already go through FaqWebViewClient.
		webpage.getSettings().setJavaScriptEnabled(true);
		webpage.setWebChromeClient(new WebChromeClient());
		webpage.setWebViewClient(new FaqWebViewClient());
		webpage.getSettings().setAppCacheEnabled(true);
		webpage.getSettings().setDomStorageEnabled(true);
		/* Ajustes para hacer zoom a la página */
		webpage.getSettings().setBuiltInZoomControls(true);
		webpage.getSettings().setDisplayZoomControls(false); // Oculta los controles de ZOOM
		/* Se hace la llamada a la WEB que tiene el código HTML de la página */
		webpage.loadUrl(requests.RequestManager.rewrite(url));
	}

	@Override
	protected void onStart()
	{
		AnalyticsTracker.getInstance(this).trackScreen(this,"faq");
		super.onStart();
	}
}

/*
 * Shows the legal notice page in a WebView under a toolbar whose back arrow is handled by
 * LegalCloseClickListener. onCreate applies the theme before super.onCreate. It then builds the
 * page URL from the selected country's forecast base URL and the configured language id, passes it
 * through RequestManager.rewrite and loads it. The inner WebViewClient hides the loading spinner
 * when a page finishes. It hands each navigation the page requests to the external browser and
 * returns true, so the WebView does not follow it.
 */
package aplicacion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import analytics.AnalyticsTracker;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

public class LegalActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private Activity activity;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the context returned by
        // DateTimeUtils.applyLocale backs every later resource lookup on this screen.
        super.attachBaseContext(DateTimeUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager themeManager = ThemeManager.getInstance(this);
        // This must come before super.onCreate and setContentView so the inflated views get this
        // style; the argument 0 is a fixed value.
        setTheme(themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);

        AppSettings settings = AppSettings.getInstance(this);
        progressBar = findViewById(R.id.loading);
        // Kept for the inner WebViewClient, which passes it to AppUtils.openInBrowser.
        activity = this;

        Toolbar toolbar = findViewById(R.id.cabecera_premium);
        toolbar.setTitle(R.string.nota_legal);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.atras);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new LegalCloseClickListener(this));
        PaisesControlador paisesControlador = PaisesControlador.getInstance(this);
        Locality ubicacion = paisesControlador.getSelectedCountry();
        String idioma = settings.getIdiomaId();

        // With base B and language id es, this gives B/peticiones/legal_app.php?lang=es&plat=and.
        String url = String.format("%s/peticiones/legal_app.php?lang=%s&plat=and", ubicacion.getForecastUrl(), idioma);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new LegalWebViewClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(requests.RequestManager.rewrite(url));
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance(this).trackScreen(this, "nota_legal");
        super.onStart();
    }

    // Hides the loader when the page is done and opens every link outside the WebView.
    private class LegalWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Called on API 24 and up. The link is opened in the browser, and returning true keeps the
         * WebView from loading it itself.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AppUtils.openInBrowser(activity, url);
            return true;
        }

        /**
         * The String form used by older platforms; it is handled the same way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.openInBrowser(activity, url);
            return true;
        }
    }
}

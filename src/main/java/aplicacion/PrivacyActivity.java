/*
 * Shows the selected country's privacy page inside a WebView, themed and localised like the rest
 * of the app. onCreate builds the page URL, wires up the toolbar and configures the WebView. The
 * inner client hides the loading bar once a page finishes and sends each followed link to the
 * external browser, so link taps leave the WebView on the page it loaded.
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

import analytics.AnalyticsTracker;
import aplicacion.tiempo.R;

import config.AppSettings;
import config.PaisesControlador;

import utiles.AppUtils;

public class PrivacyActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Kept so the inner WebView client can pass this activity to openInBrowser.
     */
    private Activity hostActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through applyLocale before the activity reads any resources from
        // it.
        super.attachBaseContext(utiles.DateTimeUtils.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The current theme's style for temperature 0 is set before super.onCreate so it is in
        // force when the window and layout are created.
        int themeResId = temas.ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId();
        setTheme(themeResId);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy);

        final AppSettings appSettings = AppSettings.getInstance(this);
        progressBar = findViewById(R.id.loading);
        hostActivity = this;

        Toolbar toolbar = findViewById(R.id.cabecera_premium);
        toolbar.setTitle(R.string.privacidad);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.atras);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new PrivacyFinishListener(this));

        // A language id of 3, for example, gives the country's forecast URL followed by
        // /peticiones/privacy_app.php?lang=3&plat=and.
        String url = PaisesControlador.getInstance(this).getSelectedCountry().getForecastUrl() +
                "/peticiones/privacy_app.php?lang=" + appSettings.getIdiomaId() + "&plat=and";

        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new PrivacyWebViewClient());
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // The built URL passes through RequestManager.rewrite, and the WebView loads the result.
        webview.loadUrl(requests.RequestManager.rewrite(url));
    }

    @Override
    protected void onStart() {
        // This runs on every start, so the screen is tracked each time it becomes visible again,
        // not only when it is first created.
        AnalyticsTracker.getInstance(this)
                .trackScreen(this, "privacidad");
        super.onStart();
    }

    // Hides the loading indicator and opens followed links outside the WebView
    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The null check keeps a finished page from failing when no loading view was found.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

        /**
         * Android 7.0 and later call this overload; returning true stops the WebView from loading
         * the link itself after the link has gone to the browser.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AppUtils.openInBrowser(hostActivity, url);
            return true;
        }

        /**
         * Older API levels call this String overload instead, and it does the same hand-off.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.openInBrowser(hostActivity, url);
            return true;
        }
    }
}

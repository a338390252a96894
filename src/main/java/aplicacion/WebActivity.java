/*
 * Shows the page named by the url extra in a WebView. JavaScript, DOM storage and app cache are
 * turned on, and pinch zoom works without on-screen controls. Without extras the activity shows a
 * service-unavailable toast and finishes. A menu item labelled as open-in-browser stays hidden
 * until a page finishes loading. Selecting it opens the url in a browser and logs an event.
 */
package aplicacion;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aplicacion.tiempo.R;

import analytics.AnalyticsTracker;

import deepLink.DeepLinkHandler;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

public class WebActivity extends AppCompatActivity {
    private AnalyticsTracker analytics;
    private ProgressBar progressBar;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which onPageFinished checks.
     */
    private MenuItem shareItem;
    /**
     * The raw url from the extras. The WebView loads its RequestManager.rewrite form, while the
     * browser action opens the raw value.
     */
    private String url;
    private DeepLinkHandler deepLinkHandler = DeepLinkHandler.getInstance();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(DateTimeUtils.applyLocale(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(bundle);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.loading);
        this.analytics = AnalyticsTracker.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(-1);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With a null default, extras that lack a url key leave url null.
            this.url = extras.getString("url", null);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.atras);
            toolbar.setNavigationOnClickListener(new WebBackClickListener(this));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new ExternalLinkWebViewClient());
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.loadUrl(requests.RequestManager.rewrite(this.url));
            return;
        }
        // The toast is skipped when the activity is already finishing; finish() runs either way.
        if (!isFinishing()) {
            Toast.makeText(this, getResources().getString(R.string.servicio_no_disponible), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_mapa, menu);
        this.shareItem = menu.findItem(R.id.share);
        // The share menu item is reused with a different icon and title, and stays hidden until
        // onPageFinished shows it.
        this.shareItem.setVisible(false);
        this.shareItem.setIcon(R.drawable.country_config);
        this.shareItem.setTitle(getResources().getString(R.string.ver_en_web));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share) {
            AppUtils.openInBrowser(this, this.url);
            this.analytics.logEvent("web", "abrir_en_navegador");
        }
        // Returns true for every item and never calls the superclass handler.
        return true;
    }

    @Override
    protected void onStart() {
        // analytics is assigned in onCreate before the extras check, so it is set even when
        // onCreate finishes early.
        this.analytics.logScreen(this, "web");
        super.onStart();
    }

    // Keeps internal links inside the WebView and opens every other link externally.
    private class ExternalLinkWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String str) {
            // If a page finishes before the menu exists, the progress bar stays visible and the
            // item stays hidden, because both updates wait for shareItem.
            if (WebActivity.this.shareItem != null) {
                WebActivity.this.progressBar.setVisibility(View.GONE);
                WebActivity.this.shareItem.setVisible(true);
            }
        }

        /**
         * This overload is used from API 24. Returning false lets the WebView load internal URLs
         * itself; returning true means the URL was handed to an external VIEW intent.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            if (WebActivity.this.deepLinkHandler.isInternalUrl(webResourceRequest.getUrl().toString())) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW", webResourceRequest.getUrl());
            // FLAG_ACTIVITY_NEW_TASK starts the receiving app in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebActivity.this.startActivity(intent);
            return true;
        }

        /**
         * This string overload applies the same rule on API levels below 24.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (WebActivity.this.deepLinkHandler.isInternalUrl(str)) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebActivity.this.startActivity(intent);
            return true;
        }
    }
}

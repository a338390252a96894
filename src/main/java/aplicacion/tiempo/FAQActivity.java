/*
 * Shows the FAQ as a web page. A toolbar offers a back arrow that finishes the activity, and a
 * WebView loads /faq.html from the selected country profile's domain with JavaScript enabled. On
 * start an openScreen event named FAQ is pushed to the data layer obtained from Util. The base
 * context passes through UpdateLocaleContext.Transform, screens fade in on resume, and the
 * transition is cleared on pause.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tagmanager.DataLayer;

import utiles.Configuracion;
import utiles.Pais;
import utiles.RobotoToolbar;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class FAQActivity extends AppCompatActivity {
    private Configuracion configuracion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        configuracion = Configuracion.getInstancia(this);

        RobotoToolbar mToolbar = (RobotoToolbar) findViewById(R.id.cabecera_premium);
        mToolbar.setTitle(R.string.faq);
        mToolbar.setTitleTextColor(Color.WHITE);

        mToolbar.setNavigationIcon(R.drawable.atras);

        setSupportActionBar(mToolbar);

        mToolbar.aplicaFuente(this, 1);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      finish();
                                                  }
                                              }
        );

        // From KitKat on, the toolbar is padded at the top by the status bar height and made
        // taller by the same amount, so its content keeps its usual height below the status bar.
        // For example, a status bar of 24 turns a toolbar height of 56 into 80.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = Util.getStatusBarHeight(getResources());
            mToolbar.setPadding(0, statusBarHeight, 0, 0);

            ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
            lp.height += statusBarHeight;
        }

        Pais pais = configuracion.getPerfilSeleccionado();

        WebView browser = (WebView) findViewById(R.id.webview);
        // Returning true cancels every navigation the page requests, so tapping a link leaves the
        // FAQ page in place. This overload is only called on API 24 and later.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });
        browser.getSettings().setJavaScriptEnabled(true);
        browser.loadUrl(pais.getDominio() + "/faq.html");
    }

    @Override
    protected void onStart(){
        // The screen event is pushed before super.onStart runs.
        Util.getDataLayer(this).pushEvent("openScreen", DataLayer.mapOf("screenName", "FAQ"));
        super.onStart();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resources mean no animation for the transition that follows the pause.
        overridePendingTransition(0, 0);
    }
}

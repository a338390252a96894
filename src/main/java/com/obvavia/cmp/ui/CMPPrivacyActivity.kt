/*
 * Shows a privacy or legal web page in a WebView. The cmp_privacy extra, defaulting to "privacy",
 * picks the toolbar title and names the page in a URL built from the CMPConfig domain and
 * language. CMPWebClient receives the progress bar along with the activity.
 */
package com.obvavia.cmp.ui

import android.content.Context
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obvavia.cmp.CMPConfig
import com.obvavia.cmp.R
import com.obvavia.cmp.util.CMPUpdateLocale
import com.obvavia.cmp.util.CMPWebClient

class CMPPrivacyActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CMPUpdateLocale.transform(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        val cmpTheme = extras?.getInt("cmp_theme")
        if (cmpTheme != null) {
            setTheme(cmpTheme)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cmp_privacy)

        val cmpPrivacy = extras?.getString("cmp_privacy") ?: "privacy"
        val loading = findViewById<ProgressBar>(R.id.loading)
        val toolbar = findViewById<Toolbar>(R.id.cabecera)
        // Any value other than "privacy" gets the legal title.
        if (cmpPrivacy == "privacy")
            toolbar.title = resources.getString(R.string.cmp_privacidad)
        else
            toolbar.title = resources.getString(R.string.cmp_legal)
        toolbar.setTitleTextColor(resources.getColor(R.color.cmp_azul))
        toolbar.setNavigationIcon(R.drawable.cmp_atras)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // Obtenemos la configuración.
        val cmpConfig = CMPConfig.init(this)
        // E.g. with cmpPrivacy "privacy" the path becomes /peticiones/privacy_app.php with lang
        // set and plat=and; a null config puts the text "null" into the URL.
        val baseurl = "${cmpConfig?.getAppDomain()}/peticiones/${cmpPrivacy}_app.php?lang=${cmpConfig?.getAppLanguage()}&plat=and"

        val wv = findViewById<WebView>(R.id.webview)
        wv.settings.javaScriptEnabled = true
        wv.setWebChromeClient(WebChromeClient())
        wv.setWebViewClient(CMPWebClient(this, loading))
        wv.settings.setAppCacheEnabled(true)
        wv.settings.domStorageEnabled = true
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        wv.settings.builtInZoomControls = true
        wv.settings.displayZoomControls = false
        wv.loadUrl(baseurl)
    }
}

package com.obvavia.cmp.util

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * Keeps the page inside the WebView and hides the progress bar once it has loaded.
 */
class CMPWebClient(private val activity: Activity, private val progressBar: ProgressBar?) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!activity.isFinishing) {
            progressBar?.visibility = View.GONE
        }
    }
}

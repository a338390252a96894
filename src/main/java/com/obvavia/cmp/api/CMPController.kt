package com.obvavia.cmp.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvavia.cmp.CMPConfig
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.Executors

/**
 * GETs the three JSON documents of the CMP (vendor list, simple configuration, device storage
 * disclosure) from the URLs of CMPConfig on a background thread, and hands the reply, or the
 * failure, to the callback on the main thread.
 */
internal class CMPController(private val context: Context) {

    companion object {
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * When the system property "tiempo.server" holds a base URL, the scheme and host of each
         * request go to that base (path and query kept), as for the app's own requests.
         */
        private fun rewrite(url: String): String {
            val base = System.getProperty("tiempo.server")
            if (base.isNullOrEmpty()) return url
            val uri = URI(url)
            val rest = (uri.rawPath ?: "") + (if (uri.rawQuery != null) "?" + uri.rawQuery else "")
            return base.trimEnd('/') + rest
        }
    }

    private fun request(url: String, onResponse: (JSONObject) -> Unit, onError: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            val json: JSONObject? = try {
                val connection = URL(rewrite(url)).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.useCaches = false
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                    } else {
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            handler.post { if (json != null) onResponse(json) else onError() }
        }
    }

    fun requestJSON(callback: CMPRequestCallback) {
        val config = CMPConfig.init(context)
        if (config == null) {
            callback.cmpErrorResponse()
            return
        }
        request(config.vendorListJSONUrl, { callback.cmpRequestResponse(it) }, { callback.cmpErrorResponse() })
    }

    fun requestJSONSimple(callback: CMPSimpleRequestCallback) {
        val config = CMPConfig.init(context)
        if (config == null) {
            callback.cmpSimpleErrorResponse()
            return
        }
        request(config.simpleJSONUrl, { callback.cmpSimpleRequestResponse(it) }, { callback.cmpSimpleErrorResponse() })
    }

    fun requestJSONCookie(callback: CMPCookieRequestCallback) {
        val config = CMPConfig.init(context)
        if (config == null) {
            callback.cmpCookieErrorResponse()
            return
        }
        request(config.vendorCookieUrl, { callback.cmpCookieRequestResponse(it) }, { callback.cmpCookieErrorResponse() })
    }
}

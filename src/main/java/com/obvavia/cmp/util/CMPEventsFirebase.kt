// Stand-in for Firebase Analytics, which is not part of this build: each consent event is written to the log.
package com.obvavia.cmp.util

import android.content.Context
import android.util.Log
import com.obvavia.cmp.CMPConfig

/**
 * Consent screen events, sent under the category of CMPConfig.getCategoryFirebaseEvents()
 * ("cmp", "cmp_reload" or "cmp_config"). Firebase Analytics is not part of this build, so each
 * event is written to the log.
 */
object CMPEventsFirebase {

    private const val TAG = "CMPEventsFirebase"

    private fun logEvent(context: Context?, action: String) {
        if (context != null) {
            Log.i(TAG, CMPConfig.getCategoryFirebaseEvents() + ": " + action)
        }
    }

    @JvmStatic
    fun noShowPopup(context: Context?) = logEvent(context, "no_show_popup")

    @JvmStatic
    fun showMain(context: Context?) = logEvent(context, "show_main")

    @JvmStatic
    fun showSimpyVendors(context: Context?) = logEvent(context, "show_simply_vendors")

    @JvmStatic
    fun showPrivacyPage(context: Context?) = logEvent(context, "show_privacy_page")

    @JvmStatic
    fun clicAceptarGDPR(context: Context?) = logEvent(context, "clic_aceptar_gdpr")

    @JvmStatic
    fun clicConfiguracionGDPR(context: Context?) = logEvent(context, "clic_configuracion_gdpr")
}

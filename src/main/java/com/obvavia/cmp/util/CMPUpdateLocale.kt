/*
 * Returns a context whose resources use the app language stored in CMPConfig, and also makes that
 * locale the JVM default. The stored string is split into language and country at its first
 * underscore, and the locale is applied differently depending on API level.
 */
package com.obvavia.cmp.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.obvavia.cmp.CMPConfig
import java.util.Locale

class CMPUpdateLocale {

    companion object {

        /**
         * Created on first read and reused after that.
         */
        @JvmStatic
        var instancia : CMPUpdateLocale? = null
            get() {
                if (field == null){
                    field = CMPUpdateLocale()
                }

                return field ?: throw NullPointerException("null cannot be cast to non-null type com.obvavia.cmp.util.CMPUpdateLocale")
            }

        @JvmStatic
        fun transform(context: Context): Context {
            val config = CMPConfig.init(context)
            return if (config != null && config.getAppLanguage() != null) {
                val lang: String = config.getAppLanguage()!!
                // A value such as "es_ES" becomes language "es" and country "ES". A value without
                // an underscore, such as "pt", becomes a language-only locale.
                val local: Locale = if (!lang.contains("_")) {
                    Locale(lang)
                } else {
                    val language = StringBuilder().append(lang.subSequence(0, lang.indexOf("_"))).toString()
                    val country = StringBuilder().append(lang.subSequence(lang.indexOf("_") + 1, lang.length)).toString()
                    Locale(language, country)
                }
                Locale.setDefault(local)
                var newContext = context

                val resources = context.resources
                val configuration = resources.configuration

                // Above API 25 a new configuration context is returned, so callers must use the
                // result. On older versions the existing resources are updated in place and the
                // same context is returned.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    configuration.setLocale(local)
                    newContext = context.createConfigurationContext(configuration)
                } else {
                    configuration.locale = local
                    resources.updateConfiguration(configuration, resources.displayMetrics)
                }

                newContext
            } else {
                context
            }
        }
    }
}

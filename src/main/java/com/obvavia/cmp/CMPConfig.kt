/*
 * Holds the consent tool's locale settings (language, country and domain) and its analytics event
 * category in static companion state. It builds one CMPConfig whose JSON URLs are derived from
 * that state. setupLocaleConfig has to run before init, because the constructor reads app_language
 * and app_country only once. A later locale change does not reach an existing instance until
 * resetConfig clears it. When no language is passed, the stored TC and additional-consent strings
 * are removed, and the event category records whether a TC string existed before that removal.
 */
package com.obvavia.cmp

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager

import androidx.core.os.ConfigurationCompat

import com.obvavia.cmp.util.CMPPreferences

import java.util.Locale

class CMPConfig private constructor(context: Context) {
    val isGdprApplies: Boolean
    var vendorListJSONUrl: String
    var simpleJSONUrl: String
    var vendorCookieUrl: String
    val isServiceSpecific: Boolean

    companion object {

        var CATEGORY = "cmp"

        private var cmpConfig: CMPConfig? = null

        var app_language: String = "en"

        var app_country: String = "us"

        var app_domain: String = "https://www.weather-app.example"

        fun getCategoryFirebaseEvents(): String {
            return this.CATEGORY
        }

        @JvmStatic
        fun init(context: Context): CMPConfig? {
            if (cmpConfig == null) {
                cmpConfig = CMPConfig(context)
            }
            return this.cmpConfig
        }

        /**
         * The stored TC string is cleared only when no explicit language is given; an explicit
         * language leaves it in place.
         */
        internal fun resetTCString(language: String?) {
            if (language == null) {
                CMPPreferences.getInstance(CMP.getAppContext()).removeIABTCF_TCString()
            }
        }

        /**
         * Follows the same rule as resetTCString, but for the additional-consent string.
         */
        internal fun resetACString(language: String?) {
            if (language == null) {
                CMPPreferences.getInstance(CMP.getAppContext()).removeIABTCF_AddtlConsent()
            }
        }

        fun resetConfig() {
            cmpConfig = null
        }

        /**
         * Picks the event category. An explicit language gives "cmp_config". Otherwise it is
         * "cmp_reload" when a TC string is already stored, and "cmp" when none is.
         */
        internal fun setupCategoryFirebaseEvents(language: String?) {
            if (language != null) {
                CATEGORY = "cmp_config"
            } else {
                if (CMPPreferences.getInstance(CMP.getAppContext()).containsIABTCF_TCString()) {
                    CATEGORY = "cmp_reload"
                } else {
                    CATEGORY = "cmp"
                }
            }
        }

        /**
         * Without an explicit country, it tries the SIM country, then the network country, then
         * the system locale's country, and uses "us" when all are empty. If the app context is
         * gone, app_country keeps its previous value.
         */
        internal fun setupConfigCountry(country: String?) {
            if (country != null) {
                this.app_country = country
            } else {
                val context = CMP.getAppContext()
                context?.let {
                    // This starting value from the system locale is what remains when no
                    // TelephonyManager is available.
                    var IDCountry =
                        ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]?.country

                    val manager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    if (manager != null) {
                        IDCountry =
                            if (!manager.simCountryIso.isNullOrEmpty()) manager.simCountryIso else {
                                if (!manager.networkCountryIso.isNullOrEmpty()) manager.networkCountryIso else {
                                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]?.country
                                }
                            }
                    }

                    this.app_country = if (IDCountry.isNullOrEmpty()) "us" else IDCountry
                }
            }
        }

        internal fun setupConfigDomain(domain: String?) {
            if (domain != null) {
                this.app_domain = domain
            } else {
                this.app_domain = "https://www.weather-app.example"
            }
        }

        /**
         * Without an explicit language, the first two characters of the default locale are
         * compared with each entry of cmp_idiomas. For example, "es_ES" matching "es" stores the
         * full "es_ES", not just "es". When nothing matches, "en" is stored.
         */
        internal fun setupConfigLanguage(language: String?) {
            if (language != null) {
                this.app_language = language
            } else {
                val context = CMP.getAppContext()
                context?.let {
                    val idiomas = it.resources.getStringArray(R.array.cmp_idiomas)
                    val idiomaSistema = Locale.getDefault().toString()
                    var langDisponible = false
                    var idiomaFinal = ""
                    var i = 0
                    while ((i < idiomas.size) && (!langDisponible)) {
                        if (idiomaSistema.substring(0, 2).contains(idiomas[i])) {
                            langDisponible = true
                            idiomaFinal = idiomaSistema
                        }
                        i++
                    }
                    if (!langDisponible) idiomaFinal = "en"
                    this.app_language = idiomaFinal
                }
            }
        }

        /**
         * Order matters here. The category is set before resetTCString runs, so "cmp_reload" can
         * still see the stored string before it is removed.
         */
        internal fun setupLocaleConfig(language: String?, country: String?, domain: String?) {
            setupConfigLanguage(language)
            setupConfigCountry(country)
            setupConfigDomain(domain)
            setupCategoryFirebaseEvents(language)
            resetTCString(language)
            resetACString(language)
        }
    }

    /**
     * The URLs come from the static locale state as it stands at construction. For example,
     * language "es_ES" with country "ES" gives ".../v4/es/gvl.json" and
     * ".../v4/es/es/default.json".
     */
    init {
        this.isGdprApplies = true
        this.vendorListJSONUrl = "https://services.weather-app.example/app/cmp/v4/"
        this.simpleJSONUrl = "https://services.weather-app.example/app/cmp/v4/"
        this.vendorCookieUrl = "https://www.adpartner.example/.well-known/deviceStorage.json"
        this.isServiceSpecific = true

        this.vendorListJSONUrl += getAppLanguageShort() + "/gvl.json"
        this.simpleJSONUrl += getAppCountry() + "/" + getAppLanguageShort() + "/default.json"
    }

    fun getAppLanguage(): String {
        return app_language
    }

    /**
     * Keeps only the first two characters of the language, for example "es" from "es_ES".
     */
    fun getAppLanguageShort(): String {
        return getAppLanguage().substring(0, 2)
    }

    /**
     * Lowercases the country using the default locale, so "ES" becomes "es" in the simple JSON
     * path.
     */
    fun getAppCountry(): String {
        return app_country.lowercase(Locale.getDefault())
    }

    fun getAppDomain(): String {
        return app_domain
    }

}

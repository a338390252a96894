/*
 * Keeps one CMPContext that holds a weak reference to the app context and decides whether the
 * consent dialog has to be shown. The four-argument init also passes language, country and domain
 * on to CMPConfig. Either init builds the instance only on the first call, so later arguments are
 * ignored until resetCMP clears this singleton along with the CMPConfig, CMPInternal and
 * CMPSimpleInternal ones. Because the reference is weak, getAppContext can return null once the
 * context is collected, and the preference lookups then receive that null.
 */
package com.obvavia.cmp

import android.app.Activity
import android.content.Context

import androidx.annotation.ColorRes

import com.obvavia.cmp.simple.CMPSimpleInternal
import com.obvavia.cmp.ui.CMPDialogView
import com.obvavia.cmp.ui.CMPUIManager
import com.obvavia.cmp.util.CMPEventsFirebase
import com.obvavia.cmp.util.CMPPreferences

import java.lang.ref.WeakReference

class CMPContext private constructor(context: Context) {

    companion object {
        private var cmpContext: CMPContext? = null
        private var appContext: WeakReference<Context>? = null

        internal fun init(context: Context): CMPContext {
            if (cmpContext == null) {
                cmpContext = CMPContext(context)
            }
            return cmpContext!!
        }

        fun resetCMP() {
            cmpContext = null
            CMPConfig.resetConfig()
            CMPInternal.resetInternal()
            CMPSimpleInternal.resetSimple()
        }

        internal fun getAppContext(): Context? {
            return appContext?.get()
        }

        internal fun init(
            context: Context,
            language: String?,
            country: String?,
            domain: String?
        ): CMPContext {
            if (cmpContext == null) {
                cmpContext = CMPContext(context,language, country, domain)
            }
            return cmpContext!!
        }
    }

    /**
     * The primary constructor runs first and already stores the weak reference. This constructor
     * then applies the locale settings to CMPConfig.
     */
    constructor(context: Context, language: String?, country: String?, domain: String?) : this(context) {
        appContext = WeakReference(context)
        CMPConfig.setupLocaleConfig(language, country, domain)
    }

    init {
        appContext = WeakReference(context)
    }

    /**
     * checkProAnalytics always returns false, so the dialog is needed only when there is no valid
     * stored TC string.
     */
    fun checkDialog(): Boolean {
        return !checkTCStringCopy() && !checkProAnalytics()
    }

    /**
     * Returns true only when a TC string is stored and both the date and rejection checks in
     * CMPPreferences pass.
     */
    fun checkTCStringCopy(): Boolean {
        val cmpPreferences = CMPPreferences.getInstance(getAppContext())

        if ((cmpPreferences.containsIABTCF_TCString())
            && cmpPreferences.checkCmpDateValid()
            && cmpPreferences.checkCmpRejectValid()
        ) {
            return true
        }
        return false
    }

    fun checkProAnalytics(): Boolean {
        return false
    }

    fun displayDialog(
        actividad: Activity,
        @ColorRes paddingColor: Int,
        @ColorRes colorButton1: Int,
        @ColorRes colorButton2: Int
    ): CMPDialogView {
        return CMPUIManager.buildDialogLayer(
            actividad, paddingColor, colorButton1, colorButton2
        )
    }

    fun eventCmpUserSelectionForAds() {
        CMPEventsFirebase.noShowPopup(getAppContext())
    }

    fun getCmpUserSelectionForAds(): Int {
        val cmpPreferences = CMPPreferences.getInstance(getAppContext())

        return cmpPreferences.getOBVAVIA_CmpUserSelectionForAds()
    }

    fun isProAnalyticsDisabled(): Boolean {
        return false
    }

    /**
     * Copies the stored creation value into the full-date preference.
     */
    fun setCmpDateFull() {
        val cmpPreferences = CMPPreferences.getInstance(getAppContext())

        cmpPreferences.setOBVAVIA_CmpDateFull(cmpPreferences.getOBVAVIA_CmpCreated())
    }

    fun setupProAnalyticsConfig(showDialogIfProAnalytics: Boolean) {

    }

}

package com.obvavia.cmp

import android.app.Activity
import android.content.Context
import com.obvavia.cmp.api.CMPEngine
import com.obvavia.cmp.simple.CMPSimpleInternal
import java.lang.ref.WeakReference

/**
 * Entry point of the consent library.
 *
 * A host calls init (language, country and domain may be null to take them from the device),
 * asks the returned CMPContext whether the dialog is needed (checkDialog) and shows it
 * (displayDialog); start loads the vendor list, and saveConfiguration stores the user's choice
 * (true accepts everything, false rejects everything, null keeps the per-item choices).
 */
object CMP {

    private var known: CMPInternal? = null
    private var requester: WeakReference<Context>? = null

    @JvmStatic
    fun init(context: Context, language: String?, country: String?, domain: String?): CMPContext {
        return CMPContext.init(context.applicationContext ?: context, language, country, domain)
    }

    @JvmStatic
    fun getAppContext(): Context? {
        return CMPContext.getAppContext()
    }

    /**
     * The instance is created on first use, which starts the vendor list request with this context.
     */
    private fun internal(context: Context): CMPInternal? {
        val cmp = CMPInternal.init(context)
        if (cmp !== known) {
            known = cmp
            requester = WeakReference(context)
        }
        return cmp
    }

    @JvmStatic
    fun getCMPData(context: Context?): CMPVendorList? {
        return context?.let { internal(it) }?.getCMPData()
    }

    @JvmStatic
    fun getCMPUser(context: Context?): CMPUserSelection? {
        return context?.let { internal(it) }?.getCMPUser()
    }

    @JvmStatic
    fun setupCMPData(context: Context, vendorList: CMPVendorList?) {
        internal(context)?.setupCMPData(vendorList)
    }

    @JvmStatic
    fun setupCMPSimple(context: Context, simpleData: CMPVendorList?) {
        CMPSimpleInternal.init().setupCMPSimple(simpleData)
    }

    @JvmStatic
    fun setupCMPUser(context: Context, vendorList: CMPVendorList?) {
        internal(context)?.setupCMPUser(vendorList)
    }

    /**
     * Loads the vendor list for this activity (told through CMPActivityCallback). When the list is
     * still missing and the pending request was made for another context, a new one is made.
     */
    @JvmStatic
    fun start(activity: Activity) {
        if (getAppContext() == null) {
            CMPContext.init(activity.applicationContext ?: activity)
        }
        val cmp = internal(activity)
        if (cmp != null && cmp.getCMPData() == null && requester?.get() !== activity) {
            requester = WeakReference(activity)
            CMPEngine(activity).leerJSONPeticion()
        }
    }

    /**
     * Stores the choice as TC string and preferences; the user's selection is built from the
     * loaded vendor list first if needed.
     */
    @JvmStatic
    fun saveConfiguration(context: Context, storeConsent: Boolean?) {
        val cmp = internal(context) ?: return
        if (cmp.getCMPUser() == null && cmp.getCMPData() != null) {
            cmp.setupCMPUser(cmp.getCMPData())
        }
        cmp.saveConfiguration(storeConsent)
    }
}

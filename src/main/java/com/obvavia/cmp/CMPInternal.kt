package com.obvavia.cmp

import android.content.Context

import com.obvavia.cmp.api.CMPEngine
import com.obvavia.cmp.util.CMPPreferences

class CMPInternal private constructor(context: Context) {

    companion object {

        private var cmp: CMPInternal? = null

        internal fun init(context: Context): CMPInternal? {
            if (cmp == null) {
                cmp = CMPInternal(context)
            }
            return this.cmp
        }

        fun resetInternal() {
            cmp = null
        }

    }

    private var userSelection: CMPUserSelection? = null
    private var vendorList: CMPVendorList? = null

    /**
     * Creating the instance starts the engine request. vendorList and userSelection stay null
     * until setupCMPData and setupCMPUser are called.
     */
    init {
        val cmpEngine = CMPEngine(context)
        cmpEngine.leerJSONPeticion()
    }

    /**
     * Devuelve información del objeto Vendor List
     */
    internal fun getCMPData(): CMPVendorList? {
        return this.vendorList
    }

    /**
     * Devuelve información del objeto User Selection (elección del usuario)
     */
    internal fun getCMPUser(): CMPUserSelection? {
        return this.userSelection
    }

    /**
     * Recupera la TCString almacenada en preferencias y la carga
     */
    fun loadConfiguration(): CMPTCString? {
        // Returns null when there is no app context or no stored TC string.
        CMP.getAppContext()?.let {
            if (CMPPreferences.getInstance(it).containsIABTCF_TCString()) {
                val TCStringCopy = CMPPreferences.getInstance(CMP.getAppContext()).getIABTCF_TCString()
                return CMPTCString(CMP.getAppContext(), TCStringCopy, CMP.getCMPData(CMP.getAppContext()), CMP.getCMPUser(CMP.getAppContext()))
            }
        }
        return null
    }

    /**
     * Salva la TCString con el valor de la opción que haya seleccionado el usuario
     */
    fun saveConfiguration(storeConsent: Boolean?) {
        // A null storeConsent keeps the per-item choices. True or false overwrites all of them.
        if (storeConsent != null && this.userSelection != null) {
            this.userSelection?.setAllValues(storeConsent)
        }

        this.userSelection?.persistsExternalInfo(CMP.getAppContext())
        // Each save encodes a new string and writes it over the stored copy before the ads
        // selection is persisted.
        val cmpTCStringWrapper = CMPTCString(CMP.getAppContext(), null, CMP.getCMPData(CMP.getAppContext()), CMP.getCMPUser(CMP.getAppContext()))
        val TCStringData = cmpTCStringWrapper.getTCString(CMP.getAppContext())
        storeTCStringCopy(TCStringData)
        this.userSelection?.persistsUserSelectionForAds(CMP.getAppContext())

    }

    /**
     * Configura objeto Vendor List
     */
    internal fun setupCMPData(vendorList: CMPVendorList?) {
        this.vendorList = vendorList
    }

    /**
     * Configura objeto User Selection (elección del usuario)
     */
    internal fun setupCMPUser(vendorList: CMPVendorList?) {
        // Seeded from the stored consent through loadConfiguration, which passes null when none is
        // stored.
        this.userSelection = CMPUserSelection(CMP.getAppContext(), vendorList, loadConfiguration())
    }

    /**
     * Salva en preferencias la TCString correspondiente a la selección que el usuario haya realizado
     */
    fun storeTCStringCopy(cmpTCStringModel: String) {
        CMPPreferences.getInstance(CMP.getAppContext()).setIABTCF_TCString(cmpTCStringModel)
    }

}

package com.obvavia.cmp.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.obvavia.cmp.CMP
import java.util.Calendar
import java.util.Date

/**
 * The consent values, kept in the app's default SharedPreferences where IAB TCF v2 readers (ad
 * SDKs) look for the IABTCF_ keys. OBVAVIA_ keys hold this CMP's own data. Without a context
 * (and no app context) reads give defaults and writes are dropped.
 */
@Suppress("FunctionName", "DEPRECATION")
class CMPPreferences private constructor(private val preferences: SharedPreferences?) {

    companion object {
        /** A stored consent older than this is asked again (TCF: at most 13 months). */
        private const val DAYS_VALID = 390L

        /** A full rejection is asked again after this many days. */
        private const val DAYS_REJECT_VALID = 30L

        private const val DECISECONDS_DAY = 24L * 60 * 60 * 10

        @JvmStatic
        fun getInstance(context: Context?): CMPPreferences {
            val ctx = context ?: CMP.getAppContext()
            return CMPPreferences(ctx?.let { PreferenceManager.getDefaultSharedPreferences(it) })
        }
    }

    private fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    private fun putInt(key: String, value: Int) {
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    private fun putLong(key: String, value: Long) {
        preferences?.edit()?.putLong(key, value)?.apply()
    }

    private fun contains(key: String): Boolean = preferences?.contains(key) ?: false

    private fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }

    // TC string
    fun containsIABTCF_TCString(): Boolean = contains("IABTCF_TCString")

    fun getIABTCF_TCString(): String = preferences?.getString("IABTCF_TCString", "") ?: ""

    fun setIABTCF_TCString(value: String) = putString("IABTCF_TCString", value)

    fun removeIABTCF_TCString() = remove("IABTCF_TCString")

    // Additional consent (AC string "1~id.id")
    fun containsIABTCF_AddtlConsent(): Boolean = contains("IABTCF_AddtlConsent")

    fun getIABTCF_AddtlConsent(): String = preferences?.getString("IABTCF_AddtlConsent", "") ?: ""

    fun setIABTCF_AddtlConsent(value: String) = putString("IABTCF_AddtlConsent", value)

    fun removeIABTCF_AddtlConsent() = remove("IABTCF_AddtlConsent")

    fun setIABTCF_gdprApplies(value: Int) = putInt("IABTCF_gdprApplies", value)

    fun setIABTCF_CmpSdkID(value: Int) = putInt("IABTCF_CmpSdkID", value)

    fun setIABTCF_CmpSdkVersion(value: Int) = putInt("IABTCF_CmpSdkVersion", value)

    fun setIABTCF_PolicyVersion(value: Int) = putInt("IABTCF_PolicyVersion", value)

    fun setIABTCF_PublisherCC(value: String) = putString("IABTCF_PublisherCC", value)

    fun setIABTCF_PurposeOneTreatment(value: Int) = putInt("IABTCF_PurposeOneTreatment", value)

    fun setIABTCF_UseNonStandardStacks(value: Int) = putInt("IABTCF_UseNonStandardStacks", value)

    fun setIABTCF_VendorConsents(value: String) = putString("IABTCF_VendorConsents", value)

    fun setIABTCF_VendorLegitimateInterests(value: String) = putString("IABTCF_VendorLegitimateInterests", value)

    fun setIABTCF_PurposeConsents(value: String) = putString("IABTCF_PurposeConsents", value)

    fun setIABTCF_PurposeLegitimateInterests(value: String) = putString("IABTCF_PurposeLegitimateInterests", value)

    fun setIABTCF_SpecialFeaturesOptIns(value: String) = putString("IABTCF_SpecialFeaturesOptIns", value)

    fun setIABTCF_PublisherRestrictions(id: String, value: String) = putString("IABTCF_PublisherRestrictions$id", value)

    fun setIABTCF_PublisherConsent(value: String) = putString("IABTCF_PublisherConsent", value)

    fun setIABTCF_PublisherLegitimateInterests(value: String) = putString("IABTCF_PublisherLegitimateInterests", value)

    fun setIABTCF_PublisherCustomPurposesConsents(value: String) = putString("IABTCF_PublisherCustomPurposesConsents", value)

    fun setIABTCF_PublisherCustomPurposesLegitimateInterests(value: String) =
        putString("IABTCF_PublisherCustomPurposesLegitimateInterests", value)

    // OBVAVIA_ values of the last TC string built
    fun setOBVAVIA_CmpVersion(value: Int) = putInt("OBVAVIA_CmpVersion", value)

    fun getOBVAVIA_CmpCreated(): Long = preferences?.getLong("OBVAVIA_CmpCreated", 0L) ?: 0L

    fun setOBVAVIA_CmpCreated(value: Long) = putLong("OBVAVIA_CmpCreated", value)

    fun setOBVAVIA_CmpLastUpdated(value: Long) = putLong("OBVAVIA_CmpLastUpdated", value)

    fun setOBVAVIA_CmpConsentScreen(value: Int) = putInt("OBVAVIA_CmpConsentScreen", value)

    fun setOBVAVIA_CmpConsentLanguage(value: String) = putString("OBVAVIA_CmpConsentLanguage", value)

    fun setOBVAVIA_CmpVendorListVersion(value: Int) = putInt("OBVAVIA_CmpVendorListVersion", value)

    fun setOBVAVIA_CmpIsServiceSpecific(value: Int) = putInt("OBVAVIA_CmpIsServiceSpecific", value)

    fun setOBVAVIA_CmpDateFull(value: Long) = putLong("OBVAVIA_CmpDateFull", value)

    /**
     * 0 nothing accepted, 1 everything accepted, 2 some accepted; 0 when nothing is stored.
     */
    fun getOBVAVIA_CmpUserSelectionForAds(): Int = preferences?.getInt("OBVAVIA_CmpUserSelectionForAds", 0) ?: 0

    fun setOBVAVIA_CmpUserSelectionForAds(value: Int) = putInt("OBVAVIA_CmpUserSelectionForAds", value)

    /**
     * The stored consent was created (tenths of a second, day start) less than DAYS_VALID days ago.
     */
    fun checkCmpDateValid(): Boolean {
        val created = getOBVAVIA_CmpCreated()
        val now = Date().time / 100
        return created > 0 && now - created < DAYS_VALID * DECISECONDS_DAY
    }

    /**
     * A choice that accepted something stays valid; a full rejection (selection 0) only for
     * DAYS_REJECT_VALID days after it was stored (OBVAVIA_CmpDateFull, tenths of a second).
     */
    fun checkCmpRejectValid(): Boolean {
        if (getOBVAVIA_CmpUserSelectionForAds() != 0) return true
        val dateFull = preferences?.getLong("OBVAVIA_CmpDateFull", 0L) ?: 0L
        val now = Date().time / 100
        return now - dateFull < DAYS_REJECT_VALID * DECISECONDS_DAY
    }

    /**
     * The same day at 00:00:00.000 in the default time zone.
     */
    fun removeTime(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    // Optional external (non IAB) vendors, stored "1"/"0" under their keyname
    fun containsExternalVendor(keyname: String): Boolean = contains(keyname)

    fun getExternalVendor(keyname: String): String = preferences?.getString(keyname, "") ?: ""

    fun setExternalVendor(keyname: String, value: String) = putString(keyname, value)
}

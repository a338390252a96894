/*
 * Holds one set of core consent values as a plain mutable record. Every constructor parameter is a
 * public var, so any code in the module holding an instance can replace a field after
 * construction. The class does no validation or defaulting of its own, and its only behaviour is a
 * readable string form.
 */
package com.obvavia.cmp

import android.util.SparseBooleanArray

import com.obvavia.cmp.tcstring.CMPPublisherRestrictionsSection
import com.obvavia.cmp.tcstring.CMPSpecificJurisdictionDisclosures
import com.obvavia.cmp.tcstring.CMPVendorConsentSection
import com.obvavia.cmp.tcstring.CMPVendorLegitimateInterestSection

/**
 * The per-id flags are kept in SparseBooleanArray, so an id absent from an array reads as false
 * through get(id). The four section objects are held by reference, so they are shared with whoever
 * passed them in.
 */
internal class CMPTCCore(
    var version: Int,
    var created: Long,
    var lastUpdated: Long,
    var cmpId: Int,
    var cmpVersion: Int,
    var consentScreen: Int,
    var consentLanguage: String,
    var vendorListVersion: Int,
    var tcfPolicyVersion: Int,
    var isServiceSpecific: Boolean,
    var useNonStandardStacks: Boolean,
    var specialFeatureOptIns: SparseBooleanArray,
    var purposesConsent: SparseBooleanArray,
    var purposesLITransparency: SparseBooleanArray,
    var specificJurisdictionDisclosures: CMPSpecificJurisdictionDisclosures,
    var vendorConsentSection: CMPVendorConsentSection,
    var vendorLegitimateInterestSection: CMPVendorLegitimateInterestSection,
    var publisherRestrictionsSection: CMPPublisherRestrictionsSection
) {

    /**
     * Builds a debug string by concatenation. Only consentLanguage is wrapped in single quotes.
     * The sparse arrays and section objects appear through their own toString, so their part of
     * the output follows those classes' formats.
     */
    override fun toString(): String {
        return "CMPTCCore{" + "version=" + version + ", created=" + created + ", lastUpdated=" + lastUpdated + ", cmpId=" + cmpId + ", cmpVersion=" + cmpVersion + ", consentScreen=" + consentScreen + ", consentLanguage='" + consentLanguage + '\'' + ", vendorListVersion=" + vendorListVersion + ", tcfPolicyVersion=" + tcfPolicyVersion + ", isServiceSpecific=" + isServiceSpecific + ", useNonStandardStacks=" + useNonStandardStacks + ", specialFeatureOptIns=" + specialFeatureOptIns + ", purposesConsent=" + purposesConsent + ", purposesLITransparency=" + purposesLITransparency + ", specificJurisdictionDisclosures=" + specificJurisdictionDisclosures + ", vendorConsentSection=" + vendorConsentSection + ", vendorLegitimateInterestSection=" + vendorLegitimateInterestSection + ", publisherRestrictionsSection=" + publisherRestrictionsSection + '}'
    }
}

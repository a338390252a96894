package com.obvavia.cmp.tcstring

/**
 * Vendor legitimate interests, in the same form as CMPVendorConsentSection.
 */
class CMPVendorLegitimateInterestSection(
    val maxVendorId: Int,
    val isRangeEnconding: Boolean,
    var bitFieldSection: CMPBitFieldSection,
    var rangeSection: CMPRangeSection
)

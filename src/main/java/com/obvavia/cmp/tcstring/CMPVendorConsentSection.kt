package com.obvavia.cmp.tcstring

/**
 * Vendor consents: the highest vendor id, whether the string carried them as ranges, and both
 * forms (the bit field and the range list).
 */
class CMPVendorConsentSection(
    val maxVendorId: Int,
    val isRangeEnconding: Boolean,
    var bitFieldSection: CMPBitFieldSection,
    var rangeSection: CMPRangeSection
)

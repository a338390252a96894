package com.obvavia.cmp.tcstring

/**
 * The number of publisher restrictions and the vendor entries they name (null when none).
 */
class CMPPublisherRestrictionsSection(val numPubRestrictions: Int, val restrictionEntries: ArrayList<CMPRangeEntry>?)

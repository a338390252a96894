package com.obvavia.cmp.tcstring

/**
 * A single vendor id, or the ids from startOrOnlyVendorId to endVendorId inclusive when isARange.
 */
class CMPRangeEntry(val isARange: Boolean, val startOrOnlyVendorId: Int, val endVendorId: Int?)

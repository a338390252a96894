package com.obvavia.cmp.tcstring

import android.util.SparseBooleanArray

/**
 * One value per vendor id, written as one bit per key in ascending key order.
 */
class CMPBitFieldSection(val bitField: SparseBooleanArray)

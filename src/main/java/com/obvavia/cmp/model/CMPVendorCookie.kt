package com.obvavia.cmp.model

/**
 * One entry of a device storage disclosure (cookie or other storage) with the purposes it serves.
 */
class CMPVendorCookie(
    val identifier: String,
    val type: String,
    val maxAgeSeconds: Long,
    val domain: String,
    val purposes: ArrayList<Int>
)

package com.obvavia.cmp.ui

import com.obvavia.cmp.model.CMPVendorCookie

/**
 * Receives the device storage disclosure, or null when it could not be had.
 */
interface CMPCookieCallback {
    fun cmpCookieResponse(cookies: ArrayList<CMPVendorCookie>?)
}

package com.obvavia.cmp.ui

/**
 * Told when the vendor list request has ended: loaded is true when the list was stored.
 */
interface CMPActivityCallback {
    fun cmpLoadedResponse(loaded: Boolean)
}

package com.obvavia.cmp.ui

/**
 * Implemented by the activity that shows the consent dialog; called when the user accepts.
 */
interface CMPDialogCallback {
    fun aceptarTerminosFree()
}

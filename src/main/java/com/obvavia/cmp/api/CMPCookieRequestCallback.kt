/*
 * Receives, on the main thread, the storage disclosure reply or its failure.
 */
package com.obvavia.cmp.api

import org.json.JSONObject

interface CMPCookieRequestCallback {
    fun cmpCookieRequestResponse(cookieJsonObject: JSONObject)

    fun cmpCookieErrorResponse()
}

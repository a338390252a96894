/*
 * Receives, on the main thread, the vendor list reply or its failure.
 */
package com.obvavia.cmp.api

import org.json.JSONObject

interface CMPRequestCallback {
    fun cmpRequestResponse(jsonObject: JSONObject)

    fun cmpErrorResponse()
}

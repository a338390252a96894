/*
 * Receives, on the main thread, the simple configuration reply or failure.
 */
package com.obvavia.cmp.api

import org.json.JSONObject

interface CMPSimpleRequestCallback {
    fun cmpSimpleRequestResponse(simpleJsonObject: JSONObject)

    fun cmpSimpleErrorResponse()
}

/*
 * Links requests made through CMPController to CMP setup and back to the caller. Each leer method
 * creates a new CMPController with the stored context and passes this engine as the callback, and
 * the controller answers through one of three response/error pairs. Full and simple responses are
 * parsed by CMPManager and handed to CMP, and then the context is told the outcome if it
 * implements CMPActivityCallback. Cookie results go only to the callback kept from the latest
 * cookie request.
 */
package com.obvavia.cmp.api

import android.content.Context

import com.obvavia.cmp.CMP
import com.obvavia.cmp.ui.CMPActivityCallback
import com.obvavia.cmp.ui.CMPCookieCallback

import org.json.JSONObject

internal class CMPEngine(private val context: Context) : CMPRequestCallback, CMPSimpleRequestCallback, CMPCookieRequestCallback {
    /**
     * Stays null until the first cookie request, and any cookie result that arrives while it is
     * null is dropped by the null-checked calls.
     */
    private var cmpCookieCallback: CMPCookieCallback? = null

    internal fun leerJSONPeticion() {
        CMPController(context).requestJSON(this)
    }

    internal fun leerJSONPeticionSimple() {
        CMPController(context).requestJSONSimple(this)
    }

    /**
     * The callback is stored before the request starts because both cookie response methods read
     * this field.
     */
    fun leerJSONPeticionCookie(cmpCookieCallback: CMPCookieCallback) {
        this.cmpCookieCallback = cmpCookieCallback
        CMPController(context).requestJSONCookie(this)
    }

    /**
     * The order is parse, then store, then notify, so the activity receives true only after
     * CMP.setupCMPData returns. If the context is not a CMPActivityCallback, nothing is notified.
     */
    override fun cmpRequestResponse(jsonObject: JSONObject) {
        val cmpVendorList = CMPManager.parse(jsonObject)
        CMP.setupCMPData(context, cmpVendorList)
        if (context is CMPActivityCallback)
            context.cmpLoadedResponse(true)
    }

    override fun cmpErrorResponse() {
        if (context is CMPActivityCallback)
            context.cmpLoadedResponse(false)
    }

    override fun cmpSimpleRequestResponse(simpleJsonObject: JSONObject) {
        val cmpSimpleData = CMPManager.parseSimple(simpleJsonObject)
        CMP.setupCMPSimple(context, cmpSimpleData)
        if (context is CMPActivityCallback)
            context.cmpLoadedResponse(true)
    }

    override fun cmpSimpleErrorResponse() {
        if (context is CMPActivityCallback)
            context.cmpLoadedResponse(false)
    }

    override fun cmpCookieRequestResponse(cookieJsonObject: JSONObject) {
        val cmpVendorCookies = CMPManager.parseCookie(cookieJsonObject)
        cmpCookieCallback?.cmpCookieResponse(cmpVendorCookies)
    }

    override fun cmpCookieErrorResponse() {
        // A failure reaches the callback as a null result, so receivers must treat null as an
        // error.
        cmpCookieCallback?.cmpCookieResponse(null)
    }
}

/*
 * Turns the JSON replies fetched by CMPController into the model objects the screens list. parse
 * reads "purposes" first, because the vendor loop looks purposes up by id to fill the
 * legitimate-interest set, and then fills one SparseArray per vendor group, each keyed by id.
 * parseSimple feeds the simple configuration through the same path. parseCookie builds a flat list
 * instead. Missing sections give empty collections rather than errors, and with org.json's opt
 * getters, missing fields default to 0, "" or false. In every SparseArray a repeated id replaces
 * the earlier entry.
 */
package com.obvavia.cmp.api

import android.util.SparseArray
import com.obvavia.cmp.CMPVendorList
import com.obvavia.cmp.model.CMPAdditionalVendors
import com.obvavia.cmp.model.CMPExternalVendor
import com.obvavia.cmp.model.CMPExternalVendors
import com.obvavia.cmp.model.CMPFeatures
import com.obvavia.cmp.model.CMPPurpose
import com.obvavia.cmp.model.CMPPurposes
import com.obvavia.cmp.model.CMPPurposesLI
import com.obvavia.cmp.model.CMPSpecialFeatures
import com.obvavia.cmp.model.CMPSpecialPurposes
import com.obvavia.cmp.model.CMPVendor
import com.obvavia.cmp.model.CMPVendorCookie
import com.obvavia.cmp.model.CMPVendors
import com.obvavia.cmp.model.CMPVendorsLI
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the CMP's JSON documents.
 *
 * Vendor list (GVL v2 form): "vendorListVersion", "tcfPolicyVersion", and the objects "purposes",
 * "specialPurposes", "features", "specialFeatures" ({"<id>": {"id", "name", "description"}}),
 * "vendors" ({"<id>": {"id", "name", "purposes": [..], "legIntPurposes": [..], "policyUrl",
 * "deletedDate" (optional)}}), plus "additionalVendors" ({"<id>": {"id", "name", "policyUrl"}}) and
 * "externalVendors" ({"<id>": {"id", "name", "policyUrl", "keyname", "optional"}}).
 * Deleted vendors are left out. Legitimate-interest purposes are the purposes some vendor lists in
 * "legIntPurposes", and legitimate-interest vendors the vendors with a non-empty "legIntPurposes".
 */
internal object CMPManager {

    /**
     * Purposes must be parsed before the vendors. A legIntPurposes id with no entry in "purposes"
     * is skipped, so purposesLI only ever holds purposes that also appear in CMPPurposes.
     */
    fun parse(jsonObject: JSONObject): CMPVendorList {
        val purposes = parsePurposes(jsonObject.optJSONObject("purposes"))
        val vendors = SparseArray<CMPVendor>()
        val vendorsLI = SparseArray<CMPVendor>()
        val purposesLI = SparseArray<CMPPurpose>()
        val vendorsJson = jsonObject.optJSONObject("vendors")
        if (vendorsJson != null) {
            for (key in vendorsJson.keys()) {
                val json = vendorsJson.optJSONObject(key) ?: continue
                // has() is true for any value, so a vendor with "deletedDate": null is dropped
                // too. Dropped vendors are in neither vendors nor vendorsLI.
                if (json.has("deletedDate")) continue
                // key.toInt() runs before optInt, so every key must be numeric. A present "id"
                // wins over the key: key "8" with "id": 9 is stored under 9.
                val vendor = CMPVendor(json.optInt("id", key.toInt()), json.optString("name"), json.optString("policyUrl"))
                vendors.put(vendor.id, vendor)
                // A missing array counts as empty, so the vendor stays in vendors but out of
                // vendorsLI.
                val legIntPurposes = json.optJSONArray("legIntPurposes") ?: JSONArray()
                if (legIntPurposes.length() > 0) {
                    vendorsLI.put(vendor.id, vendor)
                }
                // Example: legIntPurposes [2, 7] with only purpose 2 defined adds purpose 2 to
                // purposesLI and ignores 7. A purpose claimed by several vendors is put once.
                for (i in 0 until legIntPurposes.length()) {
                    val purposeId = legIntPurposes.optInt(i)
                    purposes.get(purposeId)?.let { purposesLI.put(purposeId, it) }
                }
            }
        }

        val additionalVendors = SparseArray<CMPVendor>()
        val additionalJson = jsonObject.optJSONObject("additionalVendors")
        if (additionalJson != null) {
            for (key in additionalJson.keys()) {
                val json = additionalJson.optJSONObject(key) ?: continue
                // Unlike IAB vendors, additional vendors are kept even when they carry
                // "deletedDate".
                val vendor = CMPVendor(json.optInt("id", key.toInt()), json.optString("name"), json.optString("policyUrl"))
                additionalVendors.put(vendor.id, vendor)
            }
        }

        val externalVendors = SparseArray<CMPExternalVendor>()
        val externalJson = jsonObject.optJSONObject("externalVendors")
        if (externalJson != null) {
            for (key in externalJson.keys()) {
                val json = externalJson.optJSONObject(key) ?: continue
                // "optional" defaults to false, and CMPConfigurationView disables the switch of a
                // non-optional external vendor.
                val vendor = CMPExternalVendor(
                    json.optInt("id", key.toInt()), json.optString("name"), json.optString("policyUrl"),
                    json.optString("keyname"), json.optBoolean("optional")
                )
                externalVendors.put(vendor.id, vendor)
            }
        }

        // A missing version field reads as 0.
        return CMPVendorList(
            jsonObject.optInt("vendorListVersion"),
            jsonObject.optInt("tcfPolicyVersion"),
            CMPPurposes(purposes),
            CMPSpecialPurposes(parsePurposes(jsonObject.optJSONObject("specialPurposes"))),
            CMPFeatures(parsePurposes(jsonObject.optJSONObject("features"))),
            CMPSpecialFeatures(parsePurposes(jsonObject.optJSONObject("specialFeatures"))),
            CMPPurposesLI(purposesLI),
            CMPVendors(vendors),
            CMPVendorsLI(vendorsLI),
            CMPAdditionalVendors(additionalVendors),
            CMPExternalVendors(externalVendors)
        )
    }

    /**
     * The simple configuration of a country and language is a vendor list of the same form.
     */
    fun parseSimple(simpleJsonObject: JSONObject): CMPVendorList {
        // Goes through parse unchanged, so deleted vendors and legitimate-interest sets follow the
        // same rules.
        return parse(simpleJsonObject)
    }

    /**
     * Device storage disclosure (IAB form): {"disclosures": [{"identifier", "type",
     * "maxAgeSeconds", "domain", "purposes": [..]}]}.
     */
    fun parseCookie(cookieJsonObject: JSONObject): ArrayList<CMPVendorCookie> {
        val cookies = ArrayList<CMPVendorCookie>()
        // With no "disclosures" array the result is an empty list, not an error.
        val disclosures = cookieJsonObject.optJSONArray("disclosures") ?: return cookies
        for (i in 0 until disclosures.length()) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            val json = disclosures.optJSONObject(i) ?: continue
            val purposes = ArrayList<Int>()
            val purposesJson = json.optJSONArray("purposes") ?: JSONArray()
            for (p in 0 until purposesJson.length()) {
                // A non-numeric purpose entry becomes 0.
                purposes.add(purposesJson.optInt(p))
            }
            cookies.add(
                CMPVendorCookie(
                    json.optString("identifier"), json.optString("type"), json.optLong("maxAgeSeconds"),
                    json.optString("domain"), purposes
                )
            )
        }
        return cookies
    }

    /**
     * Shared by purposes, special purposes, features and special features. A null section gives an
     * empty array, and each key must be numeric, as in parse.
     */
    private fun parsePurposes(json: JSONObject?): SparseArray<CMPPurpose> {
        val purposes = SparseArray<CMPPurpose>()
        if (json != null) {
            for (key in json.keys()) {
                val item = json.optJSONObject(key) ?: continue
                val purpose = CMPPurpose(item.optInt("id", key.toInt()), item.optString("name"), item.optString("description"))
                purposes.put(purpose.id, purpose)
            }
        }
        return purposes
    }
}

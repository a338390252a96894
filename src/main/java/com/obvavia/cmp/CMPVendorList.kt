/*
 * Read-only holder for the parsed vendor list. Every property is a val set once through the
 * constructor, and the single method looks up one external vendor by its id.
 */
package com.obvavia.cmp

import com.obvavia.cmp.model.CMPAdditionalVendors
import com.obvavia.cmp.model.CMPExternalVendor
import com.obvavia.cmp.model.CMPExternalVendors
import com.obvavia.cmp.model.CMPFeatures
import com.obvavia.cmp.model.CMPPurposes
import com.obvavia.cmp.model.CMPPurposesLI
import com.obvavia.cmp.model.CMPSpecialFeatures
import com.obvavia.cmp.model.CMPSpecialPurposes
import com.obvavia.cmp.model.CMPVendors
import com.obvavia.cmp.model.CMPVendorsLI

/**
 * The Global Vendor List (GVL v2) plus this CMP's additional and external vendors.
 */
class CMPVendorList(
    val vendorListVersion: Int,
    val tcfPolicyVersion: Int,
    val purposes: CMPPurposes,
    val specialPurposes: CMPSpecialPurposes,
    val features: CMPFeatures,
    val specialFeatures: CMPSpecialFeatures,
    val purposesLI: CMPPurposesLI,
    val vendors: CMPVendors,
    val vendorsLI: CMPVendorsLI,
    val additionalVendors: CMPAdditionalVendors,
    val externalVendors: CMPExternalVendors
) {

    fun getExternalVendorInfo(id: Int): CMPExternalVendor? {
        // Passes the id to the get of the nested externalVendors collection and returns the
        // nullable result unchanged.
        return externalVendors.externalVendors.get(id)
    }
}

package com.obvavia.cmp.tcstring

/**
 * publisherCC is the publisher's two-letter country code.
 */
class CMPSpecificJurisdictionDisclosures(val purposeOneTreatment: Boolean, val publisherCC: String)

package com.obvavia.cmp.model

/**
 * An IAB vendor, or an additional (Google ATP) vendor, with its privacy policy.
 */
class CMPVendor(id: Int, name: String, val policyUrl: String) : CMPAbstractModel(id, name)

package com.obvavia.cmp.model

/**
 * A vendor outside IAB and Google's list. An optional one is chosen by the user, and its choice
 * is stored under keyname.
 */
class CMPExternalVendor(id: Int, name: String, val policyUrl: String, val keyname: String, val isOptional: Boolean) :
    CMPAbstractModel(id, name)

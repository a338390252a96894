package com.obvavia.cmp.model

/**
 * A purpose, special purpose, feature or special feature of the vendor list.
 */
class CMPPurpose(id: Int, name: String, val description: String) : CMPAbstractModel(id, name)

package com.obvavia.cmp.simple

import com.obvavia.cmp.CMPVendorList

/**
 * Holds the simple configuration (the vendor list of the user's country and language).
 */
class CMPSimpleInternal private constructor() {

    companion object {
        private var simple: CMPSimpleInternal? = null

        internal fun init(): CMPSimpleInternal {
            if (simple == null) {
                simple = CMPSimpleInternal()
            }
            return simple!!
        }

        fun resetSimple() {
            simple = null
        }
    }

    internal fun setupCMPSimple(simpleData: CMPVendorList?) {
    }
}

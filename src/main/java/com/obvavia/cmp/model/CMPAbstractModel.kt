package com.obvavia.cmp.model

/**
 * An entry of the vendor list, ordered by name (case ignored). index is its position in the list
 * section it is shown in.
 */
abstract class CMPAbstractModel(val id: Int, val name: String) : Comparable<CMPAbstractModel> {
    var index: Int = 0

    override fun compareTo(other: CMPAbstractModel): Int {
        return name.compareTo(other.name, ignoreCase = true)
    }
}

/*
 * Static helpers, callable from Java as plain static methods through @JvmStatic. They copy the
 * keys of Android sparse arrays into new lists, take a list's maximum, split strings and tell
 * whether a network connection is up; no state is kept between calls.
 */
package com.obvavia.cmp.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.SparseArray
import android.util.SparseBooleanArray

object CMPUtil {

    /**
     * Keys whose value is true, in ascending order.
     */
    @JvmStatic
    fun getKeysTrueFromSparseBooleanArray(array: SparseBooleanArray): ArrayList<Int> {
        val keys = ArrayList<Int>()
        for (i in 0 until array.size()) {
            if (array.valueAt(i)) keys.add(array.keyAt(i))
        }
        return keys
    }

    /**
     * All keys whatever their value, in the array's own ascending key order.
     */
    @JvmStatic
    fun getAllKeysFromSparseBooleanArray(array: SparseBooleanArray): ArrayList<Int> {
        val keys = ArrayList<Int>()
        for (i in 0 until array.size()) {
            keys.add(array.keyAt(i))
        }
        return keys
    }

    /**
     * Values are ignored, so any element type works.
     */
    @JvmStatic
    fun getAllKeysFromSparseArray(array: SparseArray<*>): ArrayList<Int> {
        val keys = ArrayList<Int>()
        for (i in 0 until array.size()) {
            keys.add(array.keyAt(i))
        }
        return keys
    }

    /**
     * 0 for an empty list.
     */
    @JvmStatic
    fun maxValueFromArrayList(list: ArrayList<Int>): Int {
        return list.maxOrNull() ?: 0
    }

    /**
     * Splits on the literal delimiter and keeps empty parts, trailing ones included: "1~" gives
     * "1" and "".
     */
    @JvmStatic
    fun splitString(text: String, delimiter: String): List<String> {
        return text.split(delimiter)
    }

    @JvmStatic
    fun isOnline(context: Context): Boolean {
        // The as? cast gives null instead of throwing when the service is missing or of another
        // type, and the method then returns false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val info = manager?.activeNetworkInfo
        // A network that exists but is not connected counts as offline.
        @Suppress("DEPRECATION")
        return info != null && info.isConnected
    }
}

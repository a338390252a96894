package com.obvavia.cmp.simple

object CMPACStringDecoder {

    /**
     * The ids a string names. An additional consent string ("1~3.15.20") names the ids after the
     * '~'; a bit field ("0110") names the 1-based positions of its '1' bits ("2", "3").
     */
    @JvmStatic
    fun decodeIDs(text: String): Iterable<String> {
        if (text.contains("~")) {
            return text.substringAfter("~").split(".").filter { it.isNotEmpty() }
        }
        val ids = ArrayList<String>()
        for (i in text.indices) {
            if (text[i] == '1') ids.add((i + 1).toString())
        }
        return ids
    }
}

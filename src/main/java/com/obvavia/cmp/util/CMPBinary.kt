package com.obvavia.cmp.util

/**
 * Bit string helpers for the TC string: the strings hold '0' and '1' characters, most significant
 * bit first.
 */
object CMPBinary {

    private const val BASE64_URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    /**
     * Pads on the left with '0' up to the given length; a longer string is returned unchanged.
     */
    @JvmStatic
    fun fillZeroL(text: String, length: Int): String {
        return text.padStart(length, '0')
    }

    @JvmStatic
    fun toStringRadix(value: Long, radix: Int): String {
        return java.lang.Long.toString(value, radix)
    }

    /**
     * The bits are padded with '0' on the right to whole bytes, then written six at a time as
     * base64url characters (the last group padded with '0' too), without '=' padding.
     */
    @JvmStatic
    fun encodeBase64BigEndian(bits: String): String {
        val bytes = bits.padEnd((bits.length + 7) / 8 * 8, '0')
        val padded = bytes.padEnd((bytes.length + 5) / 6 * 6, '0')
        val sb = StringBuilder()
        var i = 0
        while (i < padded.length) {
            sb.append(BASE64_URL[padded.substring(i, i + 6).toInt(2)])
            i += 6
        }
        return sb.toString()
    }

    /**
     * Inverse of encodeBase64BigEndian: each base64url character (standard '+' and '/' accepted
     * too, '=' ignored) becomes six bits.
     */
    @JvmStatic
    fun decodeBase64BigEndian(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            val value = when (c) {
                '+' -> 62
                '/' -> 63
                '=' -> continue
                else -> BASE64_URL.indexOf(c)
            }
            require(value >= 0) { "Not a base64url character: $c" }
            sb.append(fillZeroL(Integer.toBinaryString(value), 6))
        }
        return sb.toString()
    }
}

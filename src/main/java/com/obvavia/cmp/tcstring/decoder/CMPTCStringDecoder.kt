/*
 * Walks the decoded bit string once, front to back. bits and position are instance state that
 * decode resets, and each read advances position by the field's width. The layout is not fixed:
 * later reads depend on earlier values. maxVendorId sets the bit field's length, the range flag
 * chooses between bit field and range list, and the restriction count sets how many restriction
 * blocks follow. One instance therefore decodes one string at a time.
 */
package com.obvavia.cmp.tcstring.decoder

import android.util.SparseBooleanArray
import com.obvavia.cmp.CMPTCCore
import com.obvavia.cmp.tcstring.CMPBitFieldSection
import com.obvavia.cmp.tcstring.CMPPublisherRestrictionsSection
import com.obvavia.cmp.tcstring.CMPRangeEntry
import com.obvavia.cmp.tcstring.CMPRangeSection
import com.obvavia.cmp.tcstring.CMPSpecificJurisdictionDisclosures
import com.obvavia.cmp.tcstring.CMPVendorConsentSection
import com.obvavia.cmp.tcstring.CMPVendorLegitimateInterestSection
import com.obvavia.cmp.util.CMPBinary

/**
 * Reads the core segment of a TC string (the part before the first '.') into a CMPTCCore, field by
 * field in the order CMPTCString.coreToString writes them. Bits missing at the end read as 0.
 */
internal class CMPTCStringDecoder {

    private var bits = ""
    private var position = 0

    fun decode(tcString: String, core: CMPTCCore) {
        // Everything from the first '.' onward is dropped; with no '.' the whole string is used. A
        // character outside base64url, '+', '/' and '=' makes decodeBase64BigEndian throw.
        bits = CMPBinary.decodeBase64BigEndian(tcString.substringBefore('.'))
        position = 0

        core.version = readInt(6)
        // 36 bits do not fit an Int, so both timestamps are read as Long.
        core.created = readLong(36)
        core.lastUpdated = readLong(36)
        core.cmpId = readInt(12)
        core.cmpVersion = readInt(12)
        core.consentScreen = readInt(6)
        core.consentLanguage = readLetters()
        core.vendorListVersion = readInt(12)
        core.tcfPolicyVersion = readInt(6)
        core.isServiceSpecific = readBool()
        core.useNonStandardStacks = readBool()
        core.specialFeatureOptIns = readBitField(12)
        core.purposesConsent = readBitField(24)
        core.purposesLITransparency = readBitField(24)
        val purposeOneTreatment = readBool()
        // The flag is read before the country code, matching their bit order.
        core.specificJurisdictionDisclosures = CMPSpecificJurisdictionDisclosures(purposeOneTreatment, readLetters())

        var maxVendorId = readInt(16)
        var isRange = readBool()
        // With the range flag set no bit field follows, so the bit field is left empty. Otherwise
        // maxVendorId bits follow: maxVendorId 3 and bits "101" give ids 1 and 3 true, 2 false.
        var bitField = if (isRange) CMPBitFieldSection(SparseBooleanArray()) else CMPBitFieldSection(readBitField(maxVendorId))
        var rangeSection = if (isRange) readRangeSection() else CMPRangeSection(0, ArrayList())
        core.vendorConsentSection = CMPVendorConsentSection(maxVendorId, isRange, bitField, rangeSection)

        maxVendorId = readInt(16)
        isRange = readBool()
        bitField = if (isRange) CMPBitFieldSection(SparseBooleanArray()) else CMPBitFieldSection(readBitField(maxVendorId))
        rangeSection = if (isRange) readRangeSection() else CMPRangeSection(0, ArrayList())
        core.vendorLegitimateInterestSection = CMPVendorLegitimateInterestSection(maxVendorId, isRange, bitField, rangeSection)

        // Each restriction: purpose id (6), restriction type (2) and its vendor range entries.
        val numPubRestrictions = readInt(12)
        var restrictionEntries: ArrayList<CMPRangeEntry>? = null
        if (numPubRestrictions > 0) {
            restrictionEntries = ArrayList()
            for (r in 0 until numPubRestrictions) {
                // Purpose id and restriction type are read only to advance position. The vendor
                // entries of all restrictions are merged into one list.
                readInt(6)
                readInt(2)
                restrictionEntries.addAll(readRangeSection().rangeEntries)
            }
        }
        // restrictionEntries stays null when the count is 0.
        core.publisherRestrictionsSection = CMPPublisherRestrictionsSection(numPubRestrictions, restrictionEntries)
    }

    private fun readLong(length: Int): Long {
        var value = 0L
        for (i in 0 until length) {
            // Most significant bit first: "101" gives 5.
            value = (value shl 1) or (if (readBool()) 1L else 0L)
        }
        return value
    }

    private fun readInt(length: Int): Int = readLong(length).toInt()

    private fun readBool(): Boolean {
        // Past the end, the bit reads as false but position still moves on, so a short string
        // decodes its missing fields as zeros without an exception.
        val bit = position < bits.length && bits[position] == '1'
        position++
        return bit
    }

    /**
     * Two 6-bit letters, 0 = 'a' to 25 = 'z'.
     */
    private fun readLetters(): String {
        // Example: 4 and 18 give "es". Values above 25 give characters past 'z'.
        val first = 'a' + readInt(6)
        val second = 'a' + readInt(6)
        return "" + first + second
    }

    /**
     * Ids 1 to length, one bit each.
     */
    private fun readBitField(length: Int): SparseBooleanArray {
        val field = SparseBooleanArray()
        // Ids start at 1. A length of 0 gives an empty array.
        for (id in 1..length) {
            field.put(id, readBool())
        }
        return field
    }

    private fun readRangeSection(): CMPRangeSection {
        val numEntries = readInt(12)
        val entries = ArrayList<CMPRangeEntry>()
        for (i in 0 until numEntries) {
            val isARange = readBool()
            val start = readInt(16)
            // A single id takes 17 bits and a range 33. Flag 1, start 5, end 9 stands for ids 5 to
            // 9.
            val end: Int? = if (isARange) readInt(16) else null
            entries.add(CMPRangeEntry(isARange, start, end))
        }
        return CMPRangeSection(numEntries, entries)
    }
}

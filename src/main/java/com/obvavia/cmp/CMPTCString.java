/*
 * Builds and serializes an IAB TCF 2.0 style consent record for the app. The constructor assembles
 * a CMPTCCore from CMPConfig, the vendor list and the user's selection. When an existing string is
 * given, it passes that string to CMPTCStringDecoder together with the core, then fills in
 * whichever vendor form, bit field or ranges, the decoded sections lack. coreToString turns the
 * core into one string of '0'/'1' characters and stores IABTCF_ and OBVAVIA_ values through
 * CMPPreferences as it goes; getTCString Base64-encodes that string, while buildSimpleTCString
 * keeps only the stored values. The getters read purposes, special features and vendors back from
 * the same core.
 */
package com.obvavia.cmp;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.obvavia.cmp.simple.CMPACStringDecoder;
import com.obvavia.cmp.tcstring.CMPBitFieldSection;
import com.obvavia.cmp.tcstring.CMPPublisherRestrictionsSection;
import com.obvavia.cmp.tcstring.CMPRangeEntry;
import com.obvavia.cmp.tcstring.CMPRangeSection;
import com.obvavia.cmp.tcstring.CMPSpecificJurisdictionDisclosures;
import com.obvavia.cmp.tcstring.CMPVendorConsentSection;
import com.obvavia.cmp.tcstring.CMPVendorLegitimateInterestSection;
import com.obvavia.cmp.tcstring.decoder.CMPTCStringDecoder;
import com.obvavia.cmp.util.CMPBinary;
import com.obvavia.cmp.util.CMPPreferences;
import com.obvavia.cmp.util.CMPUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class for generating a TC consent string
 *
 * Clase para generar una cadena de consentimiento TC
 */
public class CMPTCString {

    /**
     * The one piece of shared state: assigned in the constructor and read by every serializer,
     * preference writer and getter, so all output reflects the core as it stands after decoding.
     */
    private CMPTCCore core;

    /**
     * Lookup table for two-letter codes: a letter's index becomes its 6-bit value, so 'a' is 0 and
     * 'e' is 4; a character not in the table gives -1 from indexOf.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    /**
     * A null config, vendor list or selection each falls back to defaults: empty language and
     * country, version 0, empty arrays and no vendors. Both vendor sections are built in bit-field
     * and range form at once, with isRange false. A non-null tcString is then handed to the
     * decoder, and the code after that call reads the sections from the core.
     */
    @SuppressWarnings("WeakerAccess")
    public CMPTCString(Context context, String tcString, CMPVendorList vendorList, CMPUserSelection CMPUserSelection) {

        /**
         * Parameters not obtained from the CMP
         *
         * Parámetros no obtenidos del CMP
         */
        CMPConfig configCMP = CMPConfig.init(context);
        // Timestamp in tenths of a second: getTime() milliseconds divided by 100, taken from the
        // date removeTime returns; created and lastUpdate are computed the same way from separate
        // Date objects.
        long created = Math.abs(CMPPreferences.getInstance(context).removeTime(new Date()).getTime() / 100);
        long lastUpdate = Math.abs(CMPPreferences.getInstance(context).removeTime(new Date()).getTime() / 100);
        String consentLanguage = "";
        if (configCMP != null) consentLanguage = configCMP.getAppLanguageShort();
        int vendorListVersion = 0;
        if (vendorList != null) vendorListVersion = vendorList.getVendorListVersion();
        int tcfPolicyVersion = 0;
        if (vendorList != null) tcfPolicyVersion = vendorList.getTcfPolicyVersion();
        boolean isServiceSpecific = false;
        if (configCMP != null) isServiceSpecific = configCMP.isServiceSpecific();

        /**
         * Parameters obtained from the CMP
         *
         * Parámetros obtenidos del CMP
         */
        SparseBooleanArray specialFeatureOptIns = new SparseBooleanArray();
        if (CMPUserSelection != null) specialFeatureOptIns = CMPUserSelection.getSpecialFeatures();

        SparseBooleanArray purposesConsent = new SparseBooleanArray();
        if (CMPUserSelection != null) purposesConsent = CMPUserSelection.getPurposes();

        SparseBooleanArray purposesLITransparency = new SparseBooleanArray();
        if (CMPUserSelection != null) purposesLITransparency = CMPUserSelection.getPurposesLI();

        String publisherCC = "";
        if (configCMP != null) publisherCC = configCMP.getAppCountry();
        boolean vendorConsentPurposeOneTreatment = false;
        // Purpose-one treatment is fixed to false here; only the publisher country comes from
        // config.
        CMPSpecificJurisdictionDisclosures specificJurisdictionDisclosures = new CMPSpecificJurisdictionDisclosures(vendorConsentPurposeOneTreatment, publisherCC);

        int maxVendorId = 0;
        // The consent section keeps both encodings: a bit field keyed 1 to maxVendorAccepted and
        // ranges over the accepted ids. Which one is written out is decided later by size in
        // coreVendorConsentSectionToString.
        if (CMPUserSelection != null) maxVendorId = CMPUserSelection.maxVendorAccepted();
        boolean isRange = false;
        CMPBitFieldSection bitFieldSection = buildVendorConsentSectionBitFieldSection(CMPUserSelection);
        CMPRangeSection rangeSection = buildVendorConsentSectionRangeSection(CMPUserSelection);
        CMPVendorConsentSection vendorConsentSection = new CMPVendorConsentSection(maxVendorId, isRange, bitFieldSection, rangeSection);

        // maxVendorId is reused for the legitimate-interest section, so it restarts at 0 for a
        // null selection.
        maxVendorId = 0;
        if (CMPUserSelection != null) maxVendorId = CMPUserSelection.maxVendorLIAccepted();
        bitFieldSection = buildVendorLIConsentSectionBitFieldSection(CMPUserSelection);
        rangeSection = buildVendorLIConsentSectionRangeSection(CMPUserSelection);
        CMPVendorLegitimateInterestSection vendorLegitimateInterestSection = new CMPVendorLegitimateInterestSection(maxVendorId, isRange, bitFieldSection, rangeSection);

        int numPubRestrictions = 0;
        // No publisher restrictions are built: a count of 0 and a null entry list.
        ArrayList<CMPRangeEntry> numRestrictionsList = null;
        CMPPublisherRestrictionsSection publisherRestrictionsSection = new CMPPublisherRestrictionsSection(numPubRestrictions, numRestrictionsList);

        core = new CMPTCCore(2, created, lastUpdate, 237, 1, 1, consentLanguage, vendorListVersion, tcfPolicyVersion, isServiceSpecific, false, specialFeatureOptIns, purposesConsent, purposesLITransparency, specificJurisdictionDisclosures, vendorConsentSection, vendorLegitimateInterestSection, publisherRestrictionsSection);

        if (tcString != null) {
            // We now load the required information
            CMPTCStringDecoder tcStringDecoder = new CMPTCStringDecoder();
            // The decoder receives the core object itself, and the checks below act on whatever
            // sections the core holds after this call.
            tcStringDecoder.decode(tcString, core);

            // We now ensure we have both the bit field and the range encoding
            // Check if the format should be in range format (when we enter the format, it is true)
            if(core.getVendorConsentSection().isRangeEnconding()) {
                // Make the information we captured a bitField
                SparseBooleanArray vendorSelectedCollection = new SparseBooleanArray();
                // Each id from 1 to maxVendorId is tested against every entry. A single entry
                // matches its own id, and a range matches any id from start to end inclusive, so
                // the work grows with maxVendorId times the entry count.
                ArrayList<CMPRangeEntry> vendorEntries = core.getVendorConsentSection().getRangeSection().getRangeEntries();
                ArrayList<CMPRangeEntry> listEntries = new ArrayList<>();
                for (int i = 1; i <= core.getVendorConsentSection().getMaxVendorId(); i++) {
                    for (CMPRangeEntry entry : vendorEntries) {
                        if ((!entry.isARange() && entry.getStartOrOnlyVendorId() == i) || (entry.isARange() && entry.getStartOrOnlyVendorId() <= i && entry.getEndVendorId() >= i)) {
                            // Only enable once
                            if (!listEntries.contains(entry)) {
                                listEntries.add(entry);
                            }
                        }
                    }
                    // A vendor is set when at least one entry covers it. No entry gives false;
                    // with overlapping entries 2-5 and 3, vendors 2, 3, 4 and 5 are all set.
                    vendorSelectedCollection.put(i, !listEntries.isEmpty());
                    listEntries.clear();
                }
                // Replaces only the bit field, so bit-field output agrees with the decoded ranges;
                // the range section itself is left as decoded.
                core.getVendorConsentSection().setBitFieldSection(new CMPBitFieldSection(vendorSelectedCollection));
            } else {
                // The format is bitfield, we generate the ranges
                ArrayList<Integer> selectedVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(core.getVendorConsentSection().getBitFieldSection().getBitField());
                // Only true keys become ranges, in the order getKeysTrueFromSparseBooleanArray
                // returns them; buildRanges empties this list.
                ArrayList<CMPRangeEntry> listRanges = buildRanges(selectedVendors);
                // numEntries is set to the list size, so the 12-bit entry count written later
                // matches the entries that follow it.
                core.getVendorConsentSection().setRangeSection(new CMPRangeSection(listRanges.size(), listRanges));
            }

            // Same for vendorsLegitimateInterest
            // Check if the format should be in range format (when we enter the format, it is true)
            if(core.getVendorLegitimateInterestSection().isRangeEnconding()) {
                // Make the information we capture a bitField
                SparseBooleanArray vendorSelectedCollection = new SparseBooleanArray();
                // Same rebuild for the legitimate-interest section, driven by its own maxVendorId
                // and entries.
                ArrayList<CMPRangeEntry> vendorEntries = core.getVendorLegitimateInterestSection().getRangeSection().getRangeEntries();
                ArrayList<CMPRangeEntry> listEntries = new ArrayList<>();
                // Same rebuild as for vendor consents: keys 1 to maxVendorId, each set when
                // at least one entry covers the id.
                for (int i = 1; i <= core.getVendorLegitimateInterestSection().getMaxVendorId(); i++) {
                    for (CMPRangeEntry entry : vendorEntries) {
                        if ((!entry.isARange() && entry.getStartOrOnlyVendorId() == i) || (entry.isARange() && entry.getStartOrOnlyVendorId() <= i && entry.getEndVendorId() >= i)) {
                            // Only enable once
                            if (!listEntries.contains(entry)) {
                                listEntries.add(entry);
                            }
                        }
                    }
                    vendorSelectedCollection.put(i, !listEntries.isEmpty());
                    listEntries.clear();
                }
                // The legitimate-interest ranges stay as decoded; only its bit field is replaced.
                core.getVendorLegitimateInterestSection().setBitFieldSection(new CMPBitFieldSection(vendorSelectedCollection));
            } else {
                // The format is bitfield, we generate the ranges
                ArrayList<Integer> selectedVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(core.getVendorLegitimateInterestSection().getBitFieldSection().getBitField());
                // Bit-field input is turned into ranges here too, so both forms exist whichever
                // one the string carried.
                ArrayList<CMPRangeEntry> listRanges = buildRanges(selectedVendors);
                core.getVendorLegitimateInterestSection().setRangeSection(new CMPRangeSection(listRanges.size(), listRanges));
            }
        }
    }

    /**
     * Groups runs of consecutive ids into entries and removes every element from the passed list,
     * so callers must not reuse it. For [1,2,3,7,9,10], the run 1..3 ends when 7 arrives, giving
     * range 1-3; 7 ends at 9, giving single 7; the final flush adds 9-10. An empty list gives no
     * entries. Merging needs ascending input, and [3,3] yields two single entries for 3.
     */
    private ArrayList<CMPRangeEntry> buildRanges(ArrayList<Integer> list) {
        ArrayList<CMPRangeEntry> listRanges = new ArrayList<>();
        if (!list.isEmpty()) {
            // The first id opens a run, and last tracks its current end.
            int start = list.remove(0);
            int last = start;

            while (list.size() > 0) {
                int next = list.remove(0);
                // A gap closes the current run at last and starts a new one at next.
                if (next != last + 1) {
                    listRanges.add(createRangeEntry(start, last));
                    start = next;
                }
                last = next;
            }
            // The open run is never closed inside the loop, so it is added here.
            listRanges.add(createRangeEntry(start, last));
        }
        return listRanges;
    }

    /**
     * Bit field for vendor consents with one key per id from 1 to maxVendorAccepted, each holding
     * getValueVendor. A null selection gives an empty field because maxVendorId stays 0 and the
     * loop never runs.
     */
    private CMPBitFieldSection buildVendorConsentSectionBitFieldSection(CMPUserSelection CMPUserSelection) {
        SparseBooleanArray bitField = new SparseBooleanArray();
        int maxVendorId = 0;
        if (CMPUserSelection != null) maxVendorId = CMPUserSelection.maxVendorAccepted();
        for (int i = 1; i <= maxVendorId; i++) {
            boolean value = CMPUserSelection != null && CMPUserSelection.getValueVendor(i);
            bitField.put(i, value);
        }
        return new CMPBitFieldSection(bitField);
    }

    /**
     * Range form of the same consents, built from acceptedVendorsIds; a null selection gives zero
     * entries.
     */
    private CMPRangeSection buildVendorConsentSectionRangeSection(CMPUserSelection CMPUserSelection) {
        ArrayList<Integer> selectedVendors = CMPUserSelection != null ? CMPUserSelection.acceptedVendorsIds() : new ArrayList<Integer>();
        ArrayList<CMPRangeEntry> listRanges = buildRanges(selectedVendors);
        return new CMPRangeSection(listRanges.size(), listRanges);
    }

    /**
     * Legitimate-interest bit field, keyed 1 to maxVendorLIAccepted with getValueVendorLI; a null
     * selection gives an empty field.
     */
    private CMPBitFieldSection buildVendorLIConsentSectionBitFieldSection(CMPUserSelection CMPUserSelection) {
        SparseBooleanArray bitField = new SparseBooleanArray();
        int maxVendorId = 0;
        if (CMPUserSelection != null) maxVendorId = CMPUserSelection.maxVendorLIAccepted();
        for (int i = 1; i <= maxVendorId; i++) {
            boolean value = CMPUserSelection != null && CMPUserSelection.getValueVendorLI(i);
            bitField.put(i, value);
        }
        return new CMPBitFieldSection(bitField);
    }

    /**
     * Range form of the legitimate-interest choices from acceptedVendorsLIIds, with zero entries
     * for a null selection.
     */
    private CMPRangeSection buildVendorLIConsentSectionRangeSection(CMPUserSelection CMPUserSelection) {
        ArrayList<Integer> selectedVendors = CMPUserSelection != null ? CMPUserSelection.acceptedVendorsLIIds() : new ArrayList<Integer>();
        ArrayList<CMPRangeEntry> listRanges = buildRanges(selectedVendors);
        return new CMPRangeSection(listRanges.size(), listRanges);
    }

    /**
     * We calculate the size of the range
     *
     * @param rs Formed range
     * @return bit size
     */
    @SuppressWarnings("WeakerAccess")
    private int calculateRangeSectionBits(CMPRangeSection rs) {
        // Estimated size of the range body: 12 bits for the entry count plus, per entry, 1 type
        // bit and either 16 bits for a single id or 32 for start and end. Entries [1-3, 7] give 12
        // + 33 + 17 = 62; a null or empty entry list gives 12.
        int size = 12;
        if (rs.getRangeEntries() != null && !rs.getRangeEntries().isEmpty()) {
            for (CMPRangeEntry re : rs.getRangeEntries()) {
                size++;
                if (re.isARange()) {
                    size += 32;
                } else {
                    size += 16;
                }
            }
        }
        return size;
    }

    private String corePublisherRestrictionsSectionToString(CMPTCCore core) {
        // Writes only the restriction count, as 12 bits; no restriction entries are serialized.
        String strPubRes = CMPBinary.fillZeroL(CMPBinary.toStringRadix(core.getPublisherRestrictionsSection().getNumPubRestrictions(), 2), 12);
        return strPubRes;
    }

    /**
     * Processing of information to cover it in TC String format
     *
     * @param context Context
     * @return TCString not encoded
     */
    private String coreToString(Context context) {
        // Every call also writes the IABTCF_ and OBVAVIA_ preferences, so building the string has
        // side effects each time it runs.
        CMPTCCore tCCore = core;

        // Every numeric field is a binary string left-padded with zeros to a fixed width: 6 here,
        // 36 for each timestamp and 12 for the ids. Concatenated in the order of the return
        // statement, they form the bit layout.
        String version = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getVersion(), 2), 6);
        String created = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getCreated(), 2), 36);
        String lastUpdated = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getLastUpdated(), 2), 36);
        String cmpId = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getCmpId(), 2), 12);
        String cmpVersion = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getCmpVersion(), 2), 12);
        String consentScreen = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getConsentScreen(), 2), 6);
        // Two letters at 6 bits each, by position in LETTERS: "es" gives 000100 then 010010. The
        // language must have at least two characters, or substring throws
        // StringIndexOutOfBoundsException.
        String consentLang = CMPBinary.fillZeroL(CMPBinary.toStringRadix(LETTERS.indexOf(tCCore.getConsentLanguage().substring(0, 1)), 2), 6) + CMPBinary.fillZeroL(CMPBinary.toStringRadix(LETTERS.indexOf(tCCore.getConsentLanguage().substring(1, 2)), 2), 6);
        String vendorListVersion = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getVendorListVersion(), 2), 12);
        String tcfPolicyVersion = CMPBinary.fillZeroL(CMPBinary.toStringRadix(tCCore.getTcfPolicyVersion(), 2), 6);
        String isServiceSpecific = tCCore.isServiceSpecific() ? "1" : "0";
        String useStacks = tCCore.getUseNonStandardStacks() ? "1" : "0";
        String specialFeatures = "";
        // Position i-1 holds special feature i, read with SparseBooleanArray.get, which yields
        // false for absent keys. With features 1 and 3 set, the string starts 101 and the rest is
        // zeros. The loop already produces 12 characters, so the padding leaves it unchanged.
        for (int i = 1; i <= 12; i++) {
            specialFeatures += tCCore.getSpecialFeatureOptIns().get(i) ? "1" : "0";
        }
        specialFeatures = CMPBinary.fillZeroL(specialFeatures, 12);

        String purposesConsent = "";
        // Same scheme with 24 positions, for purpose consents here and for legitimate-interest
        // transparency next.
        for (int i = 1; i <= 24; i++) {
            purposesConsent += tCCore.getPurposesConsent().get(i) ? "1" : "0";
        }
        purposesConsent = CMPBinary.fillZeroL(purposesConsent, 24);

        String purposesLITranparency = "";
        for (int i = 1; i <= 24; i++) {
            purposesLITranparency += tCCore.getPurposesLITransparency().get(i) ? "1" : "0";
        }
        purposesLITranparency = CMPBinary.fillZeroL(purposesLITranparency, 24);

        String purposeOneTreatment = tCCore.getSpecificJurisdictionDisclosures().getPurposeOneTreatment() ? "1" : "0";
        // The publisher country is coded like the language, two letters at 6 bits each, and needs
        // at least two characters for the same reason.
        String publisherCC = CMPBinary.fillZeroL(CMPBinary.toStringRadix(LETTERS.indexOf(tCCore.getSpecificJurisdictionDisclosures().getPublisherCC().substring(0, 1)), 2), 6) + CMPBinary.fillZeroL(CMPBinary.toStringRadix(LETTERS.indexOf(tCCore.getSpecificJurisdictionDisclosures().getPublisherCC().substring(1, 2)), 2), 6);

        // Each vendor section chooses its own encoding independently of the other.
        String vendorConsentSection = coreVendorConsentSectionToString(tCCore);
        String vendorLegitimateInterestSection = coreVendorLISectionToString(tCCore);
        String publisherRestrictionsSection = corePublisherRestrictionsSectionToString(tCCore);

        // We save at this point some elements of the cadena
        saveTCStringElementsIABTCF(context, vendorConsentSection, vendorLegitimateInterestSection, purposesConsent, purposesLITranparency, specialFeatures);
        // We save the data that we use for the SDK as strings
        saveTCStringElementsMR(context);

        // Now everything is in the form
        return version + created + lastUpdated + cmpId + cmpVersion + consentScreen + consentLang + vendorListVersion + tcfPolicyVersion + isServiceSpecific + useStacks + specialFeatures + purposesConsent + purposesLITranparency + purposeOneTreatment + publisherCC + vendorConsentSection + vendorLegitimateInterestSection + publisherRestrictionsSection;
    }

    private String coreVendorConsentSectionToString(CMPTCCore core) {
        String maxVendorId = CMPBinary.fillZeroL(CMPBinary.toStringRadix(core.getVendorConsentSection().getMaxVendorId(), 2), 16);
        String isRangeEncoding;

        // The range form is written only when its estimated bits are strictly fewer than
        // maxVendorId, the bit count of a full field; on a tie the bit field wins. With
        // maxVendorId 100 and the 62-bit example, the flag is 1.
        if (calculateRangeSectionBits(core.getVendorConsentSection().getRangeSection()) < core.getVendorConsentSection().getMaxVendorId()) {
            isRangeEncoding = "1"; // We have built it to save bits
        } else {
            isRangeEncoding = "0";
        }
        String vendorConsentSection = "";

        if (isRangeEncoding.equals("1")) {
            // Range body: a 12-bit entry count, then per entry a type bit, a 16-bit start or only
            // id, and a 16-bit end id for ranges only.
            vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(core.getVendorConsentSection().getRangeSection().getNumEntries(), 2), 12);
            for (CMPRangeEntry entry : core.getVendorConsentSection().getRangeSection().getRangeEntries()) {
                vendorConsentSection += entry.isARange() ? "1" : "0";
                vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(entry.getStartOrOnlyVendorId(), 2), 16);
                if (entry.isARange()) {
                    vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(entry.getEndVendorId(), 2), 16);
                }
            }
        } else {
            // The bit-field form emits one bit per stored key, in ascending key order as keyAt
            // walks a SparseBooleanArray. Its length follows the number of keys in the field, not
            // maxVendorId.
            for (int i = 0; i < core.getVendorConsentSection().getBitFieldSection().getBitField().size(); i++) {
                int key = core.getVendorConsentSection().getBitFieldSection().getBitField().keyAt(i);
                boolean value = core.getVendorConsentSection().getBitFieldSection().getBitField().get(key);
                vendorConsentSection += value ? "1" : "0";
            }
        }

        // Result layout: a 16-bit max vendor id, a 1-bit encoding flag, then the chosen body.
        return maxVendorId + isRangeEncoding + vendorConsentSection;
    }

    private String coreVendorLISectionToString(CMPTCCore core) {

        String maxVendorId = CMPBinary.fillZeroL(CMPBinary.toStringRadix(core.getVendorLegitimateInterestSection().getMaxVendorId(), 2), 16);
        String isRangeEncoding;

        // Same size rule for legitimate interests: ranges only when strictly smaller than
        // maxVendorId bits.
        if (calculateRangeSectionBits(core.getVendorLegitimateInterestSection().getRangeSection()) < core.getVendorLegitimateInterestSection().getMaxVendorId()) {
            isRangeEncoding = "1"; // We have built it to save bits
        } else {
            isRangeEncoding = "0";
        }

        String vendorConsentSection = "";

        if (isRangeEncoding.equals("1")) {
            vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(core.getVendorLegitimateInterestSection().getRangeSection().getNumEntries(), 2), 12);
            for (CMPRangeEntry entry : core.getVendorLegitimateInterestSection().getRangeSection().getRangeEntries()) {
                vendorConsentSection += entry.isARange() ? "1" : "0";
                vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(entry.getStartOrOnlyVendorId(), 2), 16);
                if (entry.isARange()) {
                    vendorConsentSection += CMPBinary.fillZeroL(CMPBinary.toStringRadix(entry.getEndVendorId(), 2), 16);
                }
            }
        } else {
            // Bit-field body for legitimate interests, one bit per key in ascending key order.
            for (int i = 0; i < core.getVendorLegitimateInterestSection().getBitFieldSection().getBitField().size(); i++) {
                int key = core.getVendorLegitimateInterestSection().getBitFieldSection().getBitField().keyAt(i);
                boolean value = core.getVendorLegitimateInterestSection().getBitFieldSection().getBitField().get(key);
                vendorConsentSection += value ? "1" : "0";
            }
        }

        // The same 16-bit id, flag and body layout as the consent section.
        return maxVendorId + isRangeEncoding + vendorConsentSection;
    }

    /**
     * Generation of the range according to tested conditions
     *
     * @param start Starting identifier
     * @param end   Ending identifier
     * @return Range loaded
     */
    private CMPRangeEntry createRangeEntry(int start, int end) {
        // A run whose start equals its end becomes a single-id entry with a null end id; otherwise
        // both ends are stored.
        boolean isARange = start != end;
        Integer endVendorId = isARange ? end : null;
        return new CMPRangeEntry(isARange, start, endVendorId);
    }

    /**
     * Add or modify all IABTCF_ v2.0 keys for the responses obtained
     *
     * @param context             Context
     * @param vendorConsents      TCF 2.0 Vendor consents section
     * @param vendorLegitimateIds TCF 2.0 Legitimate interest section
     * @param purposesAllowed     TCF 2.0 Purposes allowed section
     * @param purposesLegitimate  TCF 2.0 Purposes with Legitimate Interest section
     * @param specialOpts         TCF 2.0 Special opts section
     */
    private void saveTCStringElementsIABTCF(Context context, String vendorConsents, String vendorLegitimateIds, String purposesAllowed, String purposesLegitimate, String specialOpts) {

        // IABTCF_gdprApplies
        CMPConfig configCMP = CMPConfig.init(context);
        // gdprApplies is read from a fresh CMPConfig on every call; the other values below come
        // from the core or the already-built bit strings.
        CMPPreferences.getInstance(context).setIABTCF_gdprApplies(configCMP.isGdprApplies() ? 1 : 0);

        //IABTCF_CmpSdkID ***
        CMPPreferences.getInstance(context).setIABTCF_CmpSdkID(core.getCmpId());

        //IABTCF_CmpSdkVersion ***
        CMPPreferences.getInstance(context).setIABTCF_CmpSdkVersion(core.getCmpVersion());

        //IABTCF_PolicyVersion ***
        CMPPreferences.getInstance(context).setIABTCF_PolicyVersion(core.getTcfPolicyVersion());

        //IABTCF_PublisherCC ***
        CMPPreferences.getInstance(context).setIABTCF_PublisherCC(core.getSpecificJurisdictionDisclosures().getPublisherCC());

        //IABTCF_PurposeOneTreatment ***
        CMPPreferences.getInstance(context).setIABTCF_PurposeOneTreatment(core.getSpecificJurisdictionDisclosures().getPurposeOneTreatment() ? 1 : 0);

        //IABTCF_UseNonStandardStacks ***
        CMPPreferences.getInstance(context).setIABTCF_UseNonStandardStacks(core.getUseNonStandardStacks() ? 1 : 0);

        //IABTCF_VendorConsents ***
        CMPPreferences.getInstance(context).setIABTCF_VendorConsents(vendorConsents); //Vendor consents

        //IABTCF_VendorLegitimateInterests ***
        CMPPreferences.getInstance(context).setIABTCF_VendorLegitimateInterests(vendorLegitimateIds); //Vendor Legitimate ids

        //IABTCF_PurposeConsents ***
        CMPPreferences.getInstance(context).setIABTCF_PurposeConsents(purposesAllowed); //Purpuse Consent active

        //IABTCF_PurposeLegitimateInterests ***
        CMPPreferences.getInstance(context).setIABTCF_PurposeLegitimateInterests(purposesLegitimate); //Purpuse LegitimateInterests

        //IABTCF_SpecialFeaturesOptIns ***
        CMPPreferences.getInstance(context).setIABTCF_SpecialFeaturesOptIns(specialOpts); //Special Features

        //IABTCF_PublisherRestrictions***
        for (String id : CMPACStringDecoder.decodeIDs(purposesAllowed)) {
            // For each id that CMPACStringDecoder.decodeIDs returns from the purpose-consent bits,
            // the restriction count is stored as a string under that id.
            CMPPreferences.getInstance(context).setIABTCF_PublisherRestrictions(id, String.valueOf(core.getPublisherRestrictionsSection().getNumPubRestrictions()));
        }

        //IABTCF_PublisherConsent
        CMPPreferences.getInstance(context).setIABTCF_PublisherConsent("111111111111111111111111");

        //IABTCF_PublisherLegitimateInterests
        CMPPreferences.getInstance(context).setIABTCF_PublisherLegitimateInterests("111111111111111111111111"); //Purpuse 24 Publisher

        //IABTCF_PublisherCustomPurposesConsents ***
        CMPPreferences.getInstance(context).setIABTCF_PublisherCustomPurposesConsents("111111");

        //IABTCF_PublisherCustomPurposesLegitimateInterests ***
        CMPPreferences.getInstance(context).setIABTCF_PublisherCustomPurposesLegitimateInterests("111111");
    }

    /**
     * Save in persistence the elements of TCInfo
     *
     * @param context Context
     */
    private void saveTCStringElementsMR(Context context) {
        // The OBVAVIA_ values are the core's plain fields rather than bit strings.
        CMPPreferences.getInstance(context).setOBVAVIA_CmpVersion(core.getVersion());
        CMPPreferences.getInstance(context).setOBVAVIA_CmpCreated(core.getCreated());
        CMPPreferences.getInstance(context).setOBVAVIA_CmpLastUpdated(core.getLastUpdated()); // LastUpdate
        CMPPreferences.getInstance(context).setOBVAVIA_CmpConsentScreen(core.getConsentScreen());
        CMPPreferences.getInstance(context).setOBVAVIA_CmpConsentLanguage(core.getConsentLanguage());
        CMPPreferences.getInstance(context).setOBVAVIA_CmpVendorListVersion(core.getVendorListVersion());
        CMPPreferences.getInstance(context).setOBVAVIA_CmpIsServiceSpecific(core.isServiceSpecific() ? 1 : 0); // IsServiceSpecific false --> 0 // true --> 1
        // Unlike created and lastUpdated, this full date skips removeTime: the current
        // milliseconds divided by 100.
        CMPPreferences.getInstance(context).setOBVAVIA_CmpDateFull(Math.abs((new Date()).getTime() / 100));
    }

    /**
     * Runs the serialization only for its preference writes; the binary string is discarded.
     */
    public void buildSimpleTCString(Context context) {
        coreToString(context);
    }

    /**
     * Purposes are keyed by purpose number, the same keys coreToString reads for positions 1 to
     * 24.
     */
    public SparseBooleanArray getPurposes() {
        return core.getPurposesConsent();
    }

    public SparseBooleanArray getPurposesLI() {
        return core.getPurposesLITransparency();
    }

    public SparseBooleanArray getSpecialFeatures() {
        return core.getSpecialFeatureOptIns();
    }

    /**
     * Call to get the TCString format acceptable in IAB TCF 2.0
     *
     * @param context Contexto
     * @return String Coded and compressed in base64
     */
    @SuppressWarnings("unused")
    public String getTCString(Context context) {
        // Each call re-serializes the core and rewrites all stored preferences, then encodes the
        // '0'/'1' string with CMPBinary.encodeBase64BigEndian.
        return CMPBinary.encodeBase64BigEndian(coreToString(context));
    }

    /**
     * The shape depends on the section flag. The range form yields only true keys, one for every
     * covered id, while the bit-field form returns the field as stored, false keys included.
     * Entries 2-4 and 9 give keys 2, 3, 4 and 9.
     */
    public SparseBooleanArray getVendors() {
        SparseBooleanArray vendors = new SparseBooleanArray();
        // This checks the section's stored isRangeEnconding, which the constructor sets false, not
        // the size choice made in coreVendorConsentSectionToString.
        if (core.getVendorConsentSection().isRangeEnconding()) {

            for (CMPRangeEntry entry : core.getVendorConsentSection().getRangeSection().getRangeEntries()) {
                int start = entry.getStartOrOnlyVendorId();
                int end = entry.isARange() ? entry.getEndVendorId() : start;
                for (int i = start; i <= end; i++) {
                    vendors.put(i, true);
                }
            }

        } else {
            vendors = core.getVendorConsentSection().getBitFieldSection().getBitField();
        }
        return vendors;
    }

    /**
     * Legitimate-interest counterpart: ranges expand to true keys only, otherwise the stored bit
     * field is returned.
     */
    public SparseBooleanArray getVendorsLI() {
        SparseBooleanArray vendors = new SparseBooleanArray();
        if (core.getVendorLegitimateInterestSection().isRangeEnconding()) {

            for (CMPRangeEntry entry : core.getVendorLegitimateInterestSection().getRangeSection().getRangeEntries()) {
                int start = entry.getStartOrOnlyVendorId();
                int end = entry.isARange() ? entry.getEndVendorId() : start;
                for (int i = start; i <= end; i++) {
                    vendors.put(i, true);
                }
            }

        } else {
            vendors = core.getVendorLegitimateInterestSection().getBitFieldSection().getBitField();
        }

        return vendors;
    }

}

/*
 * Checks the consent library's TC string bit by bit against the IAB TCF v2 core-segment layout.
 * Each test builds a user selection over a small vendor list parsed in setUp, encodes it, and
 * compares fixed bit ranges with expected fields. It also decodes the string back into a
 * selection, or stores it and reads it back through the library's preferences. The bit offsets
 * follow the TCF field order: version, two 36-bit timestamps (skipped because they depend on the
 * clock), CMP fields, language, list and policy versions, flags, special features, purposes,
 * purpose-one treatment, publisher country, and then the vendor sections.
 */
package com.obvavia.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obvavia.cmp.api.CMPManager;
import com.obvavia.cmp.util.CMPBinary;
import com.obvavia.cmp.util.CMPPreferences;
import com.obvavia.cmp.util.CMPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The TC string rules the consent library's stored choices rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMPTCStringTest {

    /**
     * Vendors 1 and 3 declare legitimate interest for purpose 2, and vendor 300 makes the highest
     * id 300; additional vendor 15 is used only in the last test.
     */
    private static final String LIST = "{\"vendorListVersion\":42,\"tcfPolicyVersion\":2,"
            + "\"purposes\":{\"1\":{\"id\":1,\"name\":\"p1\"},\"2\":{\"id\":2,\"name\":\"p2\"},\"3\":{\"id\":3,\"name\":\"p3\"}},"
            + "\"specialFeatures\":{\"1\":{\"id\":1,\"name\":\"sf1\"}},"
            + "\"vendors\":{\"1\":{\"id\":1,\"name\":\"v1\",\"legIntPurposes\":[2]},\"2\":{\"id\":2,\"name\":\"v2\"},"
            + "\"3\":{\"id\":3,\"name\":\"v3\",\"legIntPurposes\":[2]},\"4\":{\"id\":4,\"name\":\"v4\"},\"300\":{\"id\":300,\"name\":\"v300\"}},"
            + "\"additionalVendors\":{\"15\":{\"id\":15,\"name\":\"a15\"}}}";

    private Context app;
    private CMPVendorList list;

    @Before
    public void setUp() throws Exception {
        // Resetting before init means each test starts from a newly initialised library rather
        // than from state a previous test left behind.
        CMPContext.Companion.resetCMP();
        app = RuntimeEnvironment.getApplication();
        CMP.init(app, "es", "es", null);
        list = CMPManager.INSTANCE.parse(new JSONObject(LIST));
    }

    private static String bits(long value, int length) {
        // Gives a field of the stated width to compare against, for example bits(4, 6) is the
        // six-bit letter field for "e" (A is 0).
        return CMPBinary.fillZeroL(Long.toString(value, 2), length);
    }

    /** The core segment of the TC string of a selection, as bits. */
    private String encode(CMPUserSelection selection) {
        // The Base64 string is turned back into its bit string, so tests can index fields by bit
        // offset.
        return CMPBinary.decodeBase64BigEndian(new CMPTCString(app, null, list, selection).getTCString(app));
    }

    @Test
    public void fieldsAndRoundTripOfConsentsAndLegitimateInterests() {
        CMPUserSelection selection = new CMPUserSelection(app, list, null);
        for (int vendor : new int[]{2, 3, 4, 300}) {
            selection.setValueVendor(vendor, true);
        }
        selection.setValueVendorLI(1, true);
        selection.setValueVendorLI(3, true);
        selection.setValuePurpose(1, true);
        selection.setValuePurpose(3, true);
        selection.setValuePurposeLI(2, true);
        selection.setValueSpecialFeature(1, true);
        String b = encode(selection);

        assertEquals(bits(2, 6), b.substring(0, 6));                              // version
        // Bits 6 to 78 hold the created and last-updated times, which change with the clock, so
        // they are skipped.
        assertEquals(bits(237, 12) + bits(1, 12) + bits(1, 6), b.substring(78, 108)); // CMP id, version, screen
        // Each letter is its 0-based place in the alphabet in 6 bits: e is 4 and s is 18.
        assertEquals(bits(4, 6) + bits(18, 6), b.substring(108, 120));             // "es"
        // The trailing "10" is isServiceSpecific set and non-standard stacks unset.
        assertEquals(bits(42, 12) + bits(2, 6) + "10", b.substring(120, 140));    // list, policy, service specific, stacks
        assertEquals("1" + bits(0, 11), b.substring(140, 152));                    // special features
        assertEquals("101" + bits(0, 21), b.substring(152, 176));                  // purposes
        assertEquals("010" + bits(0, 21), b.substring(176, 200));                  // purposes by legitimate interest
        assertEquals("0" + bits(4, 6) + bits(18, 6), b.substring(200, 213));       // purpose one treatment, "es"
        // vendor consents 2-4 and 300: a range list (12 + 33 + 17 bits) is shorter than 300 bits
        String consents = bits(300, 16) + "1" + bits(2, 12) + "1" + bits(2, 16) + bits(4, 16) + "0" + bits(300, 16);
        // legitimate interests 1 and 3: the 3-bit field is shorter than any range list
        String legitimate = bits(3, 16) + "0" + "101";
        // The final 12 zero bits are a publisher-restrictions count of 0.
        assertEquals(consents + legitimate + bits(0, 12), b.substring(213, 213 + consents.length() + legitimate.length() + 12));

        // Re-encoding the bit string and parsing it rebuilds the selection, so the lists below
        // check the round trip.
        CMPTCString decoded = new CMPTCString(app, CMPBinary.encodeBase64BigEndian(b), list, null);
        CMPUserSelection back = new CMPUserSelection(app, list, decoded);
        assertEquals(Arrays.asList(2, 3, 4, 300), back.acceptedVendorsIds());
        assertEquals(Arrays.asList(1, 3), back.acceptedVendorsLIIds());
        assertEquals(Arrays.asList(1, 3), CMPUtil.getKeysTrueFromSparseBooleanArray(back.getPurposes()));
        assertEquals(Arrays.asList(2), CMPUtil.getKeysTrueFromSparseBooleanArray(back.getPurposesLI()));
        assertEquals(Arrays.asList(1), CMPUtil.getKeysTrueFromSparseBooleanArray(back.getSpecialFeatures()));
    }

    @Test
    public void rangeOnlyWhenStrictlyShorter() {
        // one vendor: a range list takes 12 + 17 = 29 bits, so vendor 29 stays a bit field and 30 does not
        CMPUserSelection selection = new CMPUserSelection(app, list, null);
        selection.setValueVendor(29, true);
        // Bit 229 follows the 16-bit highest vendor id at 213 and flags range encoding.
        assertEquals("bit field", '0', encode(selection).charAt(229));
        // Vendor 30 is set before 29 is cleared, so only vendor 30 remains: a 30-bit field against
        // a 29-bit range list.
        selection.setValueVendor(30, true);
        selection.setValueVendor(29, false);
        assertEquals("range list", '1', encode(selection).charAt(229));
    }

    @Test
    public void additionalConsentStoredAndReadBack() {
        CMPUserSelection selection = new CMPUserSelection(app, list, null);
        selection.persistsExternalInfo(app);
        // With no additional vendor accepted, the stored value is just "1~".
        assertEquals("1~", CMPPreferences.getInstance(app).getIABTCF_AddtlConsent());
        assertFalse(new CMPUserSelection(app, list, null).getValueAdditionalVendor(15));

        // Accepting vendor 15 appends its id after the "~", and a new selection built afterwards
        // reads it back as true.
        selection.setValueAdditionalVendor(15, true);
        selection.persistsExternalInfo(app);
        assertEquals("1~15", CMPPreferences.getInstance(app).getIABTCF_AddtlConsent());
        assertTrue(new CMPUserSelection(app, list, null).getValueAdditionalVendor(15));
    }
}

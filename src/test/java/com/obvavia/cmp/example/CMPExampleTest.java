/*
 * Drives the consent dialog that CMPExampleActivity shows under Robolectric and checks each screen
 * it leads to, then the consent string it stores. The test follows the dialog's partners and
 * privacy links, saves a partial choice from the settings screen, then accepts all, decoding the
 * stored string with storedChoices after each save. Each screen's activity is fetched with next,
 * and its lists are laid out with row before rows are read, so the steps must run in this order
 * against the one dialog.
 */
package com.obvavia.cmp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavia.cmp.CMP;
import com.obvavia.cmp.CMPContext;
import com.obvavia.cmp.CMPTCString;
import com.obvavia.cmp.R;
import com.obvavia.cmp.ui.CMPActivity;
import com.obvavia.cmp.ui.CMPPartnersActivity;
import com.obvavia.cmp.ui.CMPPrivacyActivity;
import com.obvavia.cmp.util.CMPPreferences;
import com.obvavia.cmp.util.CMPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import aplicacion.StandInAppTest;

/** The consent library through its example caller, against the stand-in vendor list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMPExampleTest extends StandInAppTest {

    @Before
    public void newConsentLibrary() {
        // Runs before each test so every test starts from a freshly reset consent library rather
        // than the state a previous test left.
        CMPContext.Companion.resetCMP();
    }

    @Test
    public void dialogScreensChoicesAndTcString() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CMPExampleActivity example = Robolectric.buildActivity(CMPExampleActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The links and lists used below read the vendor list, so the test waits until
        // CMP.getCMPData returns it.
        await("vendor list loaded", () -> CMP.getCMPData(app) != null);

        // partners: the served vendors by name (the deleted one left out), sorted
        clickLink(dialog.findViewById(R.id.socios_text));
        CMPPartnersActivity partners = next(example, CMPPartnersActivity.class);
        RecyclerView list = partners.findViewById(R.id.lista_partners);
        assertEquals("Socios que piden tu consentimiento", text(row(list, 0), R.id.cmp_titulo));
        assertEquals("Anuncios Norte", text(row(list, 1), R.id.cmp_nombre));
        // The adapter count, 12 in all, includes header rows as well as vendors: position 0 holds
        // the title and position 1 the first vendor.
        assertEquals(4 + 4 + 2 + 1 + 1, list.getAdapter().getItemCount());

        clickLink(dialog.findViewById(R.id.politica_text));
        CMPPrivacyActivity privacy = next(example, CMPPrivacyActivity.class);
        // The privacy page is loaded with the language and platform as query parameters, lang=es
        // and plat=and here.
        assertEquals("https://www.weather-app.example/peticiones/privacy_app.php?lang=es&plat=and",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        // settings: consent to purpose 1 ("Almacenar...") and vendor Clima Ads (id 3) only, saved
        dialog.findViewById(R.id.configuracion).performClick();
        CMPActivity settings = next(example, CMPActivity.class);
        RecyclerView items = settings.findViewById(R.id.cmp_lista);
        assertEquals("Almacenar o acceder a información en un dispositivo", text(row(items, 1), R.id.cmp_nombre));
        // Row 1 of the first tab is checked by name above, so this click gives consent to that
        // purpose only.
        row(items, 1).findViewById(R.id.cmp_switch).performClick();
        // The third tab refills the same RecyclerView, so row 2 now holds a vendor rather than a
        // purpose.
        settings.findViewById(R.id.cmp_tab3).performClick();
        assertEquals("Clima Ads", text(row(items, 2), R.id.cmp_nombre));
        row(items, 2).findViewById(R.id.cmp_switch).performClick();
        settings.findViewById(R.id.cmp_guardar).performClick();
        // Saving finishes the settings activity, while the dialog stays showing for the accept
        // step below.
        assertTrue(settings.isFinishing());
        CMPTCString stored = storedChoices(app);
        assertEquals(Arrays.asList(1), CMPUtil.getKeysTrueFromSparseBooleanArray(stored.getPurposes()));
        assertEquals(Arrays.asList(3), CMPUtil.getKeysTrueFromSparseBooleanArray(stored.getVendors()));
        // After a partial save the ads selection preference reads 2; after accepting all it reads
        // 1.
        assertEquals(2, CMPPreferences.getInstance(app).getOBVAVIA_CmpUserSelectionForAds());

        // accept: everything consented, the example prints what it decodes, not asked again
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            dialog.findViewById(R.id.confirmacion).performClick();
        } finally {
            System.setOut(out);
        }
        System.out.print(printed.toString("UTF-8"));
        assertFalse(dialog.isShowing());
        stored = storedChoices(app);
        assertEquals(Arrays.asList(1, 2, 3, 4), CMPUtil.getKeysTrueFromSparseBooleanArray(stored.getPurposes()));
        // Accepting all gives consent to vendors 1, 2, 3 and 12, and legitimate interest to
        // vendors 2 and 12 only.
        assertEquals(Arrays.asList(1, 2, 3, 12), CMPUtil.getKeysTrueFromSparseBooleanArray(stored.getVendors()));
        assertEquals(Arrays.asList(2, 12), CMPUtil.getKeysTrueFromSparseBooleanArray(stored.getVendorsLI()));
        assertTrue(printed.toString("UTF-8").contains("Vendors consented: [1, 2, 3, 12]"));
        assertEquals(1, CMPPreferences.getInstance(app).getOBVAVIA_CmpUserSelectionForAds());
        // A fresh init after accepting must not ask again, so checkDialog returns false.
        assertFalse(CMP.init(app, "es", "es", null).checkDialog());
    }

    /**
     * Decodes the TC string saved in preferences against the loaded vendor list, giving the
     * choices as they were stored.
     */
    private static CMPTCString storedChoices(Context app) {
        return new CMPTCString(app, CMPPreferences.getInstance(app).getIABTCF_TCString(), CMP.getCMPData(app), null);
    }

    /**
     * Fires the first clickable span in the text, as a tap on the link would; it throws if the
     * text is not Spanned or holds no span.
     */
    private static void clickLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The row at a position, after the list is laid out as on a phone screen. */
    private static View row(RecyclerView list, int position) {
        // Without an explicit measure and layout the RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition would return null; 1080 by 4000 pixels is tall enough
        // for the rows this test reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import aplicacion.tiempo.R;
import config.AppSettings;
import standin.NewsStandIn;

/** Feedback from the forecast footer, and "the forecast was wrong" from the current-weather card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-h4000dp")
public class FeedbackTest extends StandInAppTest {

    /**
     * Reads the standard message view of an AlertDialog, used for question, thank-you and refusal
     * texts alike.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The feedback menu the forecast footer's feedback button opens. */
    private static FeedbackActivity feedbackFromFooter() throws Exception {
        TiempoActivity tiempo = toForecast();
        await("footer", () -> tiempo.findViewById(R.id.boton2) != null);
        tiempo.findViewById(R.id.boton2).performClick();
        // The button starts an activity rather than showing a view, so the started intent is taken
        // and opened.
        return (FeedbackActivity) open(shadowOf(tiempo).getNextStartedActivity());
    }

    @Test
    public void footerFeedbackSendsTheChosenReasonAndText() throws Exception {
        FeedbackActivity feedback = feedbackFromFooter();
        // Choosing row_2 shows up as motivo "2" in the request checked below.
        feedback.findViewById(R.id.row_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.valoracion_vneg)).setText("El widget no se actualiza");
        ((EditText) feedback.findViewById(R.id.email_vneg)).setText("ana@example.com");
        feedback.findViewById(R.id.enviar_vneg).performClick();

        // The thank-you dialog appears only after the server answers, hence the wait.
        await("thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("¡Gracias por tu opinión!", message((AlertDialog) ShadowDialog.getLatestDialog()));
        List<Map<String, String>> got = NewsStandIn.received();
        assertEquals(1, got.size());
        assertEquals("2", got.get(0).get("motivo"));
        assertEquals("El widget no se actualiza", got.get(0).get("vneg"));
        assertEquals("ana@example.com", got.get(0).get("email"));
        // The model field holds " - " and arrives in one piece.
        assertTrue(got.get(0).get("modelo").contains(" - ")); // sent encoded, read back whole
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the thank-you dialog finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void formStopsWithoutReasonOrWithTooShortText() throws Exception {
        FeedbackActivity feedback = feedbackFromFooter();
        // the form reached with no reason chosen: nothing is sent
        feedback.showFragment(true);
        shadowOf(Looper.getMainLooper()).idle();
        feedback.findViewById(R.id.enviar_vneg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NewsStandIn.received().size());

        // reason 7 with two letters: the text field says so, nothing is sent
        feedback.showFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        feedback.findViewById(R.id.row_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.valoracion_vneg)).setText("ab");
        ((EditText) feedback.findViewById(R.id.email_vneg)).setText("ana@example.com");
        feedback.findViewById(R.id.enviar_vneg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.textfield.TextInputLayout field = feedback.findViewById(R.id.input_valoracion_vneg);
        // "ab" has two letters, under the form's minimum of three, so the field shows the error.
        assertEquals("Escribe al menos 3 letras", String.valueOf(field.getError()));
        // The pause gives a late send time to reach the server before checking that nothing
        // arrived.
        Thread.sleep(300);
        assertEquals(0, NewsStandIn.received().size());
    }

    @Test
    public void weatherFeedbackFromTheCardOncePerHour() throws Exception {
        TiempoActivity tiempo = toForecast();
        tiempo.findViewById(R.id.image_notificar).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Ha acertado la predicción de ahora?", message(ask));
        // Answering no to whether the forecast was right starts WeatherFeedbackActivity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(tiempo).getNextStartedActivity();
        WeatherFeedbackActivity wrong = (WeatherFeedbackActivity) open(report);
        assertEquals("Madrid", ((TextView) wrong.findViewById(R.id.localidad_actual)).getText().toString());

        wrong.findViewById(R.id.imageButton3).performClick(); // tag 0
        // Of the two symbols tapped, only the last is sent, as "simbolo_sugerido" 1.
        wrong.findViewById(R.id.imageButton).performClick(); // tag 1, the one sent
        wrong.findViewById(R.id.enviar).performClick();
        last.pause().resume(); // the screen goes off and on again before the answer
        // The request and its dialog must both arrive despite the pause and resume above.
        await("report sent", () -> NewsStandIn.received().size() == 1
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> got = NewsStandIn.received().get(0);
        assertEquals("/app/usr/v1/wfeedback/", got.get("path"));
        // This report sends the location as its id 1001, while the location report below sends the
        // name.
        assertEquals("1001", got.get("localidad"));
        assertEquals("1", got.get("simbolo_sugerido"));
        // The send records a feedback time, and the refusals below come within the same run.
        assertTrue(AppSettings.getInstance(tiempo).getFeedbackTime() > 0);

        // a second report within the hour is refused, from the card and from the feedback menu
        ShadowDialog.reset();
        tiempo.findViewById(R.id.image_notificar).performClick();
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).contains("60 minutos"));
        ShadowDialog.reset();
        tiempo.findViewById(R.id.boton2).performClick();
        FeedbackActivity feedback = (FeedbackActivity) open(shadowOf(tiempo).getNextStartedActivity());
        feedback.findViewById(R.id.row_1).performClick();
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).contains("minutos"));
        // The refused reason starts no screen from the menu.
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    @Config(shadows = AddressGeocoder.class)
    public void locationReportSendsTheAddressOfTheFix() throws Exception {
        FeedbackActivity feedback = feedbackFromFooter();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // These coordinates resolve to "Madrid" through the shadow and come back as "latitud" in
        // the request.
        fix.setLatitude(40.4153);
        fix.setLongitude(-3.7074);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager gps = (android.location.LocationManager) feedback.getApplicationContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Enabling GPS and setting a last known fix gives the activity a location without waiting
        // for updates.
        shadowOf(gps).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);

        feedback.findViewById(R.id.row_0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the app explains why, then the system asks for the permission and the user grants it
        assertEquals("Necesitamos tu ubicación para continuar.", message((AlertDialog) ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String fine = android.Manifest.permission.ACCESS_FINE_LOCATION;
        assertEquals(fine, shadowOf(feedback).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(feedback.getApplication()).grantPermissions(fine);
        // Robolectric records the permission request but answers nothing, so the test grants the
        // permission and delivers the result itself.
        feedback.onRequestPermissionsResult(1234, new String[]{fine}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});

        // Besides one request, the wait needs a showing dialog whose text starts with the thanks,
        // not the earlier permission explanation.
        await("report sent", () -> NewsStandIn.received().size() == 1
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("¡Gracias"));
        Map<String, String> got = NewsStandIn.received().get(0);
        assertEquals("/app/usr/v1/lfeedback/", got.get("path"));
        assertEquals("Madrid", got.get("localidad"));
        assertEquals("es", got.get("lang"));
        // The latitude is compared as a number within 1e-6, so its text format does not matter.
        assertEquals(40.4153, Double.parseDouble(got.get("latitud")), 1e-6);
        // The location report records its own time, separate from the weather report's.
        assertTrue(AppSettings.getInstance(feedback).getFeedbackGeoTime() > 0);
    }
}

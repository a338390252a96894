package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import alertas.AlertSummary;
import aplicacion.tiempo.R;
import config.AppSettings;

/** Alerts map, zone detail and "my alerts"; forecast alert card and the drawer's risk badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w360dp-h4000dp")
public class AlertsTest extends StandInAppTest {

    /**
     * The new dialog must be showing and differ from the previous latest one, so a popup opened
     * after a delay is not confused with the dialog still on screen.
     */
    private static Dialog newDialogAfter(Dialog before) throws InterruptedException {
        await("popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Where a point shows in the map's view: Web Mercator, 256 dp tiles, the camera's target at the centre. */
    private static float[] onMap(AlertasActivity alerts, View view, LatLng point) {
        // Pixel width of the whole world at the camera's zoom: 256 dp times density, doubled per
        // zoom level; at density 2 and zoom 3 it is 256 * 2 * 8 = 4096 px.
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, alerts.map.getCameraPosition().zoom);
        double[] p = mercator(point, world), c = mercator(alerts.map.getCameraPosition().target, world);
        // Subtracting the camera target's world position and adding half the view's size turns
        // world pixels into view coordinates, with y growing downward.
        return new float[]{(float) (p[0] - c[0] + view.getWidth() / 2.0), (float) (p[1] - c[1] + view.getHeight() / 2.0)};
    }

    private static double[] mercator(LatLng point, double world) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        // x maps longitude -180..180 onto 0..world; for y, latitude 0 gives sin 0 and log 1 = 0,
        // so the equator lands at world / 2, and northern points get smaller y.
        return new double[]{(point.longitude + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    @Test
    public void alertsMapShowsWorldWarningsPerDayZoneDetailAndMyAlerts() throws Exception {
        AlertasActivity alerts = openFromDrawer(toForecast(), -5, AlertasActivity.class);
        await("world warnings", () -> alerts.alertsByDay != null);
        JSONObject world = ask("/app/warnings/v1/world");
        for (int day = 0; day <= 2; day++) {
            // Days 0 to 2 are compared as the world JSON's "0", "1" and "2" arrays against
            // alertsByDay.
            assertEquals("zones of day " + day, world.getJSONArray(String.valueOf(day)).length(), alerts.alertsByDay.get(day).size());
        }
        // day switch (the drawer's tomorrow entry)
        alerts.selectDay(1);
        assertEquals(1, alerts.alertDay);
        idle();

        // a zone's marker on screen tapped (just above its point): its warnings of that day in the popup, titled with the zone name
        View mapView = alerts.getSupportFragmentManager().findFragmentById(R.id.mapa).getView();
        AlertSummary zone = null;
        float[] at = null;
        for (AlertSummary candidate : alerts.alertsByDay.get(1)) {
            at = onMap(alerts, mapView, candidate.getPosition());
            // A zone qualifies only if its point lies inside the view, with y above 20 so the tap
            // 10 px higher still lands on the map.
            if (at[0] > 0 && at[0] < mapView.getWidth() && at[1] > 20 && at[1] < mapView.getHeight()) {
                zone = candidate;
                break;
            }
        }
        // When no day-1 zone falls on screen the popup checks are skipped, and only "my alerts" is
        // tested.
        if (zone != null) {
            // At this point the latest dialog is the first visit's hint, which also serves as the
            // "before" dialog for the popup.
            Dialog hint = ShadowDialog.getLatestDialog();
            assertNotNull("first visit's pinch hint", hint.findViewById(R.id.animation));
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same spot, 50 ms apart, make a tap; both are 10 px above the
            // projected point.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1] - 10, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1] - 10, 0));
            Dialog popup = newDialogAfter(hint);
            // The detail path uses language es, day 1 and the zone's id, matching the day selected
            // above.
            JSONObject det = ask("/app/warnings/v1/zones/det/es/1/" + zone.getId()).getJSONArray("d").getJSONObject(0);
            assertEquals(det.getString("nombre"), ((TextView) popup.findViewById(R.id.titulo)).getText().toString());
            assertEquals(det.getJSONArray("alertas").length(), ((RecyclerView) popup.findViewById(R.id.listView)).getAdapter().getItemCount());
            // the picture linked from the first warning's comment, opened full screen
            await("alert picture", () -> popup.findViewById(R.id.mas_info) != null && popup.findViewById(R.id.mas_info).isShown());
            popup.findViewById(R.id.mas_info).performClick();
            Dialog picture = newDialogAfter(popup);
            // The picture reaches the WebView as a PNG data URL, not as a remote address.
            assertTrue(((android.webkit.WebView) picture.findViewById(R.id.wb)).getUrl().startsWith("data:image/png;base64,"));
            picture.findViewById(R.id.cerrar_dialogo).performClick();
            popup.findViewById(R.id.cerrar_dialogo).performClick();
        }

        // "my alerts": today's warnings of the saved location's zone (Madrid, 28)
        Dialog before = ShadowDialog.getLatestDialog();
        alerts.findViewById(R.id.mis_alertas).performClick();
        Dialog mine = newDialogAfter(before);
        // Today's detail for zone 28 decides what to expect: with warnings, a dialog titled with
        // the mis_alertas string and one row per warning; with none, a dialog without a title
        // view.
        int count = ask("/app/warnings/v1/zones/det/es/0/28").getJSONArray("d").getJSONObject(0).getJSONArray("alertas").length();
        TextView title = mine.findViewById(R.id.titulo);
        if (count > 0) {
            assertEquals(alerts.getString(R.string.mis_alertas), title.getText().toString());
            assertEquals(count, ((RecyclerView) mine.findViewById(R.id.listView)).getAdapter().getItemCount());
        } else {
            assertTrue("no-alerts dialog", title == null);
        }
    }

    @Test
    public void forecastAlertCardAndDrawerBadgeShowTheZonesRisk() throws Exception {
        TiempoActivity tiempo = toForecast();
        JSONObject n = ask("/app/warnings/v1/zones/not/28").getJSONArray("n").getJSONObject(0);
        int count = n.getInt("cantidad");
        // With one warning the card shows the singular string, with more the plural formatted with
        // the count; with none the test waits for the forecast cards and expects the alert cell
        // absent or hidden.
        if (count > 0) {
            await("alert card", () -> {
                TextView t = tiempo.findViewById(R.id.num_alertas);
                return t != null && t.isShown() && t.getText().length() > 0;
            });
            TextView text = tiempo.findViewById(R.id.num_alertas);
            assertEquals(count == 1 ? tiempo.getString(R.string.alerta_ahora)
                    : String.format(tiempo.getString(R.string.alertas_ahora), count), text.getText().toString());
        } else {
            await("forecast cards", () -> tiempo.findViewById(R.id.mapa_imagen) != null);
            View cell = tiempo.findViewById(R.id.celda_1);
            assertTrue("no alerts, no alert cell", cell == null || !cell.isShown());
        }
        // opening the drawer asks the zones' risk for the alerts entry's badge
        androidx.drawerlayout.widget.DrawerLayout drawer = tiempo.findViewById(R.id.drawerLayout);
        drawer.openDrawer(android.view.Gravity.START);
        slide(drawer, "drawer open", () -> drawer.isDrawerOpen(android.view.Gravity.START));
        int risk = n.getInt("riesgo");
        // The badge is saved after the drawer opens, so the test waits on AppSettings until it
        // equals zone 28's own risk.
        await("badge", () -> AppSettings.getInstance(tiempo).getMenuAlertBadge() == risk);
    }
}

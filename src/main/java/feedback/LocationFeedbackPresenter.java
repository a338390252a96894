/*
 * Sends the device's current location, resolved to an address, as location feedback. The flow runs
 * from showSendPositionDialog to checkLocationPermission, then to checkCooldownAndLocate, which
 * enforces a one-hour gap between successful reports and asks LocationHelper for a fix; the fix is
 * reverse-geocoded by ReverseGeocodeTask, and the address comes back in onAddressResolved, which
 * posts it as JSON. On success the report time is stamped in AppSettings and a thanks dialog is
 * shown. On a missing fix, unavailable location, null address, JSON problem, network error or
 * false ok flag, progress is hidden and a location-unavailable dialog is shown.
 */
package feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import aplicacion.FeedbackActivity;
import aplicacion.tiempo.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import config.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import requests.AddressCallback;
import requests.RequestManager;
import requests.RequestTag;
import requests.ReverseGeocodeTask;

import utiles.LocationHelper;
import utiles.PermissionHelper;

public class LocationFeedbackPresenter implements AddressCallback {

    /**
     * Host used for dialogs, resources, settings and requests; every cast here assumes it is a
     * FeedbackActivity.
     */
    Activity activity;

    public LocationFeedbackPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the time of the last successful report, which onAddressResolved stamps. Within one
     * hour it shows the minutes left and stops; otherwise it shows progress and starts locating.
     */
    private void checkCooldownAndLocate() {
        long lastFeedbackTime = AppSettings.getInstance(activity).getFeedbackGeoTime();
        long now = System.currentTimeMillis();
        long elapsed = now - lastFeedbackTime;
        // Only one location report per hour
        if (elapsed < 3600000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Example: 1,554,000 ms elapsed is 1554 s, which is 25 whole minutes, so 60 - 25 = 35
            // minutes remain; integer division rounds the elapsed minutes down.
            long remaining = 60 - (elapsed / 1000 / 60);
            // The message string takes the remaining minutes as its only format argument.
            builder.setMessage(String.format(activity.getResources().getString(R.string.ya_valorado), remaining));
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            return;
        }
        ((FeedbackActivity) activity).showProgress();
        final LocationHelper helper = new LocationHelper(activity, true);
        helper.checkAndRequest(new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    // The last location of the result batch is the one sent.
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        sendLocation(location);
                    } else {
                        ((FeedbackActivity) activity).hideProgress();
                        showLocationUnavailable();
                    }
                }
                // Updates are removed after the first result, so each request sends at most one
                // fix.
                helper.removeUpdates(this);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // Listening stops as soon as location is reported unavailable, so no result
                // arrives after the dialog.
                if (!locationAvailability.isLocationAvailable()) {
                    helper.removeUpdates(this);
                    ((FeedbackActivity) activity).hideProgress();
                    showLocationUnavailable();
                }
            }
        });
    }

    /**
     * Skipped while the activity is finishing. Cancel and dismiss are handed to
     * DialogCancelListener and DialogDismissListener, each given this presenter.
     */
    final void showLocationUnavailable() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(activity.getResources().getString(R.string.ubicacion_no_disponible));

        if (!activity.isFinishing()) {
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogCancelListener(this));
            dialog.setOnDismissListener(new DialogDismissListener(this));
            Dialog alert = dialog.create();
            alert.show();
        }

    }

    /**
     * Shown after a successful post. Cancelling finishes the activity, OK is handed to
     * DialogClickListener, and the dismiss listener does nothing. There is no isFinishing check
     * here; the response listener calls this only when the activity is not finishing.
     */
    final void showThanksDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(activity.getResources().getString(R.string.gracias_por_feedback));

        dialog.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                activity.finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        Dialog alert = dialog.create();
        alert.show();

    }

    /**
     * Asks for consent, showing the send-position text followed by the position-policy text. Only
     * OK goes on, through checkLocationPermission(true); cancel and back just close the dialog.
     */
    public void showSendPositionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getResources().getString(R.string.enviar_posicion) + " " + activity.getResources().getString(R.string.politica_posicion));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkLocationPermission(true);
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        Dialog alert = dialog.create();
        alert.show();
    }

    /**
     * With request true, permission is asked through PermissionHelper with request code 1234, and
     * the flow stops when that call returns true, otherwise it locates. With request false nothing
     * is asked, and it locates only if fine location is already granted.
     */
    public void checkLocationPermission(boolean request) {
        if (request) {
            if (PermissionHelper.requestPermissionWithRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION, 1234)) {
                return;
            }
            checkCooldownAndLocate();
        } else if (PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkCooldownAndLocate();
        }
    }

    /**
     * Geocoding runs as a task, and its address, possibly null, arrives in onAddressResolved.
     */
    private void sendLocation(Location location) {
        ReverseGeocodeTask task = new ReverseGeocodeTask(activity, location, this);
        task.execute();
    }

    @Override
    public void onAddressResolved(Address address) {
        if (address != null) {
            try {
                final RequestManager jsonRequestManager = RequestManager.getInstance(activity);
                JSONObject body = new JSONObject();

                // Each optional address part below is sent as an empty string when absent, so
                // every key is present in the body.
                body.put("lang", address.getLocale().getLanguage());

                String aux = address.getAdminArea();
                if (aux == null) {
                    aux = "";
                }
                body.put("division", aux);

                aux = address.getSubAdminArea();
                if (aux == null) {
                    aux = "";
                }
                body.put("subdivision", aux);

                aux = address.getLocality();
                if (aux == null) {
                    aux = "";
                }
                body.put("localidad", aux);

                aux = address.getSubLocality();
                if (aux == null) {
                    aux = "";
                }
                body.put("sublocalidad", aux);

                aux = address.getPostalCode();
                if (aux == null) {
                    aux = "";
                }
                body.put("cp", aux);

                aux = address.getCountryCode();
                if (aux == null) {
                    aux = "";
                }
                body.put("pais_id", aux);

                aux = address.getCountryName();
                if (aux == null) {
                    aux = "";
                }
                body.put("pais_nombre", aux);

                // The coordinates come from the resolved address, not straight from the fix.
                body.put("latitud", address.getLatitude());

                body.put("longitud", address.getLongitude());

                // Queued under RequestTag.REQUEST_LOCATION.
                jsonRequestManager.add(new JsonObjectRequest(Request.Method.POST, "https://services.forecast.example/app/usr/v1/lfeedback/", body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Nothing is done once the activity is finishing, so no dialog is
                                // built on a closing window.
                                if (!activity.isFinishing()) {
                                    try {
                                        // The response must carry a boolean ok; a missing key
                                        // throws and ends in the same dialog as ok false.
                                        if (response.getBoolean("ok")) {
                                            AppSettings settings = AppSettings.getInstance(activity);
                                            // The time is stamped only on success, so failed
                                            // attempts do not start the one-hour wait in
                                            // checkCooldownAndLocate.
                                            settings.setFeedbackGeoTime(System.currentTimeMillis());
                                            ((FeedbackActivity) activity).hideProgress();
                                            showThanksDialog();
                                        } else {
                                            ((FeedbackActivity) activity).hideProgress();
                                            showLocationUnavailable();
                                        }
                                    } catch (JSONException e) {
                                        ((FeedbackActivity) activity).hideProgress();
                                        showLocationUnavailable();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!activity.isFinishing()) {
                            ((FeedbackActivity) activity).hideProgress();
                            showLocationUnavailable();
                        }
                    }
                }), RequestTag.REQUEST_LOCATION);
            } catch (JSONException e) {
                ((FeedbackActivity) activity).hideProgress();
                showLocationUnavailable();
            }
        } else {
            ((FeedbackActivity) activity).hideProgress();
            showLocationUnavailable();
        }
    }
}

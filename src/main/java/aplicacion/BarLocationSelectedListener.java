package aplicacion;

import android.content.DialogInterface;
import android.widget.TextView;

import aplicacion.tiempo.R;

import localidad.SavedLocation;

/**
 * Picking a location in the status-bar dialog makes it the status-bar location. With a primary
 * location, index 0 is the live one, and picking it makes the status bar follow it.
 */
class BarLocationSelectedListener implements DialogInterface.OnClickListener {
    final OpcionesActivity activity;
    final boolean hasPrimaryLocation;

    BarLocationSelectedListener(OpcionesActivity activity, boolean hasPrimaryLocation) {
        this.activity = activity;
        this.hasPrimaryLocation = hasPrimaryLocation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which follows the order of activity.locations, the list the dialog names were read from.
        SavedLocation location = activity.locations.get(which);

        activity.settings.setTbarraId(location.getId());
        activity.settings.setTbarraLive(hasPrimaryLocation && which == 0);
        ((TextView) activity.findViewById(R.id.localidad_barra)).setText(location.getName());

        if (activity.settings.isTbarraActivo()) {
            new MeteoNotificationBuilder(activity).refreshNotification();
        }
        dialog.dismiss();
    }
}

/*
 * Handles each checkbox toggle in the multi-choice locations dialog. It turns notifications on or
 * off for the location at that index and mirrors the choice into the live-location setting when
 * that location is the live one. It then refreshes the activity's summary text.
 */
package aplicacion;

import android.content.DialogInterface;

import java.util.ArrayList;

import localidad.SavedLocation;

class LocationCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    private final ArrayList locations;

    LocationCheckListener(OpcionesActivity activity, ArrayList locations) {
        this.activity = activity;
        this.locations = locations;
    }

    private final OpcionesActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        // Index i must follow the same order as the dialog's items, and each element is cast to
        // SavedLocation.
        SavedLocation current = (SavedLocation) locations.get(i);
        current.setNotifying(activity.context, b);
        if (current.isLive()) {
            activity.settings.setNotificarLive(b);
        }
        activity.updateNotifLocationsText();
    }
}

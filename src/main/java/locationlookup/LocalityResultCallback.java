/*
 * Result callback: a locality or null, plus a flag for whether it changed.
 */
package locationlookup;

import localidad.SavedLocation;

public interface LocalityResultCallback {
    void onResult(SavedLocation savedLocation, boolean success);
}

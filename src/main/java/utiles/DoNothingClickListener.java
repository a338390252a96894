/*
 * Click listener with an empty body; the AlertDialog still closes itself when the button is
 * pressed.
 */
package utiles;

import android.content.DialogInterface;

final class DoNothingClickListener implements DialogInterface.OnClickListener {
    @Override public void onClick(DialogInterface dialog, int which) {}
}

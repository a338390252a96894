package aplicacion;

import android.content.DialogInterface;

/**
 * Closes the "already rated" dialog of the weather-feedback button.
 */
class MeteoDismissListener implements DialogInterface.OnClickListener {
    final RatingClickListener outer;
    MeteoDismissListener(RatingClickListener outer) { this.outer = outer; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package aplicacion;

import android.content.DialogInterface;

/**
 * OK in the locked-theme dialog only closes it.
 */
class LockedThemeOkListener implements DialogInterface.OnClickListener {
    final TemasActivity.ThemeAdapter.ThemeViewHolder owner;

    LockedThemeOkListener(TemasActivity.ThemeAdapter.ThemeViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

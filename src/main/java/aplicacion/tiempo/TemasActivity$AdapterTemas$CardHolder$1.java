/*
 * Handles the OK button of the locked-theme dialog built in CardHolder.onClick by closing that
 * dialog, and does nothing else.
 */
package aplicacion.tiempo;

import android.content.DialogInterface;

class TemasActivity$AdapterTemas$CardHolder$1 implements DialogInterface.OnClickListener {
	TemasActivity$AdapterTemas$CardHolder$1(TemasActivity.AdapterTemas.CardHolder holder) {
		this.holder = holder;
	}

	final TemasActivity.AdapterTemas.CardHolder holder;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

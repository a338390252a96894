/*
 * Dialog button listener that dismisses its dialog for any button index, holding an
 * OpcionesActivity reference.
 */
package aplicacion;

import android.content.DialogInterface;

class OpcionesDismissListener implements DialogInterface.OnClickListener
{
	final OpcionesActivity activity;
	OpcionesDismissListener(OpcionesActivity _activity) { activity = _activity; }
	@Override
	public void onClick(final DialogInterface dialog, final int i)
	{
		dialog.dismiss();
	}
}

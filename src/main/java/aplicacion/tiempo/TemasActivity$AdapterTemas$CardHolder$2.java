/*
 * Handles the positive button of the locked-theme dialog built in CardHolder.onClick. Through the
 * holder's adapter it reaches TemasActivity and starts LogroActivity from the activity's context.
 * It then pushes an "action" event named Logros, with tag acc_temas_hint, to the data layer.
 */
package aplicacion.tiempo;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.tagmanager.DataLayer;

import utiles.Util;

class TemasActivity$AdapterTemas$CardHolder$2 implements DialogInterface.OnClickListener {

	TemasActivity$AdapterTemas$CardHolder$2(TemasActivity.AdapterTemas.CardHolder holder) {
		this.holder = holder;
	}

	final TemasActivity.AdapterTemas.CardHolder holder;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(holder.adapter.activity.contexto, LogroActivity.class);
		holder.adapter.activity.startActivity(intent);

		DataLayer mDataLayer = Util.getDataLayer(holder.adapter.activity.contexto);
		mDataLayer.pushEvent("action", DataLayer.mapOf("actionName","Logros",
				"tagName", "acc_temas_hint"));
	}
}

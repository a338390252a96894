/*
 * Dialog button handler on a theme row. For any button it opens LogroActivity and logs a logros
 * event named ACC_TEMA_ plus the lower-cased ThemeColor name at the row's position.
 */
package aplicacion;

import android.content.DialogInterface;
import android.content.Intent;

import temas.ThemeColor;

class TemaLogroClickListener implements DialogInterface.OnClickListener {
  final TemasActivity.ThemeAdapter.ThemeViewHolder owner;
  TemaLogroClickListener(TemasActivity.ThemeAdapter.ThemeViewHolder _owner) { owner = _owner; }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    final TemasActivity activity = owner.adapter.activity;
    final Intent logros = new Intent(activity.context, LogroActivity.class);
    activity.startActivity(logros);
    activity.analytics.sendEvent("logros", "ACC_TEMA_"+ ThemeColor.fromIndex(owner.position).name().toLowerCase());
  }
}

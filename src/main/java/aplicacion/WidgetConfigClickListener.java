/*
 * Opens a single-choice dialog listing the activity's widgets through a WidgetListAdapter, which
 * is given the widget list and the manager's locations. The first entry starts checked. A pick
 * goes to WidgetPickListener together with the adapter, and cancel uses the activity's shared
 * cancel listener.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import widgets.WidgetData;
import widgets.WidgetListAdapter;

// OpcionesActivity

class WidgetConfigClickListener implements View.OnClickListener {
  final OpcionesActivity activity;
  WidgetConfigClickListener(OpcionesActivity _activity) { activity = _activity; }
  @Override
  public void onClick(View view) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
    builder.setTitle(R.string.configurar_widget);
    final ArrayList<WidgetData> widgets = activity.handler.getWidgets();
    final WidgetListAdapter adapter = new WidgetListAdapter(activity.context, 0, true, widgets, activity.manager.getLocations());
    builder.setSingleChoiceItems(adapter, 0, new WidgetPickListener(this, adapter));
    builder.setNegativeButton(android.R.string.cancel, activity.cancelListener);
    final AlertDialog dialog = builder.create();
    dialog.show();
  }
}

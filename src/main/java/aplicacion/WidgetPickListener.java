package aplicacion;

import android.content.DialogInterface;
import android.content.Intent;

import widgets.WidgetListAdapter;
import widgets.WidgetTipo;

/**
 * Opens the configuration screen of the picked widget: the news one for a news widget, the weather
 * one for the rest. The "widgetId" extra makes that screen edit the existing widget.
 */
class WidgetPickListener implements DialogInterface.OnClickListener {
    final WidgetConfigClickListener parent;
    final WidgetListAdapter adapter;

    WidgetPickListener(WidgetConfigClickListener parent, WidgetListAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int widgetId = adapter.getWidgetIds().get(which);
        Intent intent;
        if (adapter.getWidgetTypes().get(which) == WidgetTipo.NOTICIAS.getId()) {
            intent = new Intent(parent.activity, WidgetConfiguracionNoticiasActivity.class);
        } else {
            intent = new Intent(parent.activity, WidgetConfiguracionActivity.class);
        }
        intent.putExtra("widgetId", widgetId);
        parent.activity.startActivity(intent);
    }
}

/*
 * Feeds rows to a ListView in one of two modes, built from labels plus three lists that share its
 * indexes. In widget mode the constructor fills widgetIds, locations, widgetTypes and labels from
 * the stored widgets, located kinds first and news ones after. Each of those rows shows the label
 * with the widget kind in brackets and a live marker. In the other mode rows come only from
 * setFilters, which replaces the labels and picks a highlighted row. Those rows show a radio
 * button checked for selectedPosition, and a row titled Buscador is drawn as a search entry
 * instead.
 */
package widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

public class WidgetListAdapter extends ArrayAdapter<Object> {

    /**
     * Fixed at construction; decides between widget rows and filter rows in every later getView
     * call.
     */
    private boolean showWidgets;
    private ArrayList<String> labels = new ArrayList<>();
    private Context context;
    /**
     * -1 means no radio button is checked; changed only by setSelectedPosition.
     */
    private int selectedPosition = -1;
    /**
     * widgetIds, locations and widgetTypes grow together with labels in widget mode, so index i in
     * each describes the same widget.
     */
    private ArrayList<Integer> widgetIds = new ArrayList<>();
    private ArrayList<MeteoID> locations = new ArrayList<>();
    private ArrayList<Integer> widgetTypes = new ArrayList<>();
    /**
     * Row that gets the live icon in filter mode; -1 marks none.
     */
    private int highlightedPosition = -1;

    public WidgetListAdapter(Context context, int resource, boolean showWidgets, ArrayList<WidgetData> widgets, ArrayList<SavedLocation> favorites) {
        // The resource id goes only to the superclass; getView always inflates
        // R.layout.widget_lista.
        super(context, resource);
        this.context = context;
        this.showWidgets = showWidgets;
        if (showWidgets) {
            //localidades con widget asignado
            for (WidgetData w : widgets) {
                // Located widgets come first. Their label is the name of the favourite with an
                // equal id. News widgets keep the shown article's id in their location, so they
                // are told apart by type.
                if (w.getType() != WidgetTipo.NOTICIAS) {
                    widgetIds.add(w.getId());
                    locations.add(w.getLocation());
                    widgetTypes.add(w.getType().getId());
                    String label = "";
                    // Linear search over the favourites. With no match the label stays empty, so
                    // the row reads just " (kind)".
                    for (SavedLocation f : favorites) {
                        if (w.getLocation().equals(f.getId())) {
                            label = f.getName();
                            break;
                        }
                    }
                    labels.add(label);
                }
            }
            // News widgets are listed after the located ones.
            String[] filters = context.getResources().getStringArray(R.array.filtros);
            //widgets con filtro
            for (WidgetData w : widgets) {
                if (w.getType() == WidgetTipo.NOTICIAS) {
                    widgetIds.add(w.getId());
                    locations.add(w.getLocation());
                    widgetTypes.add(w.getType().getId());
                    // backgroundColor is an index here; a value of 2, for example, shows the third
                    // string of R.array.filtros.
                    labels.add(filters[w.getBackgroundColor()]);
                }
            }
        }
    }

    public ArrayList<Integer> getWidgetIds() {
        return widgetIds;
    }

    public ArrayList<Integer> getWidgetTypes() {
        return widgetTypes;
    }

    @Override
    public int getViewTypeCount() {
        // A single layout serves every row, so any recycled view fits any position.
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        // The row count follows labels alone. In widget mode labels gets one entry per widget, so
        // it matches the other lists.
        return (labels != null) ? labels.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            // Inflated without a parent view; the list attaches the returned row itself.
            View inflater = View.inflate(context, R.layout.widget_lista, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = inflater.findViewById(R.id.localidad);
            viewHolder.icon = inflater.findViewById(R.id.icono_aniadir);
            viewHolder.radioButton = inflater.findViewById(R.id.radio_lista_widget);
            viewHolder.searchText = inflater.findViewById(R.id.cadena_buscar);
            rowView = inflater;
            // The holder stored in the tag spares repeated findViewById calls when this row is
            // recycled.
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (showWidgets) {
            String strWidgetType;
            // Cases follow WidgetTipo ids. An unknown id leaves the kind empty, so a row labelled
            // X reads "X ()".
            switch (widgetTypes.get(position)) {
                case 1:
                    strWidgetType = context.getResources().getString(R.string.widget_dias);
                    break;
                case 2:
                    strWidgetType = context.getResources().getString(R.string.widget_dias_ext);
                    break;
                case 4:
                    strWidgetType = context.getResources().getString(R.string.widget_hora);
                    break;
                case 3:
                    strWidgetType = context.getResources().getString(R.string.widget_reloj);
                    break;
                case 5:
                    strWidgetType = context.getResources().getString(R.string.widget_nano);
                    break;
                case 6:
                    strWidgetType = context.getResources().getString(R.string.widget_micro);
                    break;
                case 7:
                    strWidgetType = context.getResources().getString(R.string.widget_completo);
                    break;
                case 8:
                    strWidgetType = context.getResources().getString(R.string.widget_luna);
                    break;
                case 9:
                    strWidgetType = context.getResources().getString(R.string.noticias);
                    break;
                default:
                    strWidgetType = "";
            }
            //mostrar nombre de localidad + nombre del widget
            String widgetPosition = labels.get(position) + " (" + strWidgetType + ")";
            holder.title.setText(widgetPosition);
            // Widget rows are not selectable, so the radio button is removed from the layout.
            holder.radioButton.setVisibility(View.GONE);
        } else {
            //marcar la posición seleccionada
            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            String title = labels.get(position);
            // Only a label exactly equal to Buscador becomes the search row. Its radio button is
            // INVISIBLE rather than GONE, so it still takes up its space.
            boolean isSearch = title.equals("Buscador");
            if (isSearch) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.INVISIBLE);
                holder.searchText.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(title);
                holder.title.setVisibility(View.VISIBLE);
                holder.searchText.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
            }
        }
        // Every branch sets or clears the left drawable, because a recycled row may still carry
        // the live icon from its previous position.
        if (!showWidgets) {
            if (highlightedPosition == position) {
                VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.m_on_live, null);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // setCompoundDrawablePadding takes pixels, so this gap is 5 px whatever the screen
                // density.
                holder.title.setCompoundDrawablePadding(5);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            MeteoID id = locations.get(position);
            // News widgets have no saved location to look up.
            if (widgetTypes.get(position) != WidgetTipo.NOTICIAS.getId()) {
                SavedLocation location = LocationManager.getInstance(context).getLocation(id);
                // A location that is no longer saved counts as not live.
                boolean isLive = location != null && location.isLive();
                if (isLive) {
                    VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.m_on_live, null);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    holder.title.setCompoundDrawablePadding(5);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // Row ids are the negated position: row 3 gets -3, and row 0 gets 0.
        rowView.setId(-position);

        return rowView;
    }

    /**
     * Replaces every label with the given items and sets the highlighted row; widgetIds, locations
     * and widgetTypes are left as they are.
     */
    public void setFilters(CharSequence[] items, int highlighted) {
        labels.clear();
        for (CharSequence item : items) {
            labels.add(item.toString());
        }
        this.highlightedPosition = highlighted;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Keeps the four child views of one row so they are found only once.
     */
    private class ViewHolder {
        public TextView title;
        public ImageView icon;
        public RadioButton radioButton;
        public TextView searchText;
    }
}

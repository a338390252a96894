/*
 * List adapter over localities that draws each row with a name, a flag subtitle and a mark for the
 * selected entry. Rows reuse inflated views through a holder kept in the view's tag. The name gets
 * a colored span over the first match of query, and the row whose locality id equals selectedId
 * gets a grey background. Filtering is handed to a LocalityFilter built around this adapter.
 */
package aplicacion;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import aplicacion.tiempo.R;

import config.Locality;

import java.util.ArrayList;

/*
 * Adaptador para mostrar el listado filtrable de países
 */
public class CountryFilterAdapter extends ArrayAdapter<Locality> {

    /**
     * Keeps the list passed in; the constructor also adds every element to the adapter's own
     * contents.
     */
    final ArrayList<Locality> items;
    private final Filter filter = new LocalityFilter(this);
    private final Context context;
    private int selectedId;
    /**
     * Not set in this class; null or empty turns highlighting off.
     */
    String query;

    public CountryFilterAdapter(Context context, int textViewResourceId, ArrayList<Locality> items) {
        super(context, textViewResourceId);
        this.context = context;
        this.items = items;
        this.addAll(items);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        CountryViewHolder holder;

        if (convertView == null) {
            // Children are read by index, with child 0 as the title and child 1 as the flag
            // subtitle, so the layout must keep that order.
            row = View.inflate(context, R.layout.radio_button_flag_view, null);
            holder = new CountryViewHolder();
            ViewGroup vgroup = (ViewGroup) row;
            holder.titleView = (TextView) vgroup.getChildAt(0);
            holder.subtitleView = (TextView) vgroup.getChildAt(1);
            // The click listener is attached once per inflated row and stays with the view when it
            // is recycled.
            holder.titleView.setOnClickListener(new CityClickListener(this, parent));
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (CountryViewHolder) row.getTag();
        }

        Locality localidad = getItem(position);
        if (localidad != null) {
            // The subtitle shows the flag only above API 19 and is hidden otherwise.
            if (Build.VERSION.SDK_INT > 19) {
                holder.subtitleView.setText(localidad.getFlag());
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            if (query != null && query.length() > 0) {
                // Resaltamos en color el texto buscado dentro del nombre
                String ciudad = localidad.getName();
                // Matching ignores case, and only the first occurrence is colored: for query "ma"
                // and name "Roma", index is 2 and the span covers 2 to 4.
                int index = ciudad.toLowerCase().indexOf(query.toLowerCase());
                if (index > -1) {
                    Spannable text = new SpannableString(ciudad);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.azul));
                    text.setSpan(colorSpan, index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(text);
                } else {
                    holder.titleView.setText(localidad.getName());
                }
            } else {
                holder.titleView.setText(localidad.getName());
            }

            // The title's id is set to the row position.
            holder.titleView.setId(position);
            // White is set on every bind so a recycled row that was selected does not keep its
            // grey.
            row.setBackgroundColor(Color.WHITE);
            if (selectedId == localidad.getLocalityId()) {
                row.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }
        }

        return row;
    }

    /**
     * Establece el id del país seleccionado
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    private class CountryViewHolder {
        TextView titleView;
        TextView subtitleView;
    }
}

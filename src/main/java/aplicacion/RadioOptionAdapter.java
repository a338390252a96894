package aplicacion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import aplicacion.tiempo.R;

/**
 * Adaptador de una lista de opciones con radiobutton
 */
public class RadioOptionAdapter extends ArrayAdapter<Object> {
    private final String[] options;
    /**
     * Defaults to 0, so the first option shows as checked until setSelectedIndex is called.
     */
    private int selectedIndex;
    private boolean showLive;
    private final Context context;

    public RadioOptionAdapter(Context context, String[] labels, boolean showLive) {
        // Resource 0 is never inflated because getView builds the rows; the count comes from
        // options, not ArrayAdapter's own list.
        super(context, 0);
        this.options = labels;
        this.context = context;
        this.showLive = showLive;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return this.options.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        OptionViewHolder holder;
        if (view == null) {
            view = View.inflate(this.context, R.layout.radio_button_view, null);
            // radio_button_view must hold the RadioButton as child 0 and the label TextView as
            // child 1.
            holder = new OptionViewHolder();
            /* Obtener referencias de las vistas */
            holder.radio = (RadioButton) ((ViewGroup) view).getChildAt(0);
            holder.label = (TextView) ((ViewGroup) view).getChildAt(1);
            // The row, not the radio, takes clicks; RadioOptionClickListener forwards them to the
            // ListView as item clicks.
            view.setOnClickListener(new RadioOptionClickListener(this, viewGroup));
            /* Desactivar clicks en el radiobutton */
            holder.radio.setClickable(false);
            /* Añadir el holder a la view */
            view.setTag(holder);
        } else {
            holder = (OptionViewHolder) view.getTag();
        }
        /* Agregar el punto que representa 'Directo' a la primera opción (si showLive es true) */
        if (this.showLive && position == 0) {
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat dot = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(this.context.getResources(), R.drawable.m_on_live, null);
            holder.label.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
            // This padding is in pixels, not dp.
            holder.label.setCompoundDrawablePadding(5);
        } else {
            // A recycled row may still carry the live dot from position 0, so it is cleared here.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        /* Asociar el texto de la opción a la etiqueta del radiobutton */
        holder.label.setText(this.options[position]);
        /* Resetear el estado del radiobutton */
        holder.radio.setChecked(false);
        /* Setear el índice como 'id' de la view */
        view.setId(position);
        /* Si ésta es la celda seleccionada el radiobutton debe estar marcado */
        if (this.selectedIndex == position) {
            holder.radio.setChecked(true);
        }
        /* Retornar view */
        return view;
    }

    private class OptionViewHolder {
        RadioButton radio;
        TextView label;
    }
}

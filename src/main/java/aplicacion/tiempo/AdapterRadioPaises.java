/*
 * Builds a single-choice list of country rows, each made of a radio button with the name and a
 * text view with a description. The checked index is held in seleccionada, and the last bound
 * button that matched it is kept in radioSeleccionado. Taps on the radio button are forwarded to
 * the enclosing ListView through performItemClick, using the position stored as the button's id.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Muestra los paises con un flag
 */
public class AdapterRadioPaises extends ArrayAdapter<Object> {

    /**
     * Parallel arrays: nombres sets the count, and descripciones must be at least as long wherever
     * descriptions are shown.
     */
    String[] nombres, descripciones;
    Context contexto;
    RadioButton radioSeleccionado;
    private int seleccionada;

    public AdapterRadioPaises(Context contexto, int resource, String[] nombres, String[] descripciones) {
        super(contexto, resource);
        this.nombres = nombres;
        this.contexto = contexto;
        this.descripciones = descripciones;
    }

    public void setSeleccionada(int pos) {
        this.seleccionada = pos;
    }

    @Override
    public int getCount() {
        return nombres.length;
    }


    @NonNull
    @Override
    public View getView(final int posicion, View view, @NonNull final ViewGroup parent) {

        View v;
        MiHolder h;

        if (view == null) {
            v = View.inflate(contexto, R.layout.radio_button_flag_view, null);
            h = new MiHolder();
            // Children are taken by index: the radio button first, then the description text.
            h.radioButton = (RadioButton) ((ViewGroup) v).getChildAt(0);
            h.textView = (TextView) ((ViewGroup) v).getChildAt(1);
            h.radioButton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             ListView lv = (ListView) parent;
                             lv.performItemClick(lv.getChildAt(v.getId()), v.getId(), lv.getItemIdAtPosition(v.getId()));
                         }
                     }
            );
            v.setTag(h);
        } else {
            v = view;
            h = (MiHolder) v.getTag();
        }

        // Descriptions are shown only above KitKat; on older versions the text view is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            h.textView.setText(descripciones[posicion]);
        } else {
            h.textView.setVisibility(View.GONE);
        }

        h.radioButton.setText(this.nombres[posicion]);
        h.radioButton.setId(posicion);
        // Cleared first since a recycled view may carry an earlier check; the matching position
        // checks it again and records the button.
        h.radioButton.setChecked(false);

        if (seleccionada == posicion) {
            h.radioButton.setChecked(true);
            radioSeleccionado = h.radioButton;
        }

        return v;
    }

    private class MiHolder {
        RadioButton radioButton;
        TextView textView;
    }
}

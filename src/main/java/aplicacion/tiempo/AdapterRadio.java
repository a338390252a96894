/*
 * Builds a single-choice list of radio rows from a string array, with the checked index held in
 * seleccionada, which is 0 until set. getCount comes from the array rather than from the
 * ArrayAdapter's own list. Each row forwards taps to the enclosing ListView through
 * performItemClick, with its position stored as the row's view id, and the radio button itself is
 * made non-clickable so the row receives the tap.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Clase para generar una lista de RadioButtons
 */
public class AdapterRadio extends ArrayAdapter<Object> {

    private final String[] cadena;
    private final Context contexto;
    private int seleccionada;
    private boolean showLive;

    public AdapterRadio(Context context, int resource, String[] objetos, boolean mostrarAlgo) {
        super(context, resource);
        this.cadena = objetos;
        this.contexto = context;
        // When true, the icon is toggled for each row; when false, its visibility is left as
        // inflated.
        this.showLive = mostrarAlgo;
    }

    /**
     * Does not redraw; the caller must refresh the list.
     */
    public void setSeleccionada(int pos) {
        this.seleccionada = pos;
    }

    @Override
    public int getCount() {
        return cadena.length;
    }

    private class MiHolder {
        RadioButton rb;
        ImageView icono;
        TextView t;
    }


    /**
     * Crea la vista de cada elemento de la lista
     */
    @NonNull
    @Override
    public View getView(final int posicion, View view, @NonNull final ViewGroup parent) {

        View v;
        MiHolder h;

        if (view == null) {
            v = View.inflate(contexto, R.layout.radio_button_view, null);
            h = new MiHolder();
            // Children are taken by index, so the layout must keep radio button, icon and text in
            // that order.
            h.rb = (RadioButton) ((ViewGroup) v).getChildAt(0);
            h.icono = (ImageView) ((ViewGroup) v).getChildAt(1);
            h.t = (TextView) ((ViewGroup) v).getChildAt(2);
            v.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             ListView lv = (ListView) parent;
                             lv.performItemClick(lv.getChildAt(v.getId()), v.getId(), lv.getItemIdAtPosition(v.getId()));
                         }
                     }
            );
            // Keeps the radio button from consuming taps so the row listener receives them.
            h.rb.setClickable(false);
            v.setTag(h);
        } else {
            v = view;
            h = (MiHolder) v.getTag();
        }

        if (showLive) {
            // The icon is only shown for position 0.
            if (posicion == 0) {
                h.icono.setVisibility(View.VISIBLE);
            } else {
                h.icono.setVisibility(View.GONE);
            }
        }

        h.t.setText(cadena[posicion]);
        // Unchecked first because the view may be recycled from a row that was selected.
        h.rb.setChecked(false);
        // The row's id carries its position for the click listener.
        v.setId(posicion);
        if (seleccionada == posicion) {
            h.rb.setChecked(true);
        }

        return v;
    }
}

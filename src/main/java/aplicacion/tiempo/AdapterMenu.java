/*
 * Feeds the side navigation menu's RecyclerView from one mixed list, objetos, which holds
 * Localidad entries, TextImagen and FuncionalidadConHijos options, and Integer elements that
 * render as dividers. getItemViewType maps each element's runtime class to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches by
 * class to completaLocalidad, completaFuncionalidad or completaFuncionalidadConHijos. The caller
 * fills the list through add, addTodas or getObjetos and empties it with limpiar; none of these
 * notify the RecyclerView, so the caller must. Locality rows carry a trash button whose listener
 * confirms, removes the entry and then calls into TiempoActivity and MenuNavegador, so the context
 * and click listener must be of those types.
 */
package aplicacion.tiempo;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Dia;
import prediccion.Hora;
import prediccion.Localidad;
import prediccion.Prediccion;

import utiles.Preferencias;
import utiles.Util;

import widgets.CatalogoWidgets;

/**
 * Adapter para el Menu lateral, para gestionar localidades y opciones para el usuario
 */
public final class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.BaseHolder> {

    /**
     * Cast to TiempoActivity when a locality is tapped or deleted, so it must be that activity.
     */
    final Activity contexto;
    /**
     * Element order is display order, and each element's class decides its view type and binding.
     */
    final ArrayList<Object> objetos;
    final CatalogoLocalidades cataloc;
    /**
     * Attached to every plain and expandable option row; deletion casts it to MenuNavegador.
     */
    final View.OnClickListener clickListener;
    private final CatalogoPredicciones catapred;

    /**
     * Plain menu option. A tipoNovedad above zero wins over cantidadAlertas when the badge is
     * chosen; a positive cantidadAlertas shows the count, and a negative one shows a bubble
     * without a number.
     */
    public static class TextImagen {
        int icono;
        String texto;
        int id;
        boolean marcada;
        int cantidadAlertas = 0;
        int tipoNovedad = -1; //1 --> amarillo, 2 --> naranja, otro positivo --> rojo
    }

    /**
     * Expandable option. The size of textosHijos sets the child count; alertasHijos and
     * iconosHijos are read by the same index only when non-empty, and an entry of zero or less
     * means none. indiceSeleccionado marks the highlighted child, and clickListener is shared by
     * all children.
     */
    public static class FuncionalidadConHijos {
        int icono;
        String texto;
        ArrayList<String> textosHijos;
        ArrayList<Integer> alertasHijos;
        ArrayList<Integer> iconosHijos;
        int id;
        View.OnClickListener clickListener;
        boolean marcada;
        int indiceSeleccionado = 0;
    }

    public AdapterMenu(Activity contexto, View.OnClickListener clickListener) {
        this.contexto = contexto;
        this.objetos = new ArrayList<>();
        cataloc = CatalogoLocalidades.getInstancia(contexto);
        catapred = CatalogoPredicciones.getInstancia(contexto);
        this.clickListener = clickListener;
        // Makes AppCompat resolve vector drawables referenced by resource id; this is a
        // process-wide setting, not one per adapter.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    public ArrayList<Object> getObjetos() {
        return objetos;
    }

    @Override
    public int getItemCount() {
        return objetos.size();
    }

    /**
     * Empties the list without notifying, so the caller must refresh the view.
     */
    public void limpiar() {
        objetos.clear();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder mh;
        // Types come from getItemViewType: 0 is a locality, 2 a divider, 3 an expandable option,
        // and anything else (1) a plain option.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.localidad_menu, parent, false);

            mh = new FavoritosHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.divider, parent, false);

            // Dividers are never bound, so a bare BaseHolder is enough.
            mh = new BaseHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.funcionalidad_expandible, parent, false);

            mh = new FuncionalidadesConHijosHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.funcionalidad, parent, false);

            mh = new FuncionalidadesHolder(v);
        }

        return mh;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Integer dividers match none of these branches and are left as inflated.
        if (objetos.get(position) instanceof Localidad) {
            completaLocalidad((FavoritosHolder) holder, position);
        } else if (objetos.get(position) instanceof TextImagen) {
            completaFuncionalidad((FuncionalidadesHolder) holder, position);
        } else if (objetos.get(position) instanceof FuncionalidadConHijos) {
            completaFuncionalidadConHijos((FuncionalidadesConHijosHolder) holder, position);
        }

    }

    /**
     * Carga los datos de una funcionalidad con hijos
     */
    private void completaFuncionalidadConHijos(final FuncionalidadesConHijosHolder holder,
                                               int position) {
        final FuncionalidadConHijos padre = (FuncionalidadConHijos) objetos.get(position);

        VectorDrawableCompat vi = VectorDrawableCompat.create(contexto.getResources(), padre.icono, null);
        holder.n.setImageDrawable(vi);
        holder.o.setText(padre.texto);
        holder.itemView.setId(padre.id);
        int color;

        // Marked options use the green resource color on both text and icon; the others use a
        // fixed dark grey.
        if (padre.marcada) {
            color = contexto.getResources().getColor(R.color.verde);
            holder.o.setTextColor(color);
            holder.n.setColorFilter(color);
        } else {
            color = Color.parseColor("#444444");
            holder.o.setTextColor(color);
            holder.n.setColorFilter(color);
        }

        // Holders are recycled, so children from an earlier bind must be dropped before
        // rebuilding, or they would pile up.
        holder.p.removeAllViews();

        for (int i = 0; i < padre.textosHijos.size(); i++) {
            View hijos = LayoutInflater.from(contexto).inflate(R.layout.funcionalidad_hijo, null);

            // Highlights the child at indiceSeleccionado with a translucent black background; with
            // the default of 0, the first child is highlighted.
            if (i == padre.indiceSeleccionado) {
                hijos.setBackgroundColor(Color.parseColor("#20000000"));
            }

            hijos.setOnClickListener(padre.clickListener);
            // Each child's view id is its index, so the shared listener can tell from getId()
            // which child was tapped.
            hijos.setId(i);
            TextView texto = hijos.findViewById(R.id.texto);
            texto.setText(padre.textosHijos.get(i));

            // Icons and alert counters are optional per child. For example, alertasHijos [0, 3]
            // shows a "3" badge only on the second child, and the first keeps its alert view as
            // inflated.
            if (padre.iconosHijos != null && padre.iconosHijos.size() > 0 && padre.iconosHijos.get(i) > 0) {
                ImageView vistaImagen = hijos.findViewById(R.id.imagen_funcionalidad);
                vistaImagen.setImageResource(padre.iconosHijos.get(i));
            }

            if (padre.alertasHijos != null && padre.alertasHijos.size() > 0 && padre.alertasHijos.get(i) > 0) {
                hijos.findViewById(R.id.alerta_num).setVisibility(View.VISIBLE);
                ((TextView) hijos.findViewById(R.id.alerta_num)).setText(String.valueOf(padre.alertasHijos.get(i)));
            }

            holder.p.addView(hijos);
        }
    }


    private void completaFuncionalidad(FuncionalidadesHolder holder, int position) {
        final TextImagen f = (TextImagen) objetos.get(position);
        VectorDrawableCompat vi = VectorDrawableCompat.create(contexto.getResources(), f.icono, null);
        holder.n.setImageDrawable(vi);
        holder.o.setText(f.texto);
        holder.itemView.setId(f.id);
        int color;

        if (f.marcada) {
            color = contexto.getResources().getColor(R.color.verde);
            holder.o.setTextColor(color);
            holder.n.setColorFilter(color);
        } else {
            holder.o.setTextColor(Color.parseColor("#444444"));
            holder.n.setColorFilter(Color.parseColor("#444444"));
        }

        // Reset before a badge is chosen, because a recycled holder may still show an earlier
        // count.
        holder.p.setText("");
        // Badge precedence: tipoNovedad picks a colored drawable, then a positive count, then a
        // negative count, and zero hides the view. For example, tipoNovedad 2 with cantidadAlertas
        // 5 shows the orange drawable and no number.
        if (f.tipoNovedad > 0) {
            holder.p.setVisibility(View.VISIBLE);
            if (f.tipoNovedad == 1) {
                holder.p.setBackgroundResource(R.drawable.novedad_amarillo);
            } else if (f.tipoNovedad == 2) {
                holder.p.setBackgroundResource(R.drawable.novedad_naranja);
            } else {
                holder.p.setBackgroundResource(R.drawable.novedad_rojo);
            }
        } else if (f.cantidadAlertas > 0) {
            holder.p.setVisibility(View.VISIBLE);
            holder.p.setText(String.valueOf(f.cantidadAlertas));
            holder.p.setBackgroundResource(R.drawable.badge);
        } else if (f.cantidadAlertas < 0) {
            holder.p.setVisibility(View.VISIBLE);
            holder.p.setBackgroundResource(R.drawable.novedad);
        } else {
            holder.p.setVisibility(View.GONE);
        }

        //El item de temas muestra la burbuja de novedad si aún no se ha probado
        if (f.id == -8) {
            // Runs after the badge choice, so it overrides whatever badge was set above.
            if (!Preferencias.getInstance(contexto).getLogro02Temas()) {
                holder.p.setVisibility(View.VISIBLE);
                holder.p.setBackgroundResource(R.drawable.novedad);
            }
        }
    }


    /** Carga los datos de una localidad*/
    private void completaLocalidad(final FavoritosHolder holder, int position) {
        final Localidad l = (Localidad) objetos.get(position);
        // Kept on the holder so the trash listener can look up this locality's current position in
        // objetos at click time.
        holder.localidadId = l.getId();
        Prediccion p = catapred.getByLocalidad(l.getId());
        // Cleared first so a recycled row never shows another locality's symbol when this one has
        // no prediction or no current hour.
        holder.simboloView.setImageDrawable(null);

        holder.itemView.setBackgroundResource(R.drawable.ripple_blanco);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves this locality as the last one viewed before handing control back to the
                // activity.
                Preferencias.getInstance(contexto).setUltimoIdVisto(l.getId());
                ((TiempoActivity) contexto).vuelveDelNavegador();
            }
        });

        if (p != null) {
            p.limpiarPrediccion();

            // Only the first day's current hour gives the symbol. The current instant is taken in
            // that day's time zone, and its milliseconds are passed in to pick the symbol
            // resource.
            if (p.cantidadDias() > 0 && p.getDia(0) != null) {
                final Dia d = p.getDias().get(0);
                Hora hActual = d.getHoraActual();

                if (hActual != null) {
                    final DateTime h = DateTime.now(DateTimeZone.forID(d.getZonaHoraria()));
                    holder.simboloView.setImageResource(hActual.getRecursoSimboloColor(h.getMillis()));
                }
            }
        } else {
            //Si no tenemos la predicción para una localidad, a ver si la pedimos otra vez
            catapred.recargar(l.getId());
        }

        // Fixed localities get the favorite vector icon left of the name with 5 px padding; for
        // the others, compound drawables are cleared so a recycled row loses any earlier icon.
        if (l.isFija()) {
            holder.nombreView.setText(l.getNombre());
            VectorDrawableCompat ic = VectorDrawableCompat.create(contexto.getResources(), R.drawable.m_favorito, null);
            holder.nombreView.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
            holder.nombreView.setCompoundDrawablePadding(5);
        } else {
            holder.nombreView.setText(l.getNombre());
            holder.nombreView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.provinciaView.setText(l.getProvincia());
        holder.setLocalidad(l.getNombre());
        holder.fija = l.isFija();
        holder.setProvincia(l.getProvincia());
        holder.borrarView.setVisibility(View.VISIBLE);

        // Deletion is enabled only when the catalog holds more than one locality and this one has
        // no widget; otherwise the locked icon is shown. The listener checks both conditions again
        // at click time.
        if (cataloc.getCantidad() > 1 && !tieneWidget(l.getId())) {
            holder.borrarView.setImageResource(R.drawable.delete);
            holder.borrarBloqueado = false;
        } else {
            holder.borrarBloqueado = true;
            holder.borrarView.setImageResource(R.drawable.delete_lock);
        }

        // A new listener is built on every bind and tied to this holder, so it reads the holder's
        // current localidadId.
        holder.borrarView.setOnClickListener(getListenerPapelera(holder));
        holder.simboloView.setVisibility(View.VISIBLE);
    }

    public void add(Object o) {
        // Duplicates are detected with equals, so adding an element that is already present does
        // nothing.
        if (!objetos.contains(o)) {
            objetos.add(o);
        }
    }


    public void addTodas(ArrayList<Localidad> localidades) {
        for (Localidad l : localidades) {
            // Skips localities already in the list and any flagged as selected.
            if (!objetos.contains(l) && !l.isSeleccionada()) {
                objetos.add(l);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any class not matched here, including Localidad, maps to type 0.
        if (objetos.get(position) instanceof TextImagen) {
            return 1;
        } else if (objetos.get(position) instanceof Integer) {
            return 2;
        } else if (objetos.get(position) instanceof FuncionalidadConHijos) {
            return 3;
        } else {
            return 0;
        }
    }

    public class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View v) {
            super(v);
        }

    }


    /**
     * Comprueba si una localidad tiene un widget
     */
    final boolean tieneWidget(int localidadId) {
        // Resolves the id through the locality catalog before asking the widget catalog.
        Localidad l = cataloc.getById(localidadId);
        return CatalogoWidgets.getInstancia(contexto).tieneWidgetLocalidad(l.getId());
    }


    public class FuncionalidadesConHijosHolder extends BaseHolder {

        final ImageView n;
        final TextView o;
        final LinearLayout p;

        public FuncionalidadesConHijosHolder(View v) {
            super(v);
            this.n = v.findViewById(R.id.imagen);
            this.o = v.findViewById(R.id.texto);
            this.p = v.findViewById(R.id.sons);
            // The whole parent row reports to the menu listener; child rows added at bind use the
            // option's own listener.
            v.setOnClickListener(clickListener);
        }

    }

    /** Representa las funcionalidades del menú del navegador */
    public class FuncionalidadesHolder extends BaseHolder {

        final ImageView n;
        final TextView o;
        final TextView p;

        public FuncionalidadesHolder(View v) {
            super(v);
            this.n = v.findViewById(R.id.imagen);
            this.o = v.findViewById(R.id.texto);
            this.p = v.findViewById(R.id.num_alertas);
            // Row taps go to the menu listener, which can tell options apart by the view id set at
            // bind.
            v.setOnClickListener(clickListener);
        }

    }

    /** Representa una localidad favorita*/
    public class FavoritosHolder extends BaseHolder {

        final TextView nombreView;
        final TextView provinciaView;
        final TextView temperaturaView;
        final ImageView simboloView;
        final ImageView borrarView;
        String localidadNombre, localidadProvincia;
        int localidadId;
        /**
         * Updated on every bind; borrarBloqueado mirrors whether the locked trash icon is shown.
         */
        boolean borrarBloqueado = false, fija = false;

        public FavoritosHolder(View v) {
            super(v);
            this.nombreView = v.findViewById(R.id.localidad_favorito);
            this.provinciaView = v.findViewById(R.id.provincia_favorito);
            this.temperaturaView = v.findViewById(R.id.temperatura);
            this.simboloView = v.findViewById(R.id.simbolo);
            this.borrarView = v.findViewById(R.id.borrar);
        }

        public void setLocalidad(String localidad) {
            this.localidadNombre = localidad;
        }

        public void setProvincia(String provincia) {
            this.localidadProvincia = provincia;
        }

    }

    /**
     * Gestiona el evento al borrar una localidad
     */
    private View.OnClickListener getListenerPapelera(final FavoritosHolder view) {
        // The anonymous listener keeps the located Localidad in a field so the dialog's OK
        // callback can use it.
        return new View.OnClickListener() {
            Localidad localidad;

            public void borrarLocalidad(int localidadId, int pos) {
                // Checked again because the catalog may have changed while the dialog was open.
                if (cataloc.getCantidad() > 1) {
                    // Removes the row at the position found when the trash was tapped, then
                    // updates the catalog through the activity.
                    objetos.remove(pos);
                    notifyItemRemoved(pos);
                    ((TiempoActivity) contexto).borrarLocalidad(localidadId);
                    // When one locality remains, row 0 is rebound, so if it holds that locality,
                    // its trash icon switches to the locked one.
                    if (cataloc.getCantidad() == 1) {
                        notifyItemChanged(0);
                    }
                    ((MenuNavegador) clickListener).comprobarAlertas();
                    // Records the deletion as an event in the tag manager data layer.
                    Util.getDataLayer(contexto).pushEvent("action", DataLayer.mapOf("actionName", "Menu Navegador", "tagName", "Borrar Localidad"));
                }
            }

            @Override
            public void onClick(View v) {
                // Without a focused view there is no anchor for a Snackbar, and the tap is ignored
                // entirely.
                if (contexto.getCurrentFocus() != null) {
                    if (tieneWidget(view.localidadId)) {
                        Snackbar.make(contexto.getCurrentFocus(), R.string.localidad_con_widget, Snackbar.LENGTH_LONG).show();
                    } else {
                        if (cataloc.getCantidad() == 1) {
                            Snackbar.make(contexto.getCurrentFocus(), R.string.ultima_localidad, Snackbar.LENGTH_LONG).show();
                        } else {
                            localidad = null;
                            int pos = -1;

                            // Linear search by id; setting i to the list size ends the loop at the
                            // first match.
                            for (int i = 0; i < objetos.size(); i++) {
                                Object o = objetos.get(i);
                                if (o instanceof Localidad && ((Localidad) o).getId() == view.localidadId) {
                                    localidad = (Localidad) o;
                                    pos = i;
                                    i = objetos.size();
                                }
                            }
                            // If no element matches the id, no dialog is shown.
                            if (localidad != null) {
                                final int finalPos = pos;
                                AlertDialog.Builder confirm = new AlertDialog.Builder(contexto);
                                final String nombreLocalidad = localidad.getNombre();
                                // The string resource is a format string with the locality name as
                                // its argument.
                                confirm.setMessage(String.format(contexto.getResources().getString(R.string.seguro), nombreLocalidad));
                                confirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        borrarLocalidad(localidad.getId(), finalPos);
                                    }
                                });
                                confirm.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog dialog = confirm.create();
                                dialog.show();
                            }
                        }
                    }
                }
            }
        };
    }
}

/*
 * Drives the navigation menu from one mixed list of objects: saved locations, plain entries
 * (FunctionalityItem), entries with up to three sub-options (ExpandableItem), and Integer values
 * shown as dividers. getItemViewType maps each class to a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder dispatches to the bind method for that class. Fields
 * are package-visible because DeleteLocalidadClickListener removes rows from items and reads the
 * location count and activity directly.
 */
package aplicacion;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import localidad.MeteoID;

/**
 * Clase que se encarga de mostrar el menú del navegador
 */

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.BaseViewHolder> {
    final Activity activity;
    /**
     * Filled by addItem and addLocalidades, which skip entries already present by equals, and
     * emptied by clearItems; location rows are removed by DeleteLocalidadClickListener.
     */
    final ArrayList<Object> items;
    final View.OnClickListener itemClickListener;
    final localidad.LocationManager localidades;
    private final LayoutInflater inflater;

    public MenuAdapter(Activity activity, View.OnClickListener itemClickListener) {
        this.activity = activity;
        items = new ArrayList<>();
        localidades = localidad.LocationManager.getInstance(activity);
        this.itemClickListener = itemClickListener;
        // Process-wide AppCompat switch that allows vector drawables to be inflated from
        // resources; it stays on for the whole app, not just this adapter.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        inflater = LayoutInflater.from(activity);
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Integer dividers match none of the branches, so their view is left as inflated.
        if (items.get(position) instanceof localidad.SavedLocation) {
            bindLocalidadItem((LocalidadViewHolder) holder, position);
        } else if (items.get(position) instanceof FunctionalityItem) {
            bindFunctionalityItem((FunctionalityViewHolder) holder, position);
        } else if (items.get(position) instanceof ExpandableItem) {
            bindExpandableItem((ExpandableViewHolder) holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1, and any value getItemViewType does not produce, falls through to the plain entry
        // layout.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.localidad_menu, parent, false);
            return new LocalidadViewHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.divider, parent, false);
            return new BaseViewHolder(v);
        } else if (viewType == 3) {
            View v = inflater.inflate(R.layout.funcionalidad_expandible, parent, false);
            return new ExpandableViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.funcionalidad, parent, false);
            return new FunctionalityViewHolder(v);
        }
    }

    private void bindExpandableItem(final ExpandableViewHolder holder, int position) {
        final ExpandableItem item = (ExpandableItem) items.get(position);
        holder.icon.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), item.icon, null));
        holder.label.setText(item.text);
        // The row id is set from item.id, so the shared itemClickListener attached in the holder
        // receives a view that identifies which entry was tapped.
        holder.itemView.setId(item.id);

        // Highlighted rows get a flat grey background; the others get the ripple drawable back,
        // which a recycled row needs after having been highlighted.
        if (item.highlighted) {
            int color = Color.parseColor("#ededed");
            holder.itemView.setBackgroundColor(color);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.ripple_blanco);
        }

        // The layout has three fixed sub-item slots. With two subitems, hijo1 and hijo2 are filled
        // and hijo3 is hidden; a fourth or later subitem is never shown.
        int[] ids = new int[]{R.id.hijo1, R.id.hijo2, R.id.hijo3};
        int size = item.subitems.size();

        for (int i = 0; i < 3; ++i) {
            if (i < size) {
                View subitem = holder.itemView.findViewById(ids[i]);
                subitem.setVisibility(View.VISIBLE);
                TextView textView = (TextView) subitem.findViewById(R.id.texto);

                // selectedIndex marks the current choice in green and the rest are grey; it
                // defaults to 0, so the first sub-option is marked unless the item sets otherwise.
                if (i == item.selectedIndex) {
                    textView.setTextColor(activity.getResources().getColor(R.color.verde));
                } else {
                    textView.setTextColor(Color.parseColor("#666666"));
                }

                subitem.setOnClickListener(item.subitemClickListener);
                // The tag carries the slot index 0 to 2, so the shared subitemClickListener can
                // read which sub-option was clicked.
                subitem.setTag(i);
                textView.setText(item.subitems.get(i));

                // When subitemIcons or alertCounts is non-empty, it needs an entry for every shown
                // slot, since get(i) is called for each; a value of 0 means no icon or no badge.
                if (item.subitemIcons != null && item.subitemIcons.size() > 0 && item.subitemIcons.get(i) > 0) {
                    ImageView imageView = (ImageView) subitem.findViewById(R.id.imagen_funcionalidad);
                    imageView.setImageResource(item.subitemIcons.get(i));
                }

                // A count above zero shows the badge with the number, e.g. 2 shows "2"; a count of
                // 0, or no list, hides it.
                if (item.alertCounts != null && item.alertCounts.size() > 0 && item.alertCounts.get(i) > 0) {
                    View badge = subitem.findViewById(R.id.alerta_num);
                    badge.setVisibility(View.VISIBLE);
                    TextView badgeText = (TextView) subitem.findViewById(R.id.alerta_num);
                    badgeText.setText(String.valueOf(item.alertCounts.get(i)));
                } else {
                    subitem.findViewById(R.id.alerta_num).setVisibility(View.GONE);
                }
            } else {
                holder.itemView.findViewById(ids[i]).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is none of the three checked classes, including SavedLocation, becomes
        // type 0 and is bound as a location row.
        if (items.get(position) instanceof FunctionalityItem) {
            return 1;
        } else if (items.get(position) instanceof Integer) {
            return 2;
        } else if (items.get(position) instanceof ExpandableItem) {
            return 3;
        }

        //localidad
        return 0;
    }

    private void bindFunctionalityItem(final FunctionalityViewHolder holder, int position) {
        final FunctionalityItem item = (FunctionalityItem) items.get(position);

        // The entry using the home icon is 16 dp taller than the other rows, which use the
        // alto_localidad height.
        if (item.icon == R.drawable.home) {
            holder.itemView.getLayoutParams().height = (int) (activity.getResources().getDimension(R.dimen.alto_localidad) + utiles.AppUtils.dpToPx(16, activity));
        } else {
            holder.itemView.getLayoutParams().height = (int) (activity.getResources().getDimension(R.dimen.alto_localidad));
        }

        holder.icon.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), item.icon, null));
        holder.label.setText(item.text);
        holder.itemView.setId(item.id);

        if (item.highlighted) {
            int color = Color.parseColor("#ededed");
            holder.itemView.setBackgroundColor(color);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.ripple_blanco);
        }

        // badgeType -1 (the default) and 0 hide the badge; 1 uses the yellow background, 2 uses
        // orange, and any higher value uses the default badge drawable.
        if (item.badgeType > 0) {
            holder.alertBadge.setVisibility(View.VISIBLE);

            if (item.badgeType == 1) {
                holder.alertBadge.setBackgroundResource(R.drawable.badge_amarillo);
            } else if (item.badgeType == 2) {
                holder.alertBadge.setBackgroundResource(R.drawable.badge_naranja);
            } else {
                holder.alertBadge.setBackgroundResource(R.drawable.badge);
            }
        } else {
            holder.alertBadge.setVisibility(View.GONE);
        }
    }

    private void bindLocalidadItem(LocalidadViewHolder holder, int position) {
        final localidad.SavedLocation localidad = (localidad.SavedLocation) items.get(position);
        // The id kept on the holder is what DeleteLocalidadClickListener uses to find this
        // location in items.
        holder.meteoId = localidad.getId();

        forecast.Forecast forecast = localidad.getForecastData();
        holder.itemView.setBackgroundResource(R.drawable.ripple_blanco);
        holder.itemView.setOnClickListener(new LocalidadClickListener(this, localidad));

        // The symbol is cleared first, so a recycled row never shows another location's icon when
        // this one has no forecast for the current hour.
        holder.simboloView.setImageDrawable(null);
        if (forecast != null && forecast.hasDays()) {
            forecast.HourForecast currentHour = forecast.getCurrentHour();

            if (currentHour != null) {
                holder.simboloView.setImageResource(currentHour.getIconForNow());
            }
        }

        //localidadView
        if (localidad.isFixed()) {
            // Fixed locations get a star drawable before the name; others have any compound
            // drawable removed, which a recycled row requires.
            holder.localidadView.setText(localidad.getName());
            VectorDrawableCompat favorito = VectorDrawableCompat.create(activity.getResources(), R.drawable.m_favorito, null);
            holder.localidadView.setCompoundDrawablesWithIntrinsicBounds(favorito, null, null, null);
            holder.localidadView.setCompoundDrawablePadding(5);
        } else {
            holder.localidadView.setText(localidad.getName());
            holder.localidadView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        //provinciaView
        holder.provinciaView.setText(localidad.getAlertZone().getProvince());
        holder.setLocalidadName(localidad.getName());
        holder.favorito = localidad.isFixed();
        holder.setProvinciaName(localidad.getAlertZone().getProvince());

        //borrarView
        holder.borrarView.setVisibility(View.VISIBLE);

        // Mirrors the checks in DeleteLocalidadClickListener.onClick: the plain trash icon appears
        // only when deletion would be allowed, and the padlock icon otherwise signals the refusal
        // a tap will produce.
        if (localidades.size() > 1 && !hasWidget(localidad.getId())) {
            //mostramos la papelera normal
            holder.borrarView.setImageResource(R.drawable.delete);
        } else {
            //mostramos una papelera con candado
            holder.borrarView.setImageResource(R.drawable.delete_lock);
        }

        // A new listener is created on every bind, tied to this holder so it reads the meteoId set
        // above.
        holder.borrarView.setOnClickListener(createDeleteListener(holder));

        holder.simboloView.setVisibility(View.VISIBLE);
    }

    /**
     * Duplicates are detected with equals, so adding the same object twice keeps a single row.
     */
    public void addItem(Object item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void addLocalidades(ArrayList<localidad.SavedLocation> localidades) {
        for (localidad.SavedLocation localidad : localidades) {
            // Live locations are never listed here, and locations already present are skipped.
            if (!items.contains(localidad) && !localidad.isLive()) {
                items.add(localidad);
            }
        }
    }

    /**
     * A location used by any widget cannot be deleted from the menu; the check is delegated to
     * WidgetRepository.
     */
    boolean hasWidget(MeteoID meteoId) {
        widgets.WidgetRepository repository = widgets.WidgetRepository.getInstance(activity);
        return repository.hasLocation(meteoId);
    }

    private View.OnClickListener createDeleteListener(LocalidadViewHolder holder) {
        return new DeleteLocalidadClickListener(this, holder);
    }

    public class ExpandableViewHolder extends BaseViewHolder {
        final ImageView icon;
        final TextView label;

        public ExpandableViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.imagen);
            this.label = v.findViewById(R.id.texto);
            // Every expandable row sends header clicks to the same menu listener, which tells rows
            // apart by the id set in bindExpandableItem.
            v.setOnClickListener(itemClickListener);
        }
    }

    public class FunctionalityViewHolder extends BaseViewHolder {
        final ImageView icon;
        final TextView label;
        final View alertBadge;

        public FunctionalityViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.imagen);
            this.label = v.findViewById(R.id.texto);
            this.alertBadge = v.findViewById(R.id.num_alertas);//circulito que indica nº de alertas
            v.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Name, province and fixed flag are copied from the bound location, and meteoId identifies it
     * for deletion.
     */
    public class LocalidadViewHolder extends BaseViewHolder {
        final TextView localidadView;
        final TextView provinciaView;
        final TextView temperaturaView;
        final ImageView simboloView;
        final ImageView borrarView;
        String localidadName;
        boolean favorito = false;
        String provinciaName;
        MeteoID meteoId;

        public LocalidadViewHolder(View v) {
            super(v);

            //obtenemos las referencias
            this.localidadView = v.findViewById(R.id.localidad_favorito);
            this.provinciaView = v.findViewById(R.id.provincia_favorito);
            this.temperaturaView = v.findViewById(R.id.temperatura);

            this.simboloView = v.findViewById(R.id.simbolo);
            this.borrarView = v.findViewById(R.id.borrar);
        }

        public void setLocalidadName(String localidadName) {
            this.localidadName = localidadName;
        }

        public void setProvinciaName(String provinciaName) {
            this.provinciaName = provinciaName;
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Plain menu entry described by icon, text and view id; badgeType starts at -1, meaning no
     * badge.
     */
    public static class FunctionalityItem {
        int icon;
        String text;
        int id;
        boolean highlighted;
        int state = 0;
        int badgeType = -1;
    }

    /**
     * Menu entry with sub-options: subitems gives the texts, and subitemIcons and alertCounts,
     * when present, are read at the same index.
     */
    public static class ExpandableItem {
        int icon;
        String text;
        int id;
        boolean highlighted;
        ArrayList<String> subitems;
        ArrayList<Integer> subitemIcons;
        ArrayList<Integer> alertCounts;
        int selectedIndex = 0;
        View.OnClickListener subitemClickListener;
    }
}

/*
 * Shows search results as rows with a place name, a province and a flag text. The rows come from a
 * ResponseObject list held here rather than in the ArrayAdapter's own storage, and getCount and
 * getView both read that list.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import searchEngine.ResponseObject;

/*
    Adaptador de la lista de resultados de la búsqueda
 */
public class ResultadosAdapter extends ArrayAdapter<Object> {

    private final Context contexto;
    private final int layout;
    private ArrayList<ResponseObject> responseList;

    public ResultadosAdapter(Context contexto, int textViewResourceId, int listViewResourceId) {
        super(contexto, textViewResourceId);
        this.contexto = contexto;
        layout=listViewResourceId;
    }

    /**
     * Replaces the list reference without notifying observers, so the list view refreshes only
     * after a data-change notification made elsewhere.
     */
    public void aniadeResultados(ArrayList<ResponseObject> lista) {
        responseList=lista;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // A null list, as before any results arrive, counts as empty, so no row is requested.
        if(responseList==null || responseList.isEmpty()) {
            return 0;
        }

        return responseList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // New rows are inflated once and their three text views are cached in the tag; recycled
        // rows reuse the cached views.
        if(convertView==null) {
            vi = View.inflate(contexto, layout, null);
            holder = new ViewHolder();
            holder.localidad = (TextView)vi.findViewById(R.id.localidad);
            holder.provincia = (TextView)vi.findViewById(R.id.provincia);
            holder.bandera = (TextView)vi.findViewById(R.id.flag);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.localidad.setText(responseList.get(position).getNombre());
        holder.provincia.setText(responseList.get(position).getProvincia());
        // The flag text is set only above KitKat; on KitKat and older the flag view is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            holder.bandera.setText(responseList.get(position).getBandera());
        }else {
            holder.bandera.setVisibility(View.GONE);
        }
        // Each row's id is its negated position, for example -3 for position 3.
        vi.setId(-position);
        return vi;
    }

    private class ViewHolder {
        public TextView localidad;
        public TextView provincia;
        public TextView bandera;
    }
}

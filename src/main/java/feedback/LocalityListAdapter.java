/*
 * Shows a list of SavedLocation entries, each row giving the location name and the province of its
 * alert zone. The list comes from setLocalities rather than ArrayAdapter's own storage, so
 * getCount and getView read only that field. Rows are recycled, and a ViewHolder kept in each
 * view's tag saves repeated lookups.
 */
package feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import localidad.SavedLocation;

public class LocalityListAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final int layoutResId;
    /**
     * Null until setLocalities is called; getCount then reports 0 rows.
     */
    private ArrayList<SavedLocation> localities;

    private class ViewHolder {
        public TextView localityView;
        public TextView provinceView;
    }

    public LocalityListAdapter(Context context, int resource, int layout) {
        super(context, resource);
        this.context = context;
        layoutResId = layout;
    }

    public void setLocalities(ArrayList<SavedLocation> localities) {
        this.localities = localities;
    }

    @Override
    public int getCount() {
        if (localities == null || localities.isEmpty()) {
            return 0;
        }
        return localities.size();
    }

    /**
     * A single view type, so any recycled row can be reused at any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            view = View.inflate(context, layoutResId, null);
            holder = new ViewHolder();
            holder.localityView = (TextView) view.findViewById(R.id.localidad);
            holder.provinceView = (TextView) view.findViewById(R.id.provincia);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.localityView.setText(localities.get(position).getName());
        holder.provinceView.setText(localities.get(position).getAlertZone().getProvince());
        // Row id is the negated position, for example position 3 gets id -3 and position 0 gets id
        // 0.
        view.setId(-position);
        return view;
    }

}

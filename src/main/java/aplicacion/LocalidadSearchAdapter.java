/*
 * Adapter that lists locality search results from its own result list rather than the base
 * adapter's storage. setResults empties that list through clear, which notifies, and then appends
 * the new results; getCount, getItem and getView all read the same list. Each row shows the
 * locality name, the province of its alert zone and a flag. When the result's country differs from
 * the selected country, the country name in the app language is appended and styled with grey,
 * rounded and smaller spans shared by all rows.
 */
package aplicacion;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import java.util.ArrayList;
import java.util.Locale;

import searchEngine.SearchResult;

import utiles.RoundedBackgroundSpan;

/*
 * Clase para cargar listado de localidades que coinciden con una cadena buscada
 */
public class LocalidadSearchAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final int layoutResource;
    private ArrayList<SearchResult> items;
    /**
     * One set of span objects is built in the constructor and applied to every row that shows a
     * foreign country.
     */
    private ForegroundColorSpan foregroundSpan;
    private RelativeSizeSpan sizeSpan;
    private RoundedBackgroundSpan backgroundSpan;

    public LocalidadSearchAdapter(Context context, int textViewResourceId, int layoutResource) {
        super(context, textViewResourceId);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = new ArrayList<>();
        this.foregroundSpan = new ForegroundColorSpan(Color.parseColor("#767676"));
        this.backgroundSpan = new RoundedBackgroundSpan(Color.parseColor("#efefef"), Color.parseColor("#767676"), 10);
        this.sizeSpan = new RelativeSizeSpan(0.9f);
    }

    /**
     * Earlier results are removed through clear, which also notifies the list, before the new ones
     * are appended.
     */
    public void setResults(ArrayList<SearchResult> items) {
        if (this.items != null) {
            clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void clear() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // An empty list counts as zero rows.
        if (items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list; getView checks getCount before reading.
        return items.get(position);
    }

    /**
     * A single row type, so any recycled view can serve any position.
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
        LocalidadViewHolder holder;

        if (convertView == null) {
            view = View.inflate(context, layoutResource, null);
            holder = new LocalidadViewHolder();
            holder.cityView = view.findViewById(R.id.localidad);
            holder.provinceView = view.findViewById(R.id.provincia);
            holder.flagView = view.findViewById(R.id.flag);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LocalidadViewHolder) view.getTag();
        }

        // A position past the current results leaves the recycled view's old text in place.
        if (position < getCount()) {
            SearchResult item = items.get(position);

            PaisesControlador paisesCtrl = PaisesControlador.getInstance(context);
            Locality country = paisesCtrl.getCountry2(item.getCountry());
            Locality selectedLocation = paisesCtrl.getSelectedCountry();

            // Countries are compared by locality id, not by object identity.
            if (country.getLocalityId() != selectedLocation.getLocalityId()) {
                // País distinto al actualmente seleccionado para la aplicación
                // Mostramos el nombre del país en el idioma de la aplicación junto al de la localidad
                AppSettings settings = AppSettings.getInstance(context);
                String idioma = settings.getIdiomaId();

                // The region code becomes a country name in the app language: region "FR" with
                // language "es" gives "Francia".
                String countryRegionEn = new Locale("en", country.getRegion()).getDisplayCountry(new Locale(idioma));
                StringBuilder sbCountry = new StringBuilder();
                sbCountry.append(" ").append(countryRegionEn).append(" ");
                String paisText = sbCountry.toString();
                StringBuilder sbLocation = new StringBuilder();
                sbLocation.append(item.getName()).append("  ").append(paisText);

                SpannableString sbSpannableText = new SpannableString(sbLocation.toString());
                // Spans start two characters after the name, past the two separating spaces: for
                // name "Lyon" they run from 6 to the end, covering the space-padded country name.
                sbSpannableText.setSpan(foregroundSpan, item.getName().length() + 2, sbSpannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbSpannableText.setSpan(backgroundSpan, item.getName().length() + 2, sbSpannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbSpannableText.setSpan(sizeSpan, item.getName().length() + 2, sbSpannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.cityView.setText(sbSpannableText);
            } else {
                holder.cityView.setText(item.getName());
            }
            holder.provinceView.setText(item.getAlertZone().getProvince());

            // Flags show only above API 19; older versions hide the view.
            if (Build.VERSION.SDK_INT > 19) {
                holder.flagView.setText(item.getFlag());
            } else {
                holder.flagView.setVisibility(View.GONE);
            }
        }
        // Usamos la posición negada como id de la vista
        view.setId(-position);

        return view;
    }

    /**
     * Holds the three text views looked up once per inflated row and stored in its tag.
     */
    private class LocalidadViewHolder {
        public TextView cityView;
        public TextView provinceView;
        public TextView flagView;
    }
}

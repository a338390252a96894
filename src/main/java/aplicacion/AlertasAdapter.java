/*
 * Binds a list of weather alerts to cards in a RecyclerView. onCreateViewHolder inflates the alert
 * card layout, AlertaViewHolder caches its views, and onBindViewHolder fills one card per alert,
 * hiding each label and value pair whose field is empty or zero. When an alert's comment contains
 * a web link, the link is removed from the text and an image is shown instead. That image is
 * either the bitmap the alert already holds or one fetched through the shared request queue, with
 * completion handled by ImageLoadedListener and AlertasImageErrorListener.
 */
package aplicacion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import requests.RequestTag;

public class AlertasAdapter extends RecyclerView.Adapter<AlertasAdapter.AlertaViewHolder> {
    private final Context context;
    alertas.ImageListener listener;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read whatever the
     * caller's list contains at that moment; callers that change it must notify the adapter.
     */
    private ArrayList<alertas.AlertDetail> alertas;
    private boolean showProvincia;
    private requests.RequestManager requestQueue;

    public AlertasAdapter(Context context, ArrayList<alertas.AlertDetail> alertas, boolean showProvincia, alertas.ImageListener listener) {
        this.alertas = alertas;
        // The context returned by applyLocale is the one every resource lookup and the time
        // formatter in this adapter use, so strings and dates follow its locale.
        this.context = utiles.DateTimeUtils.applyLocale(context);
        this.showProvincia = showProvincia;
        this.listener = listener;
        // Image requests made while binding go through this one queue, obtained once for the
        // adapter's context.
        this.requestQueue = requests.RequestManager.getInstance(this.context);
    }

    @Override
    public void onBindViewHolder(AlertaViewHolder holder, int position) {
        Resources resources = context.getResources();
        alertas.AlertDetail alert = alertas.get(position);

        // Risk levels 0 to 3 each select a matching icon and text; any other value changes neither
        // view.
        if (alert.getRisk() == 0) {
            holder.nivel.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.riesgo_0, null));
            holder.riesgo.setText(resources.getString(R.string.riesgo0));
        } else if (alert.getRisk() == 1) {
            holder.nivel.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.riesgo_1, null));
            holder.riesgo.setText(resources.getString(R.string.riesgo1));
        } else if (alert.getRisk() == 2) {
            holder.nivel.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.riesgo_2, null));
            holder.riesgo.setText(resources.getString(R.string.riesgo2));
        } else if (alert.getRisk() == 3) {
            holder.nivel.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.riesgo_3, null));
            holder.riesgo.setText(resources.getString(R.string.riesgo3));
        }

        // INVISIBLE rather than GONE keeps the province row's space in the layout when provinces
        // are not shown.
        if (showProvincia) {
            holder.provincia.setVisibility(View.VISIBLE);
            holder.provincia.setText(alert.getName());
        } else {
            holder.provincia.setVisibility(View.INVISIBLE);
        }

        String phenomenon = alert.getPhenomenon();

        // An empty phenomenon hides both the value and its title label, so no empty heading is
        // left on the card.
        if (phenomenon.length() > 0) {
            holder.fenomeno.setText(phenomenon);
            holder.fenomeno.setVisibility(View.VISIBLE);
            holder.tituloLabel.setVisibility(View.VISIBLE);
        } else {
            holder.tituloLabel.setVisibility(View.GONE);
            holder.fenomeno.setVisibility(View.GONE);
        }

        long start = alert.getStart();
        long end = alert.getEnd();
        String inicio = null;
        String fin = null;

        // A start of 0 means there is no start time, and both its label and text are hidden.
        if (start == 0) {
            holder.inicioLabel.setVisibility(View.GONE);
            holder.inicioText.setVisibility(View.GONE);
        } else {
            // Start is in seconds and is multiplied by 1000 to get epoch milliseconds, e.g. 90
            // becomes 90,000 ms. The text is the long localized date, a space, and the time in the
            // format DateTimeUtils supplies, in the device's default zone.
            ZonedDateTime z = ZonedDateTime.ofInstant(Instant.ofEpochMilli(start * 1000), ZoneId.systemDefault());
            utiles.DateTimeUtils dtu = utiles.DateTimeUtils.getInstance();
            inicio = z.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)) + " " + z.format(dtu.getTimeFormatter(context));

            holder.inicioLabel.setVisibility(View.VISIBLE);
            holder.inicioText.setVisibility(View.VISIBLE);
            holder.inicioText.setText(inicio);
        }

        if (end == 0) {
            holder.finText.setVisibility(View.GONE);
            holder.finLabel.setVisibility(View.GONE);
        } else {
            // Same conversion as the start time: seconds times 1000, rendered in the device's
            // default zone.
            ZoneId zone = ZoneId.systemDefault();
            Instant instant = Instant.ofEpochMilli(end * 1000);
            ZonedDateTime z = ZonedDateTime.ofInstant(instant, zone);
            utiles.DateTimeUtils dtu = utiles.DateTimeUtils.getInstance();
            fin = z.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)) + " " + z.format(dtu.getTimeFormatter(context));

            holder.finText.setVisibility(View.VISIBLE);
            holder.finLabel.setVisibility(View.VISIBLE);
            holder.finText.setText(fin);
        }

        String ambito = alert.getArea();
        // Areas longer than 30 characters go to the separate long-text view and shorter ones to
        // the compact view; e.g. 31 characters uses ambitoLargo and exactly 30 uses ambito. An
        // empty area hides both views and the label.
        if (ambito.length() > 30) {
            holder.ambito.setVisibility(View.GONE);
            holder.ambitoLargo.setVisibility(View.VISIBLE);
            holder.ambitoLargo.setText(ambito);
            holder.ambitoLabel.setVisibility(View.VISIBLE);
        } else if (ambito.length() > 0) {
            holder.ambitoLargo.setVisibility(View.GONE);
            holder.ambito.setVisibility(View.VISIBLE);
            holder.ambito.setText(ambito);
            holder.ambitoLabel.setVisibility(View.VISIBLE);
        } else {
            holder.ambito.setVisibility(View.GONE);
            holder.ambitoLargo.setVisibility(View.GONE);
            holder.ambitoLabel.setVisibility(View.GONE);
        }

        String probabilidad = alert.getProbability();
        if (probabilidad.length() > 0) {
            holder.probabilidad.setVisibility(View.VISIBLE);
            holder.probabilidad.setText(probabilidad);
            holder.probabilidadLabel.setVisibility(View.VISIBLE);
        } else {
            holder.probabilidad.setVisibility(View.GONE);
            holder.probabilidadLabel.setVisibility(View.GONE);
        }

        String description = alert.getComment();
        if (description.length() > 0) {
            holder.comentarios.setVisibility(View.VISIBLE);
            holder.comentariosLabel.setVisibility(View.VISIBLE);
            // Only the first address the Android WEB_URL pattern finds is handled. replace then
            // removes every occurrence of that exact string from the displayed text, while any
            // other links stay in it.
            Matcher matcher = Patterns.WEB_URL.matcher(description);
            if (matcher.find()) {
                String url = matcher.group();
                description = description.replace(url, "");
                // A bitmap already stored on the alert is reused, so no network request is made
                // for it; tapping it hands the bitmap to BitmapClickListener.
                Bitmap image = alert.getImage();
                if (image != null) {
                    holder.masInfoImage.setVisibility(View.VISIBLE);
                    holder.zoomImage.setVisibility(View.VISIBLE);
                    holder.masInfoImage.setImageBitmap(image);
                    holder.masInfoImage.setOnClickListener(new BitmapClickListener(this, image));
                } else {
                    // Until the download finishes, the image and zoom icon stay hidden and the
                    // click listener is cleared, so a tap cannot act on a missing bitmap. The
                    // loading view is looked up by id and may be absent from the layout, hence the
                    // null check.
                    holder.masInfoImage.setVisibility(View.GONE);
                    holder.zoomImage.setVisibility(View.GONE);
                    holder.masInfoImage.setOnClickListener(null);
                    View loading = holder.itemView.findViewById(R.id.cargando_imagen);

                    if (loading != null) {
                        loading.setVisibility(View.VISIBLE);
                    }

                    // Volley decodes the response scaled down to at most 1920 by 1080 pixels.
                    // Success goes to ImageLoadedListener with the holder, alert and loading view;
                    // failure goes to AlertasImageErrorListener with the loading view and holder.
                    ImageRequest imgRequest = new ImageRequest(url, new ImageLoadedListener(this, holder, alert, loading), 1920, 1080, null, null, new AlertasImageErrorListener(this, loading, holder));
                    // The request is registered under the ALERT_IMG tag, which groups this
                    // adapter's image downloads in the request manager.
                    requestQueue.add(imgRequest, RequestTag.ALERT_IMG);
                }
            } else {
                // A comment without a link shows the text only, with no image or zoom icon.
                holder.masInfoImage.setVisibility(View.GONE);
                holder.zoomImage.setVisibility(View.GONE);
            }

            // Runs after the link removal, so the text shown never contains the URL that was
            // matched.
            holder.comentarios.setText(description);
        } else {
            holder.zoomImage.setVisibility(View.GONE);
            holder.comentarios.setVisibility(View.GONE);
            holder.comentariosLabel.setVisibility(View.GONE);
            holder.masInfoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public AlertaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent drops the root's layout parameters, so width
        // MATCH_PARENT and height WRAP_CONTENT are set explicitly to make each card fill the
        // list's width.
        View v = View.inflate(context, R.layout.alerta_bloque, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AlertaViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return alertas.size();
    }

    /**
     * Caches every view of one alert card so binding does not search the hierarchy each time;
     * masInfoImage and zoomImage are package-visible because the image listeners change them.
     */
    public class AlertaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView nivel;
        private final TextView fenomeno;
        private final TextView provincia;
        private final TextView riesgo;
        private final TextView ambito;
        private final TextView ambitoLargo;
        private final TextView inicioText;
        private final TextView finText;
        private final TextView probabilidad;
        private final TextView comentarios;
        private final TextView tituloLabel;
        private final TextView ambitoLabel;
        private final TextView inicioLabel;
        private final TextView finLabel;
        private final TextView probabilidadLabel;
        private final TextView comentariosLabel;
        final ImageView masInfoImage;
        final ImageView zoomImage;

        public AlertaViewHolder(View view) {
            super(view);
            this.nivel = (ImageView) view.findViewById(R.id.nivel);
            this.fenomeno = (TextView) view.findViewById(R.id.fenomeno);
            this.provincia = (TextView) view.findViewById(R.id.provincia);
            this.riesgo = (TextView) view.findViewById(R.id.riesgo);
            this.ambito = (TextView) view.findViewById(R.id.ambito);
            this.ambitoLargo = (TextView) view.findViewById(R.id.ambito_largo);
            this.inicioText = (TextView) view.findViewById(R.id.inicio);
            this.finText = (TextView) view.findViewById(R.id.fin);
            this.probabilidad = (TextView) view.findViewById(R.id.probabilidad);
            this.comentarios = (TextView) view.findViewById(R.id.comentarios);

            //labels
            this.tituloLabel = (TextView) view.findViewById(R.id.textView4);
            this.ambitoLabel = (TextView) view.findViewById(R.id.TextView01);
            this.inicioLabel = (TextView) view.findViewById(R.id.TextView04);
            this.finLabel = (TextView) view.findViewById(R.id.TextView05);
            this.probabilidadLabel = (TextView) view.findViewById(R.id.TextView08);
            this.comentariosLabel = (TextView) view.findViewById(R.id.TextView09);

            //más info
            this.masInfoImage = (ImageView) view.findViewById(R.id.mas_info);
            this.zoomImage = (ImageView) view.findViewById(R.id.zoom);
        }

    }
}

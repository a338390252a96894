/*
 * Lets the user report that the current forecast for a saved location is wrong by choosing one of
 * six symbol buttons. onCreate reads the meteo_id extra, shows the location's current-hour symbol
 * and name, and wires up the buttons, cancel and send. onClick records the chosen button's tag in
 * selectedTag and animates the change. The send listener reads selectedTag and calls sendFeedback,
 * which posts JSON under RequestTag.WEATHER_FEEDBACK. Dialogs appear only while the activity is
 * not finishing, and pending requests are cancelled in onDestroy.
 */
package aplicacion;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import aplicacion.tiempo.R;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import analytics.AnalyticsTracker;

import forecast.Forecast;
import forecast.HourForecast;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestManager;
import requests.RequestTag;

import temas.ThemeManager;

import utiles.DateTimeUtils;
import utiles.SymbolResources;

public class WeatherFeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ids of the six choice buttons; setupButtons gives each one a tag, and that tag is the
     * suggested symbol code that gets sent.
     */
    private int[] buttonIds = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};
    ProgressBar loadingBar;
    MeteoID meteoId;
    private RequestManager requestManager;
    /**
     * Tag of the selected button, or -1 before any choice; the send listener will not send while
     * it is negative.
     */
    int selectedTag = -1;
    /**
     * Made unclickable when send is pressed and clickable again on the paths that cannot send.
     */
    Button sendButton;

    /**
     * Underlines textView5 and colours it red; the send listener calls this when no button has
     * been chosen.
     */
    final void markTitleError() {
        TextView textView = (TextView) findViewById(R.id.textView5);
        // -65536 is opaque red (0xFFFF0000).
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(-65536);
        textView.setHighlightColor(-65536);
    }

    /**
     * Builds the service-unavailable dialog; its OK, cancel and dismiss events each go to their
     * own listener class.
     */
    final void showServiceError() {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.servicio_no_disponible));
            builder.setPositiveButton(android.R.string.ok, new WeatherFeedbackDialogClickListener(this));
            builder.setOnCancelListener(new WeatherFeedbackCancelListener(this));
            builder.setOnDismissListener(new FeedbackErrorDismissListener(this));
            builder.create().show();
        }
    }

    /**
     * Shows the thanks-for-feedback message with its own OK, cancel and dismiss listeners, and is
     * skipped while finishing, like showServiceError.
     */
    final void showThanks() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.gracias_por_feedback));
            builder.setPositiveButton(android.R.string.ok, new DialogCancelListener(this));
            builder.setOnCancelListener(new FeedbackCancelListener(this));
            builder.setOnDismissListener(new FeedbackDismissListener(this));
            builder.create().show();
        }
    }

    /**
     * Undoes markTitleError. Setting the paint flags to 0 clears every flag, not only the
     * underline; the text turns opaque black and the highlight transparent.
     */
    final void clearTitleHighlight() {
        TextView textView = (TextView) findViewById(R.id.textView5);
        textView.setPaintFlags(0);
        textView.setTextColor(-16777216);
        textView.setHighlightColor(0);
    }

    /**
     * Tags the six buttons, in order, with 1, 3, 0, 9, 12 and 18. onClick compares and looks up
     * buttons by these tags, so the tags must stay distinct.
     */
    private void setupButtons() {
        View findViewById = findViewById(this.buttonIds[0]);
        findViewById.setTag(1);
        findViewById.setOnClickListener(this);
        View findViewById2 = findViewById(this.buttonIds[1]);
        findViewById2.setTag(3);
        findViewById2.setOnClickListener(this);
        View findViewById3 = findViewById(this.buttonIds[2]);
        findViewById3.setTag(0);
        findViewById3.setOnClickListener(this);
        View findViewById4 = findViewById(this.buttonIds[3]);
        findViewById4.setTag(9);
        findViewById4.setOnClickListener(this);
        View findViewById5 = findViewById(this.buttonIds[4]);
        findViewById5.setTag(12);
        findViewById5.setOnClickListener(this);
        View findViewById6 = findViewById(this.buttonIds[5]);
        findViewById6.setTag(18);
        findViewById6.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(DateTimeUtils.applyLocale(context));
    }

    @Override
    public void onClick(View view) {
        // Clicking the button that is already selected does nothing. A new choice flips that
        // button, fades its background from white to #E0E0E0 over 500 ms, and fades the previous
        // choice back to white.
        if (((Integer) view.getTag()).intValue() != this.selectedTag) {
            // The elevation is saved and set to zero during the flip; the saved value goes to the
            // animation listener added below.
            float elevation = ViewCompat.getElevation(view);
            ViewCompat.setElevation(view, 0.0f);
            AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.flip);
            animatorSet.setTarget(view);
            animatorSet.start();
            // Above API 19 the colour changes through a TransitionDrawable fade; on API 19 and
            // lower it changes at once.
            if (Build.VERSION.SDK_INT > 19) {
                TransitionDrawable transitionDrawable = new TransitionDrawable(new ColorDrawable[]{new ColorDrawable(-1), new ColorDrawable(Color.parseColor("#E0E0E0"))});
                view.setBackground(transitionDrawable);
                transitionDrawable.startTransition(500);
            } else {
                view.setBackgroundColor(Color.parseColor("#E0E0E0"));
            }
            if (this.selectedTag != -1) {
                // The previous button is found by its tag under the clicked view's parent, which
                // works because each button has a different tag.
                View findViewWithTag = ((View) view.getParent()).findViewWithTag(this.selectedTag);
                if (Build.VERSION.SDK_INT > 19) {
                    TransitionDrawable transitionDrawable2 = new TransitionDrawable(new ColorDrawable[]{new ColorDrawable(Color.parseColor("#E0E0E0")), new ColorDrawable(-1)});
                    findViewWithTag.setBackground(transitionDrawable2);
                    transitionDrawable2.startTransition(500);
                } else {
                    findViewWithTag.setBackgroundColor(-1);
                }
            }
            this.selectedTag = ((Integer) view.getTag()).intValue();
            // The listener is added after start(), so it misses the start callback but can still
            // get the end callback.
            animatorSet.addListener(new WeatherFeedbackAnimationListener(this, view, elevation));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so that it applies to the inflated views; it is
        // the current theme's variant for temperature 0.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(bundle);
        setContentView(R.layout.activity_weather_feedback);
        // Without extras, meteoId stays null and is passed as null to getLocation.
        if (getIntent().getExtras() != null) {
            this.meteoId = (MeteoID) getIntent().getExtras().getSerializable("meteo_id");
        }
        this.requestManager = RequestManager.getInstance(this);
        this.loadingBar = (ProgressBar) findViewById(R.id.loading);
        SavedLocation location = LocationManager.getInstance(this).getLocation(this.meteoId);
        Forecast forecastData = location.getForecastData();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.atras);
        toolbar.setTitle(getResources().getString(R.string.prediccion_incorrecta_corto));
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new WeatherFeedbackBackClickListener(this));
        setupButtons();
        // The current-hour details are filled only when both the forecast data and its current
        // hour exist. The symbol number indexes both the description array and SymbolResources.
        if (forecastData != null) {
            HourForecast currentHour = forecastData.getCurrentHour();
            if (currentHour != null) {
                ((TextView) findViewById(R.id.hora_actual)).setText(getResources().getString(R.string.prediccion_actual));
                ((TextView) findViewById(R.id.localidad_actual)).setText(location.getName());
                ((TextView) findViewById(R.id.simbolo_actual)).setText(getResources().getStringArray(R.array.descripcion_simbolo)[currentHour.getSymbol()]);
                ((ImageView) findViewById(R.id.imagen_actual)).setImageResource(SymbolResources.getInstance().getSymbol(currentHour.getSymbol()));
            }
        }
        ((Button) findViewById(R.id.cancelar)).setOnClickListener(new WeatherFeedbackCancelClickListener(this));
        this.sendButton = (Button) findViewById(R.id.enviar);
        // The forecast read here goes to the send listener, which reads the current hour from it
        // at click time.
        this.sendButton.setOnClickListener(new WeatherFeedbackSendClickListener(this, forecastData));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Feedback requests are cancelled when the activity is destroyed.
        this.requestManager.cancel(RequestTag.WEATHER_FEEDBACK);
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance(this).logScreen(this, "weather_feedback");
        super.onStart();
    }

    /**
     * Posts the feedback as JSON: the location ids from meteoID, the hour's time j, the offered
     * symbol i, the suggested symbol i2 and the offered wind i3. The request is queued under
     * RequestTag.WEATHER_FEEDBACK so that onDestroy can cancel it. Replies go to the success and
     * error listener classes.
     */
    final void sendFeedback(MeteoID meteoID, long j, int i, int i2, int i3) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("localidad", meteoID.getObvavia());
            jSONObject.put("geoname", meteoID.getGeoname());
            jSONObject.put("utime", j);
            jSONObject.put("simbolo_ofrecido", i);
            jSONObject.put("simbolo_sugerido", i2);
            jSONObject.put("viento_ofrecido", i3);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://services.weatherapp.example/app/usr/v1/wfeedback/", jSONObject, new WeatherFeedbackSuccessListener(this), new WeatherFeedbackErrorListener(this));
            this.requestManager.add(request, RequestTag.WEATHER_FEEDBACK);
        } catch (JSONException e) {
            this.sendButton.setClickable(true);
            this.loadingBar.setVisibility(View.GONE);
            showServiceError();
        }
    }
}

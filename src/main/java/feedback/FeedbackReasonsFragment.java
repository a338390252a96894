/*
 * Feedback screen fragment that shows seven reason rows, plus FAQ and settings entries when the
 * host FeedbackActivity enables them. Each row's clicks go to a separate listener object that
 * receives this fragment. showSearchResults swaps the rows for a list of saved localities, or,
 * when exactly one is saved, records the report achievement and opens weather feedback directly;
 * showRows swaps them back. Views are bound in onViewCreated, so the show methods only work after
 * it. onActivityResult handles request 5454 by recording whether the resolution was accepted and,
 * if so, asking the presenter to check location permission again.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.FeedbackActivity;
import aplicacion.WeatherFeedbackActivity;
import aplicacion.tiempo.R;

import java.util.ArrayList;

import config.AppSettings;
import localidad.LocationManager;
import localidad.SavedLocation;
import temas.AchievementRepository;
import temas.EnumLogro;

public class FeedbackReasonsFragment extends Fragment {
    /**
     * Set in onViewCreated; onActivityResult writes the resolution-cancelled flag through it.
     */
    AppSettings settings;
    /**
     * Host activity, captured in onAttach; every Android call in this fragment goes through it, so
     * it is null before attach.
     */
    Activity activity;
    /**
     * Created lazily by showLoadingDialog and reused on later calls.
     */
    LocationFeedbackPresenter loadingDialog;
    /**
     * Bound in onViewCreated and null until then; showSearchResults dereferences them without
     * checks.
     */
    private TextView row0,row1,row2,row3,row4,row5,row6;
    private TextView selectHint;
    private ListView localityList;
    private LocalityListAdapter resultsAdapter;

    /**
     * Reports VISIBLE while the list isn't bound yet, so before onViewCreated callers see the list
     * as showing.
     */
    public int getListVisibility()
    {
        return localityList != null ? localityList.getVisibility() : View.VISIBLE;
    }

    /**
     * Reverses showSearchResults; each null-checked block is skipped when its views aren't bound,
     * so a call before onViewCreated does nothing.
     */
    public void showRows()
    {
        if(localityList!=null && selectHint!=null) {
            localityList.setVisibility(View.GONE);
            selectHint.setVisibility(View.GONE);
        }
        if(row0!=null && row1!=null && row2!=null && row3!=null && row4!=null && row5!=null && row6!=null)
        {
            row0.setVisibility(View.VISIBLE);
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.VISIBLE);
            row4.setVisibility(View.VISIBLE);
            row5.setVisibility(View.VISIBLE);
            row6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses one presenter across calls and passes false to its permission check.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LocationFeedbackPresenter(activity);
        }
        loadingDialog.checkLocationPermission(false);
    }

    /**
     * Each factory returns a listener bound to this fragment; onViewCreated attaches row0 through
     * row6 and the two optional entries to them.
     */
    private AdapterView.OnItemClickListener createLocalityItemClickListener()
    {
        return new ItemClickListener(this);
    }

    private View.OnClickListener createConfigClickListener()
    {
        return new Option12ClickListener(this);
    }

    private View.OnClickListener createSupportClickListener() { return new Option10ClickListener(this); }

    private View.OnClickListener createRow5ClickListener()
    {
        return new Option6ClickListener(this);
    }

    private View.OnClickListener createRow6ClickListener()
    {
        return new Option99ClickListener(this);
    }

    private View.OnClickListener createRow2ClickListener()
    {
        return new Option2ClickListener(this);
    }

    private View.OnClickListener createRow1ClickListener()
    {
        return new Option1ClickListener(this);
    }

    private View.OnClickListener createRow0ClickListener()
    {
        return new LocationOptionClickListener(this);
    }

    private View.OnClickListener createRow4ClickListener()
    {
        return new Option7ClickListener(this);
    }

    private View.OnClickListener createRow3ClickListener() {
        return new ProVersionClickListener(this);
    }

    @Override
    public void onAttach(Context app) {
        super.onAttach(app);

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate fragment layout
        return inflater.inflate(R.layout.feedback, container, false);
    }

    /**
     * Only raises REPORT progress from 0 to 1; when progress is already nonzero, nothing is
     * written, so repeated reports don't count again.
     */
    void markReportAchievement() {
        AchievementRepository achRepo = AchievementRepository.getInstance(activity);
        if(achRepo.getAchievement(EnumLogro.REPORT).getProgress()==0)
            achRepo.updateProgress(activity,EnumLogro.REPORT,1);
    }

    /**
     * id is an index into the LocationManager list, not a location id; the location's own id is
     * passed as "meteo_id", and this activity finishes right after starting the feedback activity
     * with request 22.
     */
    void openWeatherFeedback(int id)
    {
        final Intent intent = new Intent(activity,WeatherFeedbackActivity.class);
        SavedLocation loc = LocationManager.getInstance(activity).getLocationAt(id);
        Bundle b = new Bundle();
        b.putSerializable("meteo_id",loc.getId());
        intent.putExtras(b);

        activity.startActivityForResult(intent, 22);
        activity.finish();
    }

    /**
     * With exactly one saved location the list is skipped and index 0 is opened; any other count,
     * including zero, hides the rows and shows the list, e.g. three locations give a three-item
     * list whose clicks go to ItemClickListener.
     */
    public void showSearchResults()
    {
        ArrayList<SavedLocation> list = LocationManager.getInstance(activity).getLocations();
        if(list.size()==1)
        {
            markReportAchievement();
            openWeatherFeedback(0);
        }
        else {
            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
            row4.setVisibility(View.GONE);
            row5.setVisibility(View.GONE);
            row6.setVisibility(View.GONE);

            localityList.setVisibility(View.VISIBLE);
            selectHint.setVisibility(View.VISIBLE);

            // A new adapter is built on every call and replaces the previous one on the list.
            resultsAdapter = new LocalityListAdapter(activity, 0, R.layout.resultado_busqueda);
            localityList.setAdapter(resultsAdapter);

            resultsAdapter.setLocalities(list);
            localityList.setOnItemClickListener(createLocalityItemClickListener());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = AppSettings.getInstance(activity);

        if(((FeedbackActivity) activity).getFaqOption()) {
            TextView tv = view.findViewById(R.id.support_vneg);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(createSupportClickListener());
            VectorDrawableCompat icon = VectorDrawableCompat.create(activity.getResources(), R.drawable.faq_alpha, null);
            if (icon != null)
                icon.setTint(activity.getResources().getColor(R.color.verde));
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            tv.setCompoundDrawablePadding(5);
        }

        if(((FeedbackActivity) activity).getConfigOption()) {
            TextView tv = view.findViewById(R.id.config_vneg);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(createConfigClickListener());
            VectorDrawableCompat icon = VectorDrawableCompat.create(activity.getResources(), R.drawable.settings_alpha, null);
            if (icon != null)
                icon.setTint(activity.getResources().getColor(R.color.verde));
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            tv.setCompoundDrawablePadding(5);
        }

        // Binds the list, hint and seven rows, and wires each row to its listener; the show
        // methods depend on these fields.
        localityList = view.findViewById(R.id.listLocalidades);
        selectHint = view.findViewById(R.id.selecciona_localidad);
        row0 = view.findViewById(R.id.row_0);
        row0.setOnClickListener(createRow0ClickListener());
        row1 = view.findViewById(R.id.row_1);
        row1.setOnClickListener(createRow1ClickListener());
        row2 = view.findViewById(R.id.row_2);
        row2.setOnClickListener(createRow2ClickListener());
        row3 = view.findViewById(R.id.row_3);
        row3.setOnClickListener(createRow3ClickListener());
        row4 = view.findViewById(R.id.row_4);
        row4.setOnClickListener(createRow4ClickListener());
        row5 = view.findViewById(R.id.row_5);
        row5.setOnClickListener(createRow5ClickListener());
        row6 = view.findViewById(R.id.row_6);
        row6.setOnClickListener(createRow6ClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 5454) {
            if(resultCode == Activity.RESULT_OK) {
                //Solicitar localizacion de nuevo
                showLoadingDialog();
                settings.setResolutionCancelled(false);
            }
            else
            {
                settings.setResolutionCancelled(true);
            }
        }
    }
}

/*
 * Hosts the feedback flow in one container, swapping a reasons-list fragment and a detail-form
 * fragment, which it tells apart by tag. Intent extras set the FAQ and configuration flags, which
 * callers read through getters. Activity results and permission results are forwarded to the list
 * fragment. checkRateLimit lets the list show search results only when an hour has passed since
 * the stored feedback time. Pending feedback and location requests are cancelled on pause, and
 * back goes from detail to list, then from list rows, then out.
 */
package aplicacion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import aplicacion.tiempo.R;

import analytics.AnalyticsTracker;
import config.AppSettings;
import feedback.FeedbackFragment;
import feedback.FeedbackReasonsFragment;
import requests.RequestManager;
import requests.RequestTag;
import temas.ThemeManager;
import utiles.DateTimeUtils;
import utiles.PermissionHelper;

public class FeedbackActivity extends AppCompatActivity
{
    private ProgressBar progressBar;
    /**
     * Tags passed to findFragmentByTag to tell which fragment currently fills the container.
     */
    private String listTag = "tag_lista";
    private String detailTag = "tag_detalle";
    private FeedbackFragment detailFragment;
    private FeedbackReasonsFragment listFragment;
    private boolean faqOption;
    private boolean configOption=false;


    /**
     * The theme must be set before super.onCreate and setContentView so the inflated views use it;
     * the style for temperature 0 is used.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        ThemeManager tm = ThemeManager.getInstance(this);
        int tema = tm.getCurrentTheme().getThemeForTemperature(0).getStyleId();
        setTheme(tema);
          super.onCreate( savedInstanceState );
              setContentView(R.layout.feedback_prueba);
              progressBar = findViewById(R.id.loading);

              // Extras are read before any fragment transaction, so the getters already hold their
              // values when the fragments ask.
              readExtras();

        Toolbar toolbar =  findViewById( R.id.cabecera_vneg);

        toolbar.setTitle(R.string.no_bien);
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setNavigationIcon(R.drawable.atras);

        setSupportActionBar( toolbar );

        toolbar.setNavigationOnClickListener(new FeedbackBackListener(this));


            // With no fragment under the detail tag, or when isAdded() is false, the list fragment is
            // shown.
            Fragment fragment = (FeedbackFragment)getSupportFragmentManager().findFragmentByTag(detailTag);
            if ((fragment!=null)&&(fragment.isAdded()))
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
        // A new FeedbackFragment replaces the one found by tag rather than reusing it.
        detailFragment = new FeedbackFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, detailFragment, detailTag);
        fragmentTransaction.commit();
    }
            else
            {

                FragmentManager fragmentManager = getSupportFragmentManager();
                // Also runs on first launch, when nothing is registered under the detail tag.
                listFragment = new FeedbackReasonsFragment();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, listFragment, listTag);
                fragmentTransaction.commit();

            }
    }


    private void readExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras!=null)
        {
            // getBoolean returns false for a missing key, so an absent extra leaves that option
            // off.
            faqOption = extras.getBoolean("faqoption");
            configOption = extras.getBoolean("configoption");
        }
    }

    public boolean getConfigOption() {
        return configOption;
    }

    public boolean getFaqOption() {
        return faqOption;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the app locale before it is attached, so resources load in
        // that language.
        Context context = DateTimeUtils.applyLocale(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        // Expects listFragment to have been created, which happens whenever the list is shown.
        listFragment.onActivityResult(request, result, data);
        super.onActivityResult(request, result, data);
    }


    public void openFaq(){

        Intent i = new Intent(this, FAQActivity.class);
        // Request code 21 marks the FAQ screen's result when it comes back to onActivityResult.
        startActivityForResult(i, 21);


    }

    @Override
    protected void onPause()
    {
        super.onPause();


        // Cancelamos todas las peticiones al servidor que esten pendientes
        RequestManager rm = RequestManager.getInstance(this);
        rm.cancelRequests(RequestTag.FEEDBACK);
        rm.cancelRequests(RequestTag.REQUEST_LOCATION);

    }

    /**
     * Each call builds a new fragment and replaces the container content: true shows the detail
     * form, false the reasons list.
     */
    public void showFragment(boolean detail)
    {
        if (detail) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                detailFragment = new FeedbackFragment();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, detailFragment, detailTag);
                fragmentTransaction.commit();
            }
else
        {
        FragmentManager fragmentManager = getSupportFragmentManager();
        listFragment = new FeedbackReasonsFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, listFragment, listTag);
        fragmentTransaction.commit();

    }
}

    public void checkRateLimit()
    {
        long lastRateTime = AppSettings.getInstance(this).getFeedbackTime();
        long now = System.currentTimeMillis();
        long diff = now - lastRateTime;

        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        boolean canRate = diff >= (60 * 60 * 1000);

        if(!canRate)
        {
            // Mostramos mensaje de rechazo
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            // Integer division gives whole minutes left in the hour. For example, a diff of 25
            // minutes 40 seconds gives 25, so 60 - 25 = 35.
            long minutes = 60 - (diff / 1000 / 60);
            // The string resource takes the remaining minutes as its format argument.
            dialogo.setMessage(String.format(getResources().getString(R.string.ya_valorado), minutes));
            dialogo.setPositiveButton(R.string.ok, new FeedbackDialogDismissListener(this));

            AlertDialog dialog = dialogo.create();
            dialog.show();

        }
        else
        {
            // Only reached after at least an hour has passed; it also expects listFragment to be
            // set.
            listFragment.showSearchResults();

        }
    }

    public void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {

        // With the detail form showing, back returns to a fresh reasons list instead of leaving.
        FeedbackFragment fragment = (FeedbackFragment)getSupportFragmentManager().findFragmentByTag(detailTag);
        if((fragment!=null)&&(fragment.isAdded()))

        {

            // The keyboard is hidden before the swap so it does not stay over the list.
            hideKeyboard(fragment);
            FragmentManager fragmentManager = getSupportFragmentManager();
            listFragment = new FeedbackReasonsFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, listFragment, listTag);
            fragmentTransaction.commit();
        }
        else
           {

               // If the fragment reports its list as visible, back calls showRows and stays;
               // otherwise the default handling closes the activity.
               if (listFragment.getListVisibility()==View.VISIBLE) listFragment.showRows();
               else
           super.onBackPressed();
       }



    }

    private void hideKeyboard(FeedbackFragment fragment)
    {
        // Sets the window's soft input mode so the keyboard stays hidden from now on, not only for
        // the focused field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only the focused field loses focus and has its keyboard closed; with neither focused,
        // only the soft input mode changes.
        if (fragment.getEmailInput().hasFocus())
        {

            fragment.getEmailInput().clearFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm!=null)
            {
                // Flags 0 hides the keyboard even when the user opened it explicitly.
                imm.hideSoftInputFromWindow(fragment.getEmailInput().getWindowToken(), 0);
            }
        }
        else if (fragment.getValueInput().hasFocus())
        {
            fragment.getValueInput().clearFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm!=null)
            {
                imm.hideSoftInputFromWindow(fragment.getValueInput().getWindowToken(), 0);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1234 is the only request code handled here, and the loading dialog appears only when
        // every requested permission was granted.
        if (requestCode == 1234) {
            if (PermissionHelper.isAllGranted(grantResults)) {
                listFragment.showLoadingDialog();
            }
        }
    }

    @Override
    protected void onStart()
    {
        // Logs the screen as feedback on every start, including returns from the FAQ or options
        // screens.
        AnalyticsTracker.getInstance(this).trackScreen(this, "feedback");
        super.onStart();
    }

    public void openOptions(){

        Intent i = new Intent(this, OpcionesActivity.class);
        // Request code 17 marks the options screen's result.
        startActivityForResult(i, 17);


    }

}

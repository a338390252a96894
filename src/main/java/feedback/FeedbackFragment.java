/*
 * Collects a free-text description and an email for the feedback reason stored in AppSettings,
 * checks them, and sends them as a GET request through the shared RequestManager. onAttach caches
 * the host activity, and onViewCreated reads the reason code, binds the inputs, sets the hint and
 * wires the buttons, so validateAndSend relies on both having run. The sending flag blocks double
 * submission: the send button sets it, and it is cleared by a failed check, by each network
 * response and by dismissing a result dialog. The host must be a FeedbackActivity, because
 * progress and closing the form go through casts to it.
 */
package feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import aplicacion.FeedbackActivity;
import aplicacion.tiempo.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import requests.RequestManager;
import requests.RequestTag;

public class FeedbackFragment extends Fragment {

    private EditText emailInput;
    Activity activity;
    /**
     * Set true by the send click and cleared on each path that ends an attempt; while it is true,
     * further send clicks are ignored.
     */
    boolean sending = false;
    /**
     * Reason read from AppSettings in onViewCreated; 0 means none was chosen, and only 2, 6, 7 and
     * 99 get a hint and input checks here.
     */
    private int reasonCode;
    private TextInputLayout valueLayout;
    private EditText valueInput;
    private TextInputLayout emailLayout;

    /**
     * Clears earlier error marks first, so each attempt shows only its own problems. Both checks
     * run before deciding, so a short text and a bad email are flagged together. Any nonzero
     * reason other than 2, 6, 7 and 99 skips both checks and is sent at once.
     */
    final void validateAndSend() {
        String emailToValidate = emailInput.getText().toString();
        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(emailToValidate).matches();

        clearErrors();

        if (reasonCode == 0) {
            // No request follows, so nothing else would clear the flag and the send button would
            // stay locked.
            sending = false;
            View baseview = activity.findViewById(android.R.id.content);
            if (baseview != null) {
                Snackbar snackbar = Snackbar.make(baseview, getResources().getString(R.string.motivo), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                // The snackbar's text view is looked up only to force white text; if it is not
                // found, the default color stays.
                TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                if (tv != null) {
                    tv.setTextColor(Color.WHITE);
                }
                snackbar.show();
            }
        } else {
            boolean validSend = true;

            // Example: reason 6 with the text "ab" has length 2 < 3 and fails; reason 1 with the
            // same text matches no clause and passes.
            if (reasonCode == 99 && valueInput.getText().length() < 3 || reasonCode == 7 && valueInput.getText().length() < 3 || reasonCode == 6 && valueInput.getText().length() < 3
                    || reasonCode == 2 && valueInput.getText().length() < 3) {
                // The red tint stays until clearErrors runs at the next attempt.
                valueInput.getBackground().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
                valueLayout.setError(getResources().getString(R.string.minimo_letras));
                validSend = false;
            }

            if (reasonCode == 99 && !validEmail || reasonCode == 7 && !validEmail || reasonCode == 6 && !validEmail || reasonCode == 2 && !validEmail) {
                emailInput.getBackground().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
                emailLayout.setError(getResources().getString(R.string.email_correcto));
                validSend = false;
            }

            if (validSend) {
                ((FeedbackActivity) activity).showProgress();
                sendFeedbackRequest();
            } else {
                sending = false;
            }
        }
    }

    /**
     * Both buttons are looked up on the activity, not on the fragment view, so the activity layout
     * must contain both ids. Cancel asks FeedbackActivity to hide the form.
     */
    private void setupButtons() {
        final Button btnCancel = (Button) activity.findViewById(R.id.cancelar_vneg);
        // The cancel label is upper-cased at runtime from whatever text the layout gives it.
        btnCancel.setText(btnCancel.getText().toString().toUpperCase());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeedbackActivity) activity).showFragment(false);
            }
        });
        Button btnSend = (Button) activity.findViewById(R.id.enviar_vneg);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sending) {
                    // Set before validating, so a second tap during the check or while the request
                    // is in flight is dropped.
                    sending = true;
                    validateAndSend();
                }
            }
        });
    }

    /**
     * Any code other than 2, 6, 7 and 99 keeps the hint defined in the layout; reason 6 joins two
     * strings with a bullet.
     */
    private void updateHints() {
        switch (reasonCode) {
            case 2:
                valueLayout.setHint(getResources().getString(R.string.que_ocurre));
                break;
            case 7:
                valueLayout.setHint(getResources().getString(R.string.colores_gustaria));
                break;
            case 6:
                valueLayout.setHint(getResources().getString(R.string.modelo) + " \u2022 " + getResources().getString(R.string.que_ocurre));
                break;
            case 99:
                valueLayout.setHint(getResources().getString(R.string.que_ocurre));
                break;
        }
    }

    /**
     * Removes both error texts and both red tints set by validateAndSend.
     */
    private void clearErrors() {
        emailLayout.setError(null);
        valueLayout.setError(null);
        valueInput.getBackground().clearColorFilter();
        emailInput.getBackground().clearColorFilter();
    }

    /**
     * Closing by OK or by cancel finishes the activity, and the dismiss listener clears sending in
     * either case. If the activity is already finishing, no dialog is built or shown.
     */
    final void showThanksDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(getResources().getString(R.string.gracias_por_feedback));

        if (!activity.isFinishing()) {
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                    activity.finish();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sending = false;
                }
            });
            Dialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Unlike the thanks dialog, closing this one leaves the activity open so the user can try
     * again; dismissal clears sending.
     */
    final void showErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(R.string.problema_enviar);

        if (!activity.isFinishing()) {
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sending = false;
                }
            });
            Dialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Builds the GET URL from the selected country's forecast base address and queues it under the
     * FEEDBACK tag. valueString stays empty for any reason other than 2, 6, 7 and 99, so vneg is
     * then sent empty.
     */
    private void sendFeedbackRequest() {
        String valueString = "";
        switch (reasonCode) {
            case 99:
                valueString = valueInput.getText().toString();
                break;

            case 6:
                valueString = valueInput.getText().toString();
                break;

            case 2:
                valueString = valueInput.getText().toString();
                break;

            case 7:
                valueString = valueInput.getText().toString();
                break;
        }

        AppSettings settings = AppSettings.getInstance(activity);
        Locality countryInfo = PaisesControlador.getInstance(activity).getSelectedCountry();
        String perfil = countryInfo.getRegion();
        // Brand, manufacturer and model joined by " - ", for example "brandA - makerB - modelC";
        // it is URL-encoded below.
        String model = Build.BRAND + " - " + android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL;
        String api = String.valueOf(Build.VERSION.SDK_INT);
        RequestManager requestManager = RequestManager.getInstance(activity);
        String requestUrl = null;
        try {
            // Email, model and text are URL-encoded as UTF-8, while perfil, idioma and api go in
            // as they are and motivo is the numeric reason code.
            requestUrl = countryInfo.getForecastUrl()
                    + "/peticionMovil.php?tipo=18&phone=6.8.3_free"
                    + "&email="
                    + URLEncoder.encode(emailInput.getText().toString(), "UTF-8")
                    + "&perfil="
                    + perfil
                    + "&idioma="
                    + settings.getIdiomaId()
                    + "&plataforma=1&api="
                    + api
                    + "&modelo="
                    + URLEncoder.encode(model, "UTF-8")
                    + "&motivo="
                    + reasonCode
                    + "&vneg="
                    + URLEncoder.encode(valueString, "UTF-8");

        } catch(UnsupportedEncodingException ignored) {
            ignored.printStackTrace();
        }
        StringRequest oldRequest = new StringRequest(
                Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // isAdded skips the UI work if the fragment was detached while the request
                        // was in flight, because getResources and the dialogs need it attached;
                        // sending is reset either way.
                        if (isAdded()) {
                            ((FeedbackActivity) activity).hideProgress();
                            showThanksDialog();
                        }
                        sending = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    ((FeedbackActivity) activity).hideProgress();
                    showErrorDialog();
                }
                sending = false;
            }
        });
        // Sent with RequestTag.FEEDBACK so that RequestManager can tell it apart from other
        // requests.
        requestManager.add(oldRequest, RequestTag.FEEDBACK);
    }

    /**
     * Both getters return null until onViewCreated has bound the views.
     */
    public EditText getEmailInput() {
        return emailInput;
    }

    public EditText getValueInput() {
        return valueInput;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here; every later cast to FeedbackActivity and every findViewById on the activity
        // goes through this field.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.feedback_detalle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read on each view creation, so a reason saved just before the form is shown is the one
        // used.
        reasonCode = AppSettings.getInstance(activity).getFeedbackOption();
        valueInput = (EditText) view.findViewById(R.id.valoracion_vneg);
        emailInput = (EditText) view.findViewById(R.id.email_vneg);
        valueLayout = (TextInputLayout) view.findViewById(R.id.input_valoracion_vneg);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_email_vneg);
        // Hints and buttons are set up only after all four views are bound, since both use them.
        updateHints();
        setupButtons();
    }


}

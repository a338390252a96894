package aplicacion.tiempo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import notificaciones.Alarmas;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Localidad;

import searchEngine.CallbackSEngine;
import searchEngine.ResponseObject;
import searchEngine.SearchEngine;
import searchEngine.SearchType;

import temas.CatalogoLogros;
import temas.EnumLogro;

import utiles.ArgumentosObserver;
import utiles.Configuracion;
import utiles.ManejadorPermisos;
import utiles.Pais;
import utiles.Preferencias;
import utiles.UbicacionGoogle;
import utiles.Util;

/**
 * Fragmento con el buscador principal usado para seleccionar la localidad de los pronósticos.
 *
 * Se subdivide en tres secciones:
 * <ul>
 *     <li>Buscador principal donde se introduce la localidad por nombre o mediante geolocalización y se muestra una
 *     lista con los resultados de la búsqueda.</li>
 *     <li>Lista con los resultados de la búsqueda por texto. Para acceder a ella se utiliza el editor. Tras una breve
 *     pausa en la escritura se realiza una búsqueda. Los resultados se obtienen desde el motor de búsquedas.
 *     </li>
 *     <li>Sección "localidad no encontrada". Nos aparecerá cuando no se muestren resultados en un búsqueda y se nos
 *     permitirá enviar una solicitud de creación de nueva localidad.</li>
 * </ul>
 */
public class BuscadorFragment extends Fragment implements AdapterView.OnItemClickListener,
        LocationListener, Observer, CallbackSEngine {

    /**
     * Barra superior donde están los iconos de "volver", "geolocalización" y "limpiar texto" e iniciar la búsqueda
     * de localidades por nombre.
     */
    private FrameLayout toolbar;

    /**
     * Objeto de clase <code>EditText</code> en el que se introduce la localidad de búsqueda.
     */
    private EditText editorBuscador;

    /**
     * Botón para iniciar la búsqueda de localidad por geolocalización.
     */
    private ImageButton buscarGps;

    /**
     * Objeto de tipo <code>ImageButton</code> que nos permite limpiar el contenido del <code>EditText</code>. Cuando se
     * utiliza un texto de búsqueda de menos de tres carácteres, se sustituye en la barra de herramientas por el botón
     * de <code>buscarGps</code>.
     */
    private ImageButton limpiaTexto;

    /**
     * Botón que nos permite salir del buscador.
     */
    private View botonVolver;

    /**
     * Objeto de tipo <code>ArrayList</code> que contiene la lista de localidades que se obtienen del motor de búsqueda
     * en cada búsqueda iniciada por el usuario.
     */
    private ArrayList<ResponseObject> responseList;

    /**
     * Objeto de tipo <code>ListView</code> con la lista de las localidades resultantes de la búsqueda iniciada por el
     * usuario.
     */
    private ListView listaLocalidades;

    /**
     * Adaptador con los resultados de la búsqueda que se muestran en <code>listaLocalidades</code>.
     */
    private ResultadosAdapter adapter;

    /**
     * Objeto de tipo <code>View</code> con la vista animada mientras se está buscando los resultados de la búsqueda
     * iniciada por el usuario.
     */
    private View cargando;

    /**
     * Vista con la sugerencia que indica a qué búsqueda corresponden los resultados mostrados.
     */
    private View sugerencia;

    /**
     * Objeto de tipo <code>TextView</code> con el texto de la búsqueda a la que corresponden los resultados.
     */
    private TextView resultado_de;

    /**
     * Objeto de tipo <code>View</code> con la sección de localidad no encontrada.
     */
    private View localidadNoEncontrada;

    /**
     * Objeto de tipo <code>TextView</code> con el mensaje de la longitud mínima del carácteres de la búsqueda.
     */
    private TextView minimoLetras;

    /**
     * Objeto de tipo <code>TextView</code> con el mensaje que acompaña a la vista de carga.
     */
    private TextView buscandoLocalidad;

    /**
     * Objeto de tipo <code>Button</code> que nos permite enviar la solicitud de localidad no encontrada.
     */
    private Button botonEnviar;

    /**
     * Objeto de tipo <code>EditText</code> con el nombre de la localidad que deseamos solicitar.
     */
    private EditText nombre_lnoe;

    /**
     * Objeto de tipo <code>EditText</code> que nos muestra la dirección de correo del usuario que envía la solicitud de
     * localidad no encontrada.
     */
    private EditText email_lnoe;

    /**
     * Layout que encapsula el objeto de tipo <code>EditText</code> <code>nombre_lnoe</code> y que implementa un un
     * pequeño efecto animado de aparición del texto del sugerencia.
     */
    private TextInputLayout layout_nombre;

    /**
     * Layout que encapsula el objeto de tipo <code>EditText</code> <code>email_lnoe</code> y que implementa un un
     * pequeño efecto animado de aparición del texto del sugerencia.
     */
    private TextInputLayout layout_email;

    /**
     * Objeto de tipo <code>Activity</code> con el contexto donde se ha añadido el fragmento.
     */
    private Activity context;

    /**
     * Objeto de tipo <code>Configuracion</code> con los valores de configuración de la aplicación.
     */
    private Configuracion configuracion;

    /**
     * Objeto de tipo <code>Pais</code> con la información del perfil de país actual de la aplicación.
     */
    private Pais perfil;

    /**
     * Catálogo de localidades.
     */
    private CatalogoLocalidades cataloc;

    /**
     * Objeto de tipo <code>Localidad</code> con la localidad seleccionada que aún no está en el catálogo.
     */
    private Localidad localidadNueva;

    /**
     * Set while the close animation runs, so a second call to animacionCerrar is ignored. It is
     * cleared only in onAnimationEnd, right before finish().
     */
    private boolean bloqueo = false;

    private Preferencias sps;

    /**
     * Catálogo de predicciones.
     */
    private CatalogoPredicciones catapred;

  /*
   * -----------------------
   * PROCEDIMIENTOS DE BUSQUEDA LOCALIDAD POR TEXTO
   * -----------------------
   */
    private SearchEngine searchEngine_2;

    /**
     * Objeto de tipo <code>Timer</code> que nos implementa el timer para el delay de la busqueda. La búsqueda se
     * lanza 500 milisegundos después del último cambio de texto. El timer lo hemos implementado a través de
     * {@link TextWatcher}.
     */
    private Timer timer;

    /**
     * Objeto de tipo <code>RequestQueue</code> con la cola de peticiones de Volley.
     */
    private RequestQueue requestQueue;

    //INICIALIZACION DE LOS PROCEDIMIENTOS BASICOS DE LA APP Y ANDROID

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;

        // Created in onAttach so that it already exists when inicializar sends the first requests.
        // Results come back through callbackResponse.
        searchEngine_2 = new SearchEngine(this, context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuracion = Configuracion.getInstancia(context);
        perfil = configuracion.getPerfilSeleccionado();
        cataloc = CatalogoLocalidades.getInstancia(context);
        catapred = CatalogoPredicciones.getInstancia(context);
        requestQueue = Volley.newRequestQueue(context);
        sps = Preferencias.getInstance(context);
    }

    public static BuscadorFragment instancia() {
        return new BuscadorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tablet layout is used only for a tablet hosted by InicialActivity. Every other case
        // uses the common layout.
        if (Util.isTablet(context) && context instanceof InicialActivity) {
            return inflater.inflate(R.layout.buscador_inicial_tablet, container, false);
        } else {
            return inflater.inflate(R.layout.buscador_layout, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, so this runs only once the fragment's view is part
        // of the activity's hierarchy.
        inicializar();
    }

    /**
     * Searches the whole activity window, not just this fragment's root, so ids must be unique
     * across the activity.
     */
    private View findViewById(int resId){
        return context.findViewById(resId);
    }

    private void inicializar() {

        toolbar = ((FrameLayout)findViewById(R.id.cabecera_buscador));
        adapter = new ResultadosAdapter(context, 0, R.layout.resultado_busqueda);
        editorBuscador = (EditText) findViewById(R.id.editorBuscadorMovil);
        cargando = findViewById(R.id.cargando);
        sugerencia = findViewById(R.id.sugerencia);
        resultado_de = (TextView) findViewById(R.id.resultado_de);
        listaLocalidades = (ListView) findViewById(R.id.listLocalidades);
        listaLocalidades.setAdapter(adapter);
        editorBuscador.addTextChangedListener(getWatcher());
        botonVolver = findViewById(R.id.volver);

        // In InicialActivity the back button is hidden on phones and never gets a click listener.
        // In any other host it cancels and closes.
        if (context instanceof InicialActivity) {

            if (!Util.isTablet(context)) {

                botonVolver.setVisibility(View.GONE);
                toolbar.setBackgroundResource(R.drawable.degradado_azul_1);

                // Converts dp to pixels. At density 2.0, 20 dp of padding is 40 px, truncated.
                float escala = getContext().getResources().getDisplayMetrics().density;
                editorBuscador.setPadding(
                        (int) (20 * escala),
                        0,
                        editorBuscador.getPaddingRight(),
                        0
                );

                ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                // The added 0.5 rounds to the nearest pixel: at density 1.5, 80 dp gives 120.5,
                // stored as 120.
                params.height = (int) (80 * escala + 0.5f);
                toolbar.setLayoutParams(params);
            }

            if (Build.VERSION.SDK_INT <= 19)
                findViewById(R.id.separador).setVisibility(View.VISIBLE);

        } else {
            botonVolver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty Intent with RESULT_CANCELED means the caller receives no
                    // "localidad_buscada" extra.
                    context.setResult(Activity.RESULT_CANCELED, new Intent());
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The animated close is used only on API 23+, on phones, with battery saver
                    // off. Otherwise the activity finishes at once. The same condition is repeated
                    // in cargaYCierra, and both must change together.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Util.isTablet(context) && !powerManager.isPowerSaveMode())
                        animacionCerrar(view);
                    else
                        context.finish();
                }
            });
        }

        buscarGps = (ImageButton) findViewById(R.id.image_gps);
        buscarGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "results for" suggestion is hidden because the coming results will no longer
                // belong to the typed query.
                sugerencia.setVisibility(View.GONE);
                solicitarUbicacion(true);
            }
        });
        limpiaTexto = (ImageButton) findViewById(R.id.clear_text);
        limpiaTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorBuscador.setText("");
            }
        });

        listaLocalidades.setOnItemClickListener(this);

        minimoLetras = (TextView) findViewById(R.id.mas_letras);
        String mensaje = getResources().getString(R.string.buscador_ayuda)
                + "\n\n"
                + getResources().getString(R.string.buscadorName_alt)
                + "\n\n"
                + getResources().getString(R.string.minimo_letras);

        minimoLetras.setText(mensaje);

        localidadNoEncontrada = findViewById(R.id.localidad_no_encontrada);
        nombre_lnoe = (EditText) localidadNoEncontrada.findViewById(R.id.nombre_lnoe);
        email_lnoe = (EditText) localidadNoEncontrada.findViewById(R.id.email_lnoe);
        email_lnoe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Gaining or losing focus on either form field clears the red error tint on both fields.
        nombre_lnoe.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                limpiarMensajesLNOE();
            }
        });

        email_lnoe.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                limpiarMensajesLNOE();
            }
        });

        buscandoLocalidad = (TextView) findViewById(R.id.buscando_localidad);

        Button cancelar = (Button) findViewById(R.id.cancelar_lnoe);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorBuscador.setText("");

                final View decorView = context.getWindow().getDecorView();

                ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        layout_nombre.clearFocus();
                        layout_email.clearFocus();
                        editorBuscador.requestFocus();
                        removeGlobalLayoutListener(decorView, this);
                    }
                };

                // This listener removes itself after its first run, so it moves the focus back to
                // the search editor only once.
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                mostrarTeclado();

                localidadNoEncontrada.setVisibility(View.GONE);
                minimoLetras.setVisibility(View.GONE);
            }
        });
        cancelar.setText(cancelar.getText().toString().toUpperCase());

        botonEnviar = (Button) findViewById(R.id.enviar_lnoe);
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviarSolicitud();
            }
        });

        findViewById(R.id.boton_cercanas_lnoe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sugerencia.setVisibility(View.GONE);
                solicitarUbicacion(true);
            }
        });

        // In InicialActivity, location is requested with a permission prompt unless
        // getPermisoFirst returns true for fine location. In that case only the default text list
        // is loaded.
        if (context instanceof InicialActivity) {

            if (!sps.getPermisoFirst(Manifest.permission.ACCESS_FINE_LOCATION)) {
                solicitarUbicacion(true);
            } else {
                searchEngine_2.requestTXT();
            }

        } else {
            // In other hosts, location is tried without prompting unless the user cancelled the
            // location resolution before, as recorded in onActivityResult.
            if (!sps.getResolutionCancelled()) {
                solicitarUbicacion(false);
            } else {
                searchEngine_2.requestTXT();
            }
        }

        // layout_nombre and layout_email must be set before focosEditText. The listeners
        // registered there, and the earlier click listeners, read them only when they run.
        editorBuscador.requestFocus();
        layout_nombre = (TextInputLayout) context.findViewById(R.id.input_nombre_lnoe);
        layout_email = (TextInputLayout) context.findViewById(R.id.input_email_lnoe);

        focosEditText();
    }

    /**
     * Slides the editor's left margin and the back button from the current margin to the GPS
     * button's x position over 400 ms and shrinks the GPS button. The activity finishes when the
     * slide ends, so any result must be set before calling this.
     */
    private void animacionCerrar(final View view) {
        if (!bloqueo) {
            bloqueo = true;

            ((ImageButton)view).setImageResource(R.drawable.avd_back_to_search);
            final Drawable drawable = ((ImageButton) view).getDrawable();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setElevation(0);

            if (drawable instanceof Animatable)
                ((Animatable) drawable).start();

            // The start value is a margin and the end value is an x coordinate. Both are pixels on
            // the same horizontal axis.
            float startMargin = ((FrameLayout.LayoutParams)editorBuscador.getLayoutParams()).leftMargin;
            final float posicionFinal = buscarGps.getX();

            ValueAnimator animator = ValueAnimator.ofFloat(startMargin, posicionFinal);

            animator.setDuration(400);
            editorBuscador.setText("");
            editorBuscador.setHint("");
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    float toLeft = (Float) valueAnimator.getAnimatedValue();

                    FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams)editorBuscador.getLayoutParams());

                    // Callers only get here on API 23 and above, so this check always passes in
                    // practice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        params.setMargins((int)toLeft, 0, params.getMarginEnd(), 0);

                    editorBuscador.setLayoutParams(params);
                    view.setX(toLeft);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    bloqueo = false;
                    context.finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.start();

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.escala_out);
            // Removes the GPS, editor-touch and list-item listeners, so no new search or selection
            // can start during the close. This also drops the editor's focus handling set up in
            // focosEditText.
            buscarGps.setOnClickListener(null);
            editorBuscador.setOnTouchListener(null);
            listaLocalidades.setOnItemClickListener(null);

            ObjectAnimator groupX = ObjectAnimator.ofFloat(buscarGps, "scaleX", 1f, 0f);
            ObjectAnimator groupY = ObjectAnimator.ofFloat(buscarGps, "scaleY", 1f, 0f);

            groupX.setDuration(400);
            groupY.setDuration(400);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(groupX, groupY);
            set.setInterpolator(new BounceInterpolator());
            set.start();

            animation.start();
        }
    }

    /**
     * Three layout listeners each pin the focus to one field: the search editor, the name or the
     * email. Touching a field, or pressing Enter in the form, removes the other two before adding
     * one, so at most one of them is registered on the decor view at a time.
     */
    private void focosEditText() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_lnoe);
        final View decorView = context.getWindow().getDecorView();

        // Runs on every global layout pass of the window while registered, not once.
        final ViewTreeObserver.OnGlobalLayoutListener editorOnFocus = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                layout_nombre.clearFocus();
                layout_email.clearFocus();
                editorBuscador.requestFocus();
            }
        };

        final ViewTreeObserver.OnGlobalLayoutListener nombreOnFocus = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                editorBuscador.clearFocus();
                layout_email.clearFocus();
                layout_nombre.requestFocus();
            }
        };

        final ViewTreeObserver.OnGlobalLayoutListener emailOnFocus = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                editorBuscador.clearFocus();
                layout_nombre.clearFocus();
                layout_email.requestFocus();
            }
        };

        editorBuscador.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                removeGlobalLayoutListener(decorView, nombreOnFocus);
                removeGlobalLayoutListener(decorView, emailOnFocus);

                decorView.getViewTreeObserver().addOnGlobalLayoutListener(editorOnFocus);

                // Returning false lets the touch still reach the EditText, so cursor placement and
                // the keyboard behave normally.
                return false;
            }
        });

        nombre_lnoe.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the name field moves the focus listener to the email field. Enter in
                // the email field moves it back to the search editor.
                switch(keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        removeGlobalLayoutListener(decorView, editorOnFocus);
                        removeGlobalLayoutListener(decorView, nombreOnFocus);

                        decorView.getViewTreeObserver().addOnGlobalLayoutListener(emailOnFocus);
                }

                return false;
            }
        });

        nombre_lnoe.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                removeGlobalLayoutListener(decorView, editorOnFocus);
                removeGlobalLayoutListener(decorView, emailOnFocus);

                decorView.getViewTreeObserver().addOnGlobalLayoutListener(nombreOnFocus);

                return false;
            }
        });

        email_lnoe.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        removeGlobalLayoutListener(decorView, nombreOnFocus);
                        removeGlobalLayoutListener(decorView, emailOnFocus);

                        decorView.getViewTreeObserver().addOnGlobalLayoutListener(editorOnFocus);
                }

                return false;
            }
        });

        email_lnoe.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                removeGlobalLayoutListener(decorView, editorOnFocus);
                removeGlobalLayoutListener(decorView, nombreOnFocus);

                decorView.getViewTreeObserver().addOnGlobalLayoutListener(emailOnFocus);

                return false;
            }
        });
    }

    /**
     * Before API 16 only the older method name exists. The helper is called with listeners that
     * may not be registered at that moment.
     */
    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listenerToRemove) {
        if (Build.VERSION.SDK_INT < 16)
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listenerToRemove);
        else
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listenerToRemove);
    }

    private TextWatcher getWatcher() {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
                // Three characters is the threshold for swapping the GPS and clear buttons and for
                // launching a text search.
                if (s.length() >= 3) {
                    limpiaTexto.setVisibility(View.VISIBLE);
                    buscarGps.setVisibility(View.GONE);
                } else {
                    limpiaTexto.setVisibility(View.GONE);
                    buscarGps.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(final Editable editable) {
                // A new Timer is made for every edit, and onTextChanged has already cancelled the
                // previous one. Only the last change within 500 ms starts a search. For example,
                // typing four letters 100 ms apart sends one search, 500 ms after the fourth
                // letter.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // The task runs on the timer's own thread. It does nothing if the fragment
                        // has been detached meanwhile, and it moves all view work to the UI
                        // thread.
                        if (isAdded()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    sugerencia.setVisibility(View.GONE);
                                    buscandoLocalidad.setText(context.getResources().getString(R.string.buscando_localidad));
                                    localidadNoEncontrada.setVisibility(View.GONE);
                                    listaLocalidades.smoothScrollToPosition(0);

                                    // editable is the live text of the editor, so its length is
                                    // read when the task runs, not when it was scheduled.
                                    if (editable.length() >= 3) {

                                        minimoLetras.setVisibility(View.GONE);
                                        cargando.setVisibility(View.VISIBLE);
                                        listaLocalidades.setVisibility(View.GONE);

                                        buscadorRapido(editable.toString());
                                    } else {
                                        cargando.setVisibility(View.GONE);
                                        minimoLetras.setVisibility(View.VISIBLE);
                                        limpiarMensajesLNOE();
                                        listaLocalidades.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }, 500);
            }
        };
    }

    /**
     * Splits the query at its first comma into a main key and a secondary key. "Toledo, Ohio"
     * becomes "Toledo" and "Ohio". "Toledo, OH" becomes "Toledo" with no secondary key, because a
     * secondary key of two or fewer characters is sent as null.
     */
    private void buscadorRapido(String searchKey) {
        String secondaryKey = "";
        int coma = searchKey.indexOf(",");

        // A comma at index 0 is not treated as a separator, so ",abc" is sent whole with a null
        // secondary key.
        if (coma > 0) {
            secondaryKey = searchKey.substring(coma + 1).trim();
            searchKey = searchKey.substring(0, coma).trim();
        }

        // After trimming, the main key may be shorter than three characters even though the text
        // passed the length check: "ab,cde" searches for "ab".
        secondaryKey =  secondaryKey.length() <= 2 ? null : secondaryKey;


        searchEngine_2.requestTXT(searchKey, secondaryKey);
    }

    /*****************************************************************************************
     * Selección de alguno de los resultados obtenidos del motor de búsqueda.
     *****************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int posicion, long id) {
        listaLocalidades.setVisibility(View.GONE);

        buscandoLocalidad.setText(context.getResources().getString(R.string.cargando_localidad));
        cargando.setVisibility(View.VISIBLE);

        // posicion indexes into responseList, the last non-empty result list received. The adapter
        // rows must follow that list's order.
        Localidad seleccionada = cataloc.getById(responseList.get(posicion).getId());

        // A locality not yet in the catalog is kept in localidadNueva. It is only added to the
        // catalog in update(), once the prediction reload reports success.
        if (seleccionada == null) {
            // Si no existe en el catálogo de localidades, tenemos que descargarla al que
            // corresponda y recargarlo. Mantenemos la localidad en la variable localidadNueva
            // la cual añadiremos al recibir el callback con la carga del catálogo.
            localidadNueva = parseLocationSelected(posicion);

            // Without a reload no update() arrives, so the failure is shown here.
            if(localidadNueva != null && !catapred.recargar(localidadNueva.getId())) {
                localidadNueva = null;
                mostrarServicioNoDisponible();
            }
        } else {
            // Si la localidad existe en el catálogo, recargamos información y la añadimos a las
            // localidades buscadas.
            seleccionada.setBuscada(true);
            cataloc.guardar(seleccionada);

            // recargar returning false means no reload was started and no update() will arrive, so
            // the search screen closes here. Otherwise closing waits for update().
            if(!catapred.recargar(seleccionada.getId()))
                // Si no se inicia la recarga, cerramos el buscador con el resultado
                cargaYCierra(seleccionada.getId());
        }
    }

    /**
     * The seventh argument is true only when the catalog is empty, that is, for the first locality
     * added.
     */
    private Localidad parseLocationSelected(int posicion) {
        final ResponseObject localidadObject = responseList.get(posicion);

        return new Localidad(
                localidadObject.getId(),
                localidadObject.getNombre(),
                localidadObject.getProvincia(),
                localidadObject.getIdProvincia(),
                localidadObject.getUrl(),
                System.currentTimeMillis(),
                cataloc.getCantidad() == 0,
                false,
                localidadObject.getLongitud(),
                localidadObject.getLatitud(),
                true
        );
    }

    /**
     * Método que carga los datos de la localidad y cierra el fragmento.
     *
     * @param idLocalidad Objeto de tipo <code>int</code> con la id de la localidad a cargar y posteriormente, cuando
     *                    sea un fragmento que corresponda al contenedor <code>BuscadorActivity</code> será devuelto
     *                    como parámetro para que seleccione esa localidad como predeterminada.
     */
    public void cargaYCierra(int idLocalidad) {
        // In InicialActivity control passes to lanzaTiempo and no result is set. In any other host
        // the id is stored as the last one viewed and returned with RESULT_OK, and this happens
        // before the close animation so that finish() delivers it.
        cargando.setVisibility(View.GONE);

        if (context instanceof InicialActivity) {
            ((InicialActivity) context).lanzaTiempo();
        } else {
            Intent resultado = new Intent(context, BuscadorActivity.class);
            Preferencias.getInstance(context).setUltimoIdVisto(idLocalidad);
            resultado.putExtra("localidad_buscada", idLocalidad);
            context.setResult(Activity.RESULT_OK, resultado);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Util.isTablet(context) && !powerManager.isPowerSaveMode())
                animacionCerrar(botonVolver);
            else
                context.finish();
        }
    }

    /*****************************************************************************************
     * Formulario que nos permite enviar una solicitud de alta de localidad al servidor.
     *****************************************************************************************/

    private void enviarSolicitud() {
        nombre_lnoe.clearFocus();
        email_lnoe.clearFocus();

        layout_nombre.setError(null);
        layout_email.setError(null);

        // Both fields are checked before anything is sent, so both errors can show at once. The
        // name needs at least three characters, and the email must match EMAIL_ADDRESS in full.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email_lnoe.getText().toString());
        boolean emailCorrecto = matcher.matches();
        boolean formCorrecto = true;

        limpiarMensajesLNOE();

        if (nombre_lnoe.getText().length() < 3) {
            nombre_lnoe.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            layout_nombre.setError(getResources().getString(R.string.minimo_letras));
            formCorrecto = false;
        }

        if (!emailCorrecto) {
            email_lnoe.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            layout_email.setError(getResources().getString(R.string.email_correcto));
            formCorrecto = false;
        }

        if (formCorrecto) {
            // The send button stays disabled until the success or error dialog re-enables it, so
            // one submission cannot be sent twice.
            botonEnviar.setEnabled(false);
            layout_nombre.clearFocus();
            layout_email.clearFocus();

            final View decorView = context.getWindow().getDecorView();

            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    layout_nombre.clearFocus();
                    layout_email.clearFocus();
                    editorBuscador.requestFocus();
                    removeGlobalLayoutListener(decorView, this);
                }
            };

            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            mostrarTeclado();

            editorBuscador.setText("");
            localidadNoEncontrada.setVisibility(View.GONE);

            final RequestQueue queue = Volley.newRequestQueue(context);

            String url = null;
            try {

                // Only the two user-typed values are URL-encoded as UTF-8. The country code is
                // appended as returned.
                url = perfil.getDominio() + "/peticionMovil.php?tipo=14&localidad="
                        + URLEncoder.encode(nombre_lnoe.getText().toString(), "UTF-8")
                        + "&email=" + URLEncoder.encode(email_lnoe.getText().toString(), "UTF-8")
                        + "&pais=" + configuracion.getPerfilSeleccionado().getCodigoIso()
                        + "&plataforma=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response body is ignored. Any successful HTTP response counts as
                            // a sent request.
                            queue.stop();
                            solicitudEnviada();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    mostrarDialogError();
                }
            });
            queue.add(stringRequest);
        }
    }

    private void limpiarMensajesLNOE() {
        nombre_lnoe.getBackground().clearColorFilter();
        email_lnoe.getBackground().clearColorFilter();
    }


    /*****************************************************************************************
     * Procedimientos para la búsqueda de localidades mediante GPS.
     *****************************************************************************************/

    /**
     * <p>
     * Procedimiento que comprueba el permiso de localización y, si está concedido, inicia la búsqueda
     * por ubicación.
     * </p>
     *
     * <p>
     * Con <code>iniciar</code> a <code>true</code> se solicita el permiso al usuario en caso de que sea necesario.
     * </p>
     *
     */
    private void solicitarUbicacion(boolean iniciar) {
        // With iniciar true, a true result from compruebaPermiso leaves the search unstarted here.
        // With iniciar false, nothing happens unless fine location is already granted.
        if (iniciar) {
            boolean solicitando = ManejadorPermisos.compruebaPermiso(context, Manifest.permission.ACCESS_FINE_LOCATION, 1234);

            if (!solicitando)
                buscarUbicacion();

        } else if (ManejadorPermisos.isPermisoEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            buscarUbicacion();
        }
    }

    /**
     * <p>
     * Procedimiento que solicita la ubicación actual, que después se envía al motor de búsqueda.
     * </p>
     *
     */
    public void buscarUbicacion() {
        // The GPS button stays disabled until onLocationChanged or the 5454 result re-enables it,
        // so only one location request runs at a time.
        buscarGps.setEnabled(false);
        buscarGps.setClickable(false);
        listaLocalidades.setVisibility(View.GONE);
        minimoLetras.setVisibility(View.GONE);
        localidadNoEncontrada.setVisibility(View.GONE);
        buscandoLocalidad.setText(context.getResources().getString(R.string.buscando_localidad));
        cargando.setVisibility(View.VISIBLE);

        new UbicacionGoogle(context, this).createSingleRequest();
    }

    /*****************************************************************************************
     * Conversión de la latitud y longitud en localidad.
     *****************************************************************************************/

    @Override
    public void onLocationChanged(Location location) {
        // With no location, the screen falls back to the text-input state with the keyboard shown.
        if (location != null) {
            localidadNoEncontrada.setVisibility(View.GONE);
            limpiarMensajesLNOE();
            listaLocalidades.setVisibility(View.GONE);

            searchEngine_2.requestStart(location.getLatitude(), location.getLongitude());

        } else {
            cargando.setVisibility(View.GONE);
            minimoLetras.setVisibility(View.VISIBLE);

            mostrarTeclado();
        }

        buscarGps.setEnabled(true);
        buscarGps.setClickable(true);
    }

    /*****************************************************************************************
     * Dialog con la confirmación de que se ha enviado la solicitud correctamente.
     *****************************************************************************************/

    private void solicitudEnviada() {
        if (isAdded()) {
            nombre_lnoe.setText("");
            email_lnoe.setText("");
            botonEnviar.setEnabled(true);
            limpiarMensajesLNOE();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.buscador_peticion);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
            AlertDialog alertE = builder.create();
            alertE.show();
        }
    }

    /*****************************************************************************************
     * Dialog con el error al enviar la solicitud.
     *****************************************************************************************/

    private void mostrarDialogError() {
        if (isAdded()) {
            nombre_lnoe.setText("");
            email_lnoe.setText("");
            botonEnviar.setEnabled(true);
            limpiarMensajesLNOE();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.problema_enviar);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertE = builder.create();
            alertE.show();
        }
    }

    private void mostrarTeclado(){
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editorBuscador.requestFocus();
        InputMethodManager inm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inm.showSoftInput(editorBuscador, InputMethodManager.SHOW_IMPLICIT);
    }

    private void mostrarServicioNoDisponible(){
        if(isAdded()){
            cargando.setVisibility(View.GONE);
            sugerencia.setVisibility(View.GONE);
            listaLocalidades.setVisibility(View.GONE);
            localidadNoEncontrada.setVisibility(View.GONE);
            minimoLetras.setVisibility(View.VISIBLE);
            String mensaje = context.getResources().getString(R.string.servicio_no_disponible);
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
        }
    }

    public void requestMain(){
        searchEngine_2.requestTXT();
        mostrarTeclado();
    }

    /**
     * Procedimiento que recoge el resultado de la resolución solicitada para obtener la ubicación.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 5454 is handled. Its outcome is saved with setResolutionCancelled, and
        // inicializar reads that flag on the next opening.
        switch (requestCode) {
            case 5454:

                buscarGps.setEnabled(true);
                buscarGps.setClickable(true);

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        solicitarUbicacion(false);
                        // Cleared only after the location retry has been launched. The default
                        // branch sets it and loads the text list instead.
                        sps.setResolutionCancelled(false);
                        break;

                    default:
                        searchEngine_2.requestTXT();
                        sps.setResolutionCancelled(true);
                        cargando.setVisibility(View.GONE);
                        minimoLetras.setVisibility(View.VISIBLE);

                        mostrarTeclado();
                        break;
                }
                break;
        }
    }

    /*****************************************************************************************
     * Procedimiento que recibe el aviso del catálogo de predicciones una vez que se ha
     * completado la recarga de la localidad.
     *****************************************************************************************/

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from CatalogoPredicciones are handled. data must be an
        // ArgumentosObserver, or the cast fails.
        ArgumentosObserver argumentosObserver = (ArgumentosObserver) data;

        if (argumentosObserver.getClase().equals(CatalogoPredicciones.class)) {

            if (argumentosObserver.isResultado()) {

                if(localidadNueva != null) {
                    // Adding the first locality to an empty catalog also starts the alarms and
                    // points the temperature bar at it. Later localities are only added.
                    if (cataloc.getCantidad() == 0) {
                        cataloc.anadir(localidadNueva);
                        Alarmas.iniciarAlarmaAssistant(context);
                        configuracion.setTemperaturaBarra(localidadNueva.getId());
                        (new TBarraControlador(context)).actualizar();
                        Alarmas.startUpdateTBarra(context);
                    } else {
                        cataloc.anadir(localidadNueva);
                    }

                    searchEngine_2.requestCheck(localidadNueva.getId());
                    avanceLogro();
                }
                // Closes with the id carried by the notification, not the id of localidadNueva.
                cargaYCierra(argumentosObserver.getId_localidad());
            } else {
                mostrarServicioNoDisponible();
            }

            // Reset after success and failure alike, so a later notification for an existing
            // locality never adds a stale pending one.
            localidadNueva = null;
        }
    }

    private void avanceLogro() {

        if (context instanceof BuscadorActivity) {
            CatalogoLogros catalogoLogros = CatalogoLogros.getInstancia(context);

            // The MEET achievement is granted once, only from BuscadorActivity, and only while
            // getConseguido() returns 0.
            if (catalogoLogros.getLogro(EnumLogro.MEET).getConseguido() == 0) {
                catalogoLogros.guardarLogro(context, EnumLogro.MEET, 1);
            }
        }
    }

    /**
     * Only TXT and START responses are handled, and any other type is ignored. With error set, the
     * service-unavailable state is shown.
     */
    @Override
    public void callbackResponse(@NonNull SearchType searchType, @Nullable ArrayList<ResponseObject> responseList, int codigo, String query, boolean error) {
        if (isAdded()) {
            if (!error) {


                switch (searchType) {
                    case TXT:
                    case START:
                        if (responseList != null) {

                            // The "results for" line appears only when codigo is 0 and a query is
                            // present.
                            if(codigo == 0 && query != null) {
                                sugerencia.setVisibility(View.VISIBLE);
                                resultado_de.setText(String.format(getResources().getString(R.string.resultados_de), query));
                            }

                            minimoLetras.setVisibility(View.GONE);
                            cargando.setVisibility(View.GONE);

                            // Only a non-empty list replaces responseList. An empty or null list
                            // shows the "locality not found" form instead.
                            if (!responseList.isEmpty()) {
                                this.responseList = responseList;

                                listaLocalidades.setVisibility(View.VISIBLE);
                                localidadNoEncontrada.setVisibility(View.GONE);
                                adapter.aniadeResultados(responseList);
                                adapter.notifyDataSetChanged();

                            } else {
                                sugerencia.setVisibility(View.GONE);
                                minimoLetras.setVisibility(View.GONE);
                                cargando.setVisibility(View.GONE);
                                listaLocalidades.setVisibility(View.GONE);
                                localidadNoEncontrada.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sugerencia.setVisibility(View.GONE);
                            minimoLetras.setVisibility(View.GONE);
                            cargando.setVisibility(View.GONE);
                            listaLocalidades.setVisibility(View.GONE);
                            localidadNoEncontrada.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                mostrarServicioNoDisponible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment observes the prediction catalog only while resumed. A reload that finishes
        // while paused is not delivered here.
        catapred.addObserver(this);
    }

    @Override
    public void onPause() {
        // Stops pending searches and hides the loading view, so the screen is not left spinning
        // after pausing.
        searchEngine_2.stop();
        cargando.setVisibility(View.GONE);
        catapred.deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The filter accepts every request, so all requests still pending in requestQueue are
        // cancelled on stop.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}

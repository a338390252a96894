/*
 * Lets the user search for a place on the watch and add it together with its forecast. onCreate
 * reads the selected country's site and languages from the local pais table, builds a shared JSON
 * request body and connects a Google API client; once connected, a background check for phone
 * nodes decides whether the sync button stays usable. Tapping the text field twice sends
 * buscaLocalidad's POST search, and parseaJson fills the list while keeping the hits and their ids
 * in matching order. Tapping a result builds a Localidad from the kept hit and asks
 * CatalogoPrediccionesWear for its forecast; when update is notified, the place is saved and the
 * activity closes.
 */
package aplicacion.tiempo;

import Util.Configuracion;
import Util.DB;
import Util.UpdateLocaleContext;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prediccion.CatalogoLocalidadesWear;
import prediccion.CatalogoPrediccionesWear;
import prediccion.Localidad;

public class BuscadorActivityWear extends WearableActivity implements
        AdapterView.OnItemClickListener , Observer, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String URL_BASE = "https://search.weather.example/tiempo/localidades/_search/template";
    private ResultadosAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * Request body built once in onCreate with the language, site and country params; each search
     * overwrites its template and srch (and dtl) keys in place, so it must exist before
     * buscaLocalidad runs.
     */
    private JSONObject jsonBody;
    private CatalogoLocalidadesWear cataLoc;
    private EditText miEditText;
    /**
     * Hits array of the latest successful search; parseaJSonSeleccionado reads the tapped row back
     * from it by position.
     */
    private JSONArray resultadosBusqueda;
    private boolean isKeyBoardVisible = false;
    /**
     * Defaults used when the pais table has no row for the selected country; otherwise onCreate
     * replaces all three.
     */
    String site = "eu";
    String idiomaPRI = "en";
    String idiomaALT = "en";
    /**
     * Location ids from the latest search, kept in the same order as the list rows so onItemClick
     * can map a row position to an id.
     */
    private final ArrayList<Integer> idsEncontrados = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscador_watch);
        // Keeps the soft keyboard from opening on its own when the screen appears; the field tap
        // handling below is the intended way in.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        miEditText = (EditText) findViewById(R.id.editText);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect is asynchronous; the node check only starts from onConnected once the client is
        // ready.
        mGoogleApiClient.connect();
        Configuracion configuracion = Configuracion.getInstancia(this);
        int paisSeleccionado = configuracion.getPaisSeleccionado();
        // A stored value of 999 is replaced by 58, so the lookup and the ps parameter always get a
        // concrete country code.
        if (paisSeleccionado == 999){
            paisSeleccionado = 58;
        }
        SQLiteDatabase db = DB.iniciar(this);
        String[] args = {String.valueOf(paisSeleccionado)};
        // Parameterised query on codigoISO; only the first matching row is used.
        Cursor resultado = db.rawQuery("SELECT site,idiomaPRI,idiomaALT FROM pais WHERE codigoISO=?",args);
        if (resultado.moveToFirst()){
            site = resultado.getString(0);
            idiomaPRI = resultado.getString(1);
            idiomaALT = resultado.getString(2);
        }
        resultado.close();
        ListView miLista = (ListView) findViewById(R.id.lista_localidades);
        miLista.setOnItemClickListener(this);
        adapter = new ResultadosAdapter(this,0,R.layout.resultado_busqueda);
        miLista.setAdapter(adapter);
        requestQueue = Volley.newRequestQueue(this);
        jsonBody = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            // Field names are prefixed per language, e.g. with the default idiomaPRI "en" the
            // server gets lang "titulo.en" and jrq "jerarquia.en".
            params.put("lang", "titulo." + idiomaPRI);
            params.put("lang_alt", "titulo." + idiomaALT);
            params.put("jrq", "jerarquia." + idiomaPRI);
            params.put("jrq_alt", "jerarquia." + idiomaALT);
            params.put("site", "url." + site);
            params.put("ps", paisSeleccionado);
            jsonBody.put("params", params);
        }catch (JSONException e){
            //Se supone que esto no ocurrira nunca
            e.printStackTrace();
        }
        cataLoc = CatalogoLocalidadesWear.getInstancia(this);
        // The text field is usable only on SDK levels above 23 and is hidden on older ones. The
        // first tap only sets isKeyBoardVisible; the next tap hides the keyboard, searches the
        // typed text and resets the flag, so every second tap sends a search.
        if (Build.VERSION.SDK_INT > 23) {
            miEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isKeyBoardVisible) {
                        isKeyBoardVisible = true;
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        buscaLocalidad(miEditText.getText().toString());
                        isKeyBoardVisible = false;
                    }
                }
            });
        }
        else{
            miEditText.setVisibility(View.GONE);
        }
    }

    private void lanzaSincro() {
        startActivity(new Intent(BuscadorActivityWear.this, SyncActivity.class));
    }

    private void buscaLocalidad(String textoBuscar){
        // The sync button is hidden on every call, even when the text is too short to be sent.
        findViewById(R.id.boton_sincro).setVisibility(View.GONE);
        // Texts shorter than three characters send no request and leave the list as it is.
        if (textoBuscar.length() >= 3) {
            //Si el texto lleva una coma, lo que va detras se manda como detalle (dtl).
            try {
                JSONObject template = new JSONObject();
                // A comma splits the text only when it is not the first character and more than
                // two characters follow it. "Madrid, Spain" gives srch "Madrid" and dtl " Spain"
                // with the detail template, while "Lyon,FR" is sent whole as srch with the plain
                // template.
                if (textoBuscar.indexOf(",") > 0){
                    String paisBuscar = textoBuscar.substring(textoBuscar.indexOf(",") + 1);
                    if (paisBuscar.length() > 2){
                        template.put("id", "weather_app_v2_detail");
                        jsonBody.put("template", template);
                        jsonBody.getJSONObject("params").put("srch",textoBuscar.substring(0,textoBuscar.indexOf(",")));
                        jsonBody.getJSONObject("params").put("dtl",paisBuscar);
                    }
                    else{
                        template.put("id", "weather_app_v2");
                        jsonBody.put("template", template);
                        jsonBody.getJSONObject("params").put("srch",textoBuscar);
                    }
                }
                else{
                    template.put("id", "weather_app_v2");
                    jsonBody.put("template", template);
                    jsonBody.getJSONObject("params").put("srch",textoBuscar);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //hacemos una peticion Post y recogemos los resultados en un json que contiene una array
            JsonRequest<JSONObject> jsonRequets = new JsonObjectRequest(Request.Method.POST, URL_BASE, jsonBody, new Response.Listener<JSONObject>() {

                //si llega una respuesta correcta la parseamos y listamos los resultados
                @Override
                public void onResponse(final JSONObject response) {
                    // Slides the field up by its own Y offset over 500 ms. Only when the slide
                    // ends are the layout rules switched from centred to horizontally centred and
                    // the results parsed, so the list fills after the field has reached the top.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                            -miEditText.getY());
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            ((RelativeLayout.LayoutParams) miEditText.getLayoutParams()).removeRule(RelativeLayout.CENTER_IN_PARENT);
                            ((RelativeLayout.LayoutParams) miEditText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            parseaJson(response);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    miEditText.startAnimation(animation);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Tagging the request with the activity lets cancelAll drop any earlier search still
            // in flight, so only the newest query can fill the list.
            jsonRequets.setTag(this);
            requestQueue.cancelAll(this);
            requestQueue.add(jsonRequets);
        }

    }

    private void parseaJson(JSONObject jsonObject) {
        try {
            // Expects hits.hits[]._source. A missing key, or a hit whose jerarquia list has fewer
            // than two entries, throws; the catch then discards the whole batch and the previous
            // results stay on screen.
            JSONArray hits = jsonObject.getJSONObject("hits").getJSONArray("hits");
            int length  = hits.length();
            // An empty hit list leaves the adapter, the ids and the stored hits unchanged.
            if (length > 0){
                String[] nombre = new String[length];
                String[] provincia = new String[length];
                ArrayList<Integer> ids = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject o = hits.getJSONObject(i);
                    JSONObject source = o.getJSONObject("_source");
                    JSONObject titulo = source.getJSONObject("titulo");
                    if (titulo != null) {
                        String idiomaEncontrado;
                        // Falls back to idiomaALT when the title has no entry in the primary
                        // language; the same language is then used for the hierarchy.
                        if (titulo.has(idiomaPRI)) {
                            idiomaEncontrado = idiomaPRI;
                        } else {
                            idiomaEncontrado = idiomaALT;
                        }
                        nombre[i] = titulo.getString(idiomaEncontrado);
                        JSONObject jerarquia = source.getJSONObject("jerarquia");
                        JSONArray idioma = jerarquia.getJSONArray(idiomaEncontrado);
                        String provinciaS = idioma.getString(0);
                        // The subtitle joins the first two hierarchy entries, e.g. ["A","B",...]
                        // becomes "A, B".
                        provinciaS = provinciaS.concat(", " + idioma.getString(1));
                        provincia[i] = provinciaS;
                        ids.add(source.getInt("id"));
                    }

                }
                // Hits and ids are replaced only after every hit has parsed, which keeps them
                // aligned with the rows handed to the adapter.
                resultadosBusqueda = hits;
                idsEncontrados.clear();
                idsEncontrados.addAll(ids);
                // The third column gets an array of nulls of the same length.
                adapter.aniadeResultados(nombre,provincia,new String[length]);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Vaciamos el listado de resultados.
        adapter.aniadeResultados(new CharSequence[0],new CharSequence[0],new CharSequence[0]);
        adapter.notifyDataSetChanged();
        // Row position i indexes idsEncontrados. If that id is already in the local catalogue,
        // nothing more happens and the activity stays open. Otherwise a Localidad is built from
        // the stored hit and its forecast is requested, and this activity observes the catalogue
        // so update can save the place and finish once the forecast arrives.
        Localidad localidad = cataLoc.getById(idsEncontrados.get(i));
        if (localidad == null){
            localidad = parseaJSonSeleccionado(i);
            if (localidad != null) {
                CatalogoPrediccionesWear catapred = CatalogoPrediccionesWear.getInstancia(this);
                catapred.addObserver(this);
                catapred.actualizar(localidad);
            }
        }
    }

    /**
     * Rebuilds the full Localidad for row i from resultadosBusqueda, using the same language
     * choice as parseaJson. Any JSONException, such as missing coordenadas or provincia, is
     * swallowed and null is returned, which onItemClick treats as no selection.
     */
    private Localidad parseaJSonSeleccionado(int i) {
        Localidad localidadNueva = null;
        try {
            JSONObject o = resultadosBusqueda.getJSONObject(i);
            JSONObject source = o.getJSONObject("_source");
            JSONObject titulo = source.getJSONObject("titulo");
            String idiomaEncontrado;
            if (titulo.has(idiomaPRI)) {
                idiomaEncontrado = idiomaPRI;
            } else {
                idiomaEncontrado = idiomaALT;
            }
            String nombre = titulo.getString(idiomaEncontrado);
            int cod_pais = source.getInt("pais");
            JSONObject jerarquia = source.getJSONObject("jerarquia");
            JSONArray idioma = jerarquia.getJSONArray(idiomaEncontrado);
            String provincia = idioma.getString(0);
            // Here the subtitle keeps only the first hierarchy entry, and the second is added only
            // when the hierarchy has exactly four entries and the country code is 58.
            if (idioma.length() == 4 && cod_pais == 58) {
                provincia = provincia.concat(", " + idioma.getString(1));
            }
            int id = source.getInt("id");
            String url;
            // Uses the URL in the chosen language when present, and Localidad.getUrlDefault()
            // otherwise.
            if (source.has("url")) {
                JSONObject urlObject = source.getJSONObject("url");
                if (urlObject != null && urlObject.has(idiomaEncontrado)) {
                    url = urlObject.getString(idiomaEncontrado);
                } else {
                    url = Localidad.getUrlDefault();
                }
            } else {
                url = Localidad.getUrlDefault();
            }
            int provincia_id = source.getInt("provincia");
            JSONObject coordenadas = source.getJSONObject("coordenadas");
            double longitud = coordenadas.getDouble("lon");
            double latitud = coordenadas.getDouble("lat");
            // The seventh argument is true only when the local catalogue holds no locations yet;
            // the timestamp is the current time.
            localidadNueva = new Localidad(id,nombre,provincia,provincia_id,url,System.currentTimeMillis(),cataLoc.getCantidad() == 0,false,longitud,latitud,true);
        }
        catch (JSONException e){
        }
        return  localidadNueva;
    }

    //Notificacion de que se ha descargado una predicción.
    @Override
    public void update(Observable o, Object arg) {
        //El objeto data es una localidad
        if (arg instanceof Localidad) {
            // Any notification closes the search; only a Localidad argument is saved first.
            cataLoc.guardar((Localidad) arg);
        }
        finish();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        //Actualizamos los nodos para ver si esta conectado el movil, una unica vez.
        actualizaNodos();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //Ocultamos el boton de la sincro, para estar seguros;
        findViewById(R.id.boton_sincro).setVisibility(View.GONE);
    }
    //AsyncTask para pedir en el hilo en segundo plano la información de los nodos.
    private class DameNodos extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs getNodes off the main thread because await blocks until the Wearable API answers;
         * returns true when at least one node is connected.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Collection<String> nodes = getNodes();
            return nodes.size() != 0;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Runs on the main thread. With a node, the sync button gets a listener that opens
            // SyncActivity; without one, the button is hidden.
            if (b){
                findViewById(R.id.boton_sincro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lanzaSincro();
                    }
                });
            }
            else{
                findViewById(R.id.boton_sincro).setVisibility(View.GONE);
            }
        }
    }

    public void actualizaNodos(){
        BuscadorActivityWear.DameNodos tarea = new BuscadorActivityWear.DameNodos();
        tarea.execute();
    }

    /**
     * Collects the ids of connected nodes into a set. It blocks, so it must only be called from a
     * background thread such as DameNodos.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    @Override
    protected void onDestroy() {
        // Removes the observer added in onItemClick and disconnects the client built in onCreate.
        CatalogoPrediccionesWear.getInstancia(this).deleteObserver(this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context the activity uses goes through UpdateLocaleContext.Transform first.
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }

}

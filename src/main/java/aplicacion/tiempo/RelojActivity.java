/*
 * Shows a loading spinner on the watch while it asks the paired phone for forecasts. onResume
 * connects a Wearable API client. onConnected then registers a data listener and sends an empty
 * message to every connected node. When the phone publishes a data item on the PREDICCION_ACTUAL
 * path, the listener builds one PrediccionSinConex per locality from parallel arrays, stores them
 * in the shared CatalogoPrediccion and opens CardsActivity. A separate country lookup, from the
 * SIM or from an IP service, loads default units from the local database into Configuracion before
 * launching the same screen.
 */
package aplicacion.tiempo;

import Util.Configuracion;
import Util.DB;
import Util.UpdateLocaleContext;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ProgressSpinner;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import prediccion.Dia;
import prediccion.PrediccionSinConex;

public class RelojActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOCALIDADES_ID_KEY = "localidadesID";
    private static final String TEMPERATURA_MAXIMA_DIA_KEY = "temperatura_maxima";
    private static final String TEMPERATURA_MINIMA_DIA_KEY = "temperatura_minima";
    private static final String DIA_SEMANA_KEY = "dia_semana";
    private static final String SIMBOLO_DIA_KEY = "simbolo_dia";
    private static final String DESFASE_KEY = "desfase";
    private static final String VIENTO_KEY = "viento";
    private static final String VIENTO_SIMBOLO_KEY = "viento_simbolo";
    private static final String PREDICCION_ACTUAL_KEY = "simbolos";
    private static final String IDIOMA_KEY = "idioma";
    private static final String DATA_MAP_KEY = "data_map";
    private static final String PREDICCION_ACTUAL = "/actual2";
    private static final String TEMPERATURAS_KEY = "temperatura";
    private static final String LLUVIA_KEY = "lluvia";
    private static final String NIEBLA_KEY = "niebla";
    private static final String PROXIMA_LLUVIA_KEY = "prox_lluvia";
    private static final String SIMBOLO_LLUVIA_KEY = "simb_lluvia";
    private static final String LOCALIDADES_KEY = "localidades";
    private static final String LIVE_KEY = "live";
    private static final String MENSAJES = "/mensajes";
    private static final String TEMPERATURAS_MAX_KEY = "temperaturamax";
    private static final String TEMPERATURAS_MIN_KEY = "temperaturamin";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned in onCreate and cleared in onDestroy. onConnected and onPause check it for null, so
     * the listener is only added or removed while this activity still exists.
     */
    public static DataApi.DataListener miDataListener;
    private ProgressSpinner progressSpinner;
    /**
     * Only ever assigned false, so onResume always connects and onPause always disconnects.
     */
    private boolean conectado;
    private Context contexto;
    private CatalogoPrediccion catPred;
    /**
     * Milliseconds configuraPais waits before it launches CardsActivity, whatever the IP lookup
     * has done by then.
     */
    private final int SERVICE_TIME=4000;
    /**
     * Parallel to serviceFieldName. A reply from ipServiceList[k] carries the country code under
     * serviceFieldName[k], and ipService indexes both arrays.
     */
    private final String[] ipServiceList={"http://ip-api.com/json/","https://freegeoip.net/json/"};
    private final String[] serviceFieldName={"countryCode","country_code"};
    /**
     * Starts at 0 and is raised to 1 on the first lookup error, so it stays within the bounds of
     * both service arrays.
     */
    private int ipService=0;
    private final Handler handler=new Handler();
    private RequestQueue requestQueue;
    private String simCountryIso;
    private Configuracion configuracion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        contexto=this;
        progressSpinner =(ProgressSpinner)findViewById(R.id.cargando);
        int[] colors ={Color.CYAN};
        progressSpinner.setColors(colors);
        configuracion=Configuracion.getInstancia(this);
        // Built here but not connected here; onResume starts the connection and onConnected
        // continues from there.
        mGoogleApiClient=new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        conectado=false;

        // Created before the client connects, so onConnected finds it non-null and registers it.
        miDataListener=getDataListenerSinConex();
        catPred=CatalogoPrediccion.getInstancia(this);

    }
    private void cargaLocalidadesYlanza(){
        // Clears the pending SERVICE_TIME runnable. Without this, a launch triggered by a lookup
        // reply would be followed by a second launch when the timeout fired.
        handler.removeCallbacksAndMessages(null);
        Intent intent=new Intent(contexto,CardsActivity.class);
        startActivity(intent);
    }
    @NonNull
    private DataApi.DataListener getDataListenerSinConex() {
        return new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                for(DataEvent event:dataEvents){
                    String path=event.getDataItem().getUri().getPath();
                    // Of the events in the buffer, only items on the PREDICCION_ACTUAL path are
                    // turned into forecasts.
                    if(PREDICCION_ACTUAL.equals(path)){
                        DataMapItem dataMapItem=DataMapItem.fromDataItem(event.getDataItem());
                        // Entry i of every array describes the same locality. The length of
                        // integerArrayPred sets how many localities are built, so any shorter
                        // required array makes get(i) throw IndexOutOfBoundsException.
                        ArrayList<Integer> integerArrayPred=dataMapItem.getDataMap().getIntegerArrayList(PREDICCION_ACTUAL_KEY);
                        ArrayList<String> integerArrayLoc=dataMapItem.getDataMap().getStringArrayList(LOCALIDADES_KEY);
                        ArrayList<String> integerArrayTemp=dataMapItem.getDataMap().getStringArrayList(TEMPERATURAS_KEY);
                        ArrayList<String> integerArrayViento=dataMapItem.getDataMap().getStringArrayList(VIENTO_KEY);
                        ArrayList<Integer> integerArrayVSimbolo=dataMapItem.getDataMap().getIntegerArrayList(VIENTO_SIMBOLO_KEY);
                        ArrayList<String> integerArrayLluvia=dataMapItem.getDataMap().getStringArrayList(LLUVIA_KEY);
                        ArrayList<Integer> integerArrayLive=dataMapItem.getDataMap().getIntegerArrayList(LIVE_KEY);
                        ArrayList<Integer> integerArrayId= dataMapItem.getDataMap().getIntegerArrayList(LOCALIDADES_ID_KEY);
                        ArrayList<String> integerArrayProxLluvia= dataMapItem.getDataMap().getStringArrayList(PROXIMA_LLUVIA_KEY);
                        ArrayList<Integer> integerArrayProxSimbLluvia= dataMapItem.getDataMap().getIntegerArrayList(SIMBOLO_LLUVIA_KEY);
                        String string=dataMapItem.getDataMap().getString(IDIOMA_KEY);
                        ArrayList<Integer> nieblaArray=dataMapItem.getDataMap().getIntegerArrayList(NIEBLA_KEY);
                        // The phone's language setting is stored in the configuration before any
                        // forecast is built.
                        configuracion.setIdioma(string);
                        // One nested DataMap per locality, holding that locality's day-by-day
                        // arrays. It is read with the same index i as the flat arrays.
                        ArrayList<DataMap> dataMap=dataMapItem.getDataMap().getDataMapArrayList("data_map");
                        int i=0;
                        for(Integer simbolo:integerArrayPred){
                            PrediccionSinConex pred=new PrediccionSinConex();
                            pred.setIdLocalidad(integerArrayId.get(i));
                            pred.setSimboloDia(simbolo);
                            pred.setNombreLocalidad(integerArrayLoc.get(i));
                            pred.setTemperatura(integerArrayTemp.get(i));
                            pred.setVelocidadViento(integerArrayViento.get(i));
                            pred.setSimboloViento(integerArrayVSimbolo.get(i));
                            pred.setLluvia(integerArrayLluvia.get(i));
                            pred.setProximaLluvia( integerArrayProxLluvia.get(i));
                            pred.setSimboloLluvia( integerArrayProxSimbLluvia.get(i));
                            // The fog array is optional. When it is absent every locality gets
                            // false; when present, a value of 1 means fog and anything else means
                            // no fog.
                            if(nieblaArray!=null) {
                                pred.setNiebla(nieblaArray.get(i) == 1);
                            }else{
                                pred.setNiebla(false);
                            }
                            // An empty live list leaves the live value of every forecast unset.
                            if(!integerArrayLive.isEmpty()){
                                pred.setLive(integerArrayLive.get(i));
                            }
                            DataMap dataMap1=dataMap.get(i);
                            ArrayList<Integer> simbolo_dia=dataMap1.getIntegerArrayList(SIMBOLO_DIA_KEY);
                            ArrayList<String> temperatura_dia=dataMap1.getStringArrayList(TEMPERATURA_MAXIMA_DIA_KEY);
                            ArrayList<String> temperatura_dia_minima=dataMap1.getStringArrayList(TEMPERATURA_MINIMA_DIA_KEY);
                            ArrayList<String> dia_semana=dataMap1.getStringArrayList(DIA_SEMANA_KEY);
                            ArrayList<Dia> dias=new ArrayList<>();
                            // The number of day symbols sets the number of days. For example, 5
                            // symbols give 5 Dia objects, each taking entry j from the weekday,
                            // symbol, maximum and minimum arrays.
                            for( int j=0;j<simbolo_dia.size();j++){
                                Dia miDia=new Dia();
                                miDia.setDiaSemana(dia_semana.get(j));
                                miDia.setSimbolo(simbolo_dia.get(j));
                                miDia.setTemperatura(temperatura_dia.get(j));
                                miDia.setTemperaturaMinima(temperatura_dia_minima.get(j));
                                dias.add(miDia);
                            }
                            pred.setDiasSemana(dias);
                            // Advanced after all the reads, so the next symbol reads the next
                            // locality's entries.
                            i++;
                            // Stored by locality id, so a later update for the same locality
                            // replaces the earlier forecast.
                            catPred.addPrediccion(pred);
                        }

                        // Launched once per matching event, after all of that event's localities
                        // are stored.
                        Intent intent=new Intent(contexto,CardsActivity.class);
                        startActivity(intent);

                    }

                }
            }
        };
    }


    @Override
    public void onResume() {
        if(!conectado){
// Connecting leads to onConnected, which registers the listener and sends the request message.
mGoogleApiClient.connect();
        }
        super.onResume();
    }
    @Override
    public void onPause(){
        if(!conectado) {
            // Removing the listener requires a live connection and a listener, so both are checked
            // before the client is disconnected.
            if(mGoogleApiClient.isConnected()&&miDataListener!=null){
                Wearable.DataApi.removeListener(mGoogleApiClient,miDataListener);
            }
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }
    @Override
    protected void onDestroy(){
        // The anonymous listener holds a reference to this activity. Clearing the static field
        // stops it from keeping the destroyed activity reachable.
        miDataListener=null;
        super.onDestroy();
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(miDataListener!=null){
            // The listener is registered before the request goes out, so a data item the phone
            // publishes in reply reaches onDataChanged.
            Wearable.DataApi.addListener(mGoogleApiClient,miDataListener);
            sendMessageToMobile();

        }


    }

    @Override
    public void onConnectionSuspended(int i) {

        System.out.println("");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // On a failed connection the spinner is hidden and nothing is retried.
        progressSpinner.setVisibility(View.GONE);
    }
    public void sendMessageToMobile(){
   new Mensaje().execute();


    }
    /**
     * Runs the node lookup off the main thread because getNodes blocks. It returns true only when
     * no node is connected, and onPostExecute then hides the spinner. Otherwise the spinner stays
     * until data arrives.
     */
    private class Mensaje extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... voids) {
            Collection<String> nodes=getNodes();
            final boolean returnBolean;
            if(nodes.size()==0){
                returnBolean=true;
            }else {
                for (String node:nodes){
                    sendMessage(node);
                }
                returnBolean=false;
            }
            return returnBolean;
        }

        protected void onPostExecute(Boolean dato) {
            if (dato){
                progressSpinner.setVisibility(View.GONE);
            }
        }
    }

    private Collection<String> getNodes() {
        // A set, so a node id reported twice is messaged only once.
        HashSet<String> results=new HashSet<>();
        // await() blocks until Play Services answers, which is why this is called only from
        // Mensaje.doInBackground.
        NodeApi.GetConnectedNodesResult nodes= (NodeApi.GetConnectedNodesResult) Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        for(Node node:nodes.getNodes()){
            results.add(node.getId());
        }
        return results;
    }

    private void sendMessage(String node){
        // The message carries no data; its path, MENSAJES, is the whole request.
        Wearable.MessageApi.sendMessage(mGoogleApiClient,node,MENSAJES,new byte[0]).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                if(!sendMessageResult.getStatus().isSuccess()){

                }
            }
        });
    }
    /**
     * Uses the SIM's country code when there is one. Otherwise it asks an IP service and falls
     * back to a timed launch.
     */
    private void configuraPais(){
        TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso=tm.getSimCountryIso();
        // With no SIM country, the IP lookup runs, and after SERVICE_TIME the screen launches
        // unless a reply launched it first.
        if(simCountryIso==null||simCountryIso.isEmpty()){
            obtenerDatosIP(ipServiceList[ipService]);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        // This runs after obtenerDatosIP, so requestQueue already exists. The
                        // in-flight lookup tagged with this activity is cancelled so a late reply
                        // cannot trigger another launch.
                        requestQueue.cancelAll(contexto);
                        cargaLocalidadesYlanza();
                    }
                }
            },SERVICE_TIME);

        }else{
            cargarPais();
            cargaLocalidadesYlanza();
        }

    }
    public void obtenerDatosIP(String url) {
        JSONObject template=new JSONObject();
        // Sends a POST with an empty JSON body. A successful reply goes to countryISOxService; an
        // error moves to the next service or launches the cards screen.
        JsonRequest<JSONObject> jsonRequets = new JsonObjectRequest(Request.Method.POST,
                url, template, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                countryISOxService(jsonObject);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // on the first failure, try the second lookup service
                if(ipService==0){
                    ipService++;
                    obtenerDatosIP(ipServiceList[ipService]);

                }else{
                    cargaLocalidadesYlanza();
                }

            }
        });
        // 10000 ms timeout and no retries, so a failure goes straight to the error listener.
        // Because the timeout exceeds SERVICE_TIME, the 4000 ms runnable can launch first and
        // cancel the request.
        jsonRequets.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tagged with this activity, the same object as contexto, so both cancelAll calls in this
        // class match it.
        jsonRequets.setTag(this);
        if(requestQueue==null){
            requestQueue=Volley.newRequestQueue(getApplicationContext());
        }
        // Cancels any earlier lookup before adding this one, so only one request is in flight at a
        // time.
        requestQueue.cancelAll(this);
        requestQueue.add(jsonRequets);
    }

    public void countryISOxService(JSONObject jsonObject) {
        try {
            // The field name depends on which service answered. If it is missing, JSONException is
            // caught, nothing launches here, and the SERVICE_TIME runnable does the launch.
            simCountryIso=jsonObject.getString(serviceFieldName[ipService]);
            cargarPais();
            cargaLocalidadesYlanza();
        } catch (JSONException e) {
        }
    }
    private void cargarPais(){
        SQLiteDatabase db= DB.iniciar(this);
        String[] selectionArgs=new String[1];
        // The country code is lowercased to match codigoISO. For example, "ES" becomes "es".
        selectionArgs[0]=simCountryIso.toLowerCase();
        Cursor resultado=db.rawQuery("SELECT codigoPais FROM pais WHERE codigoISO=?", selectionArgs);
        if(resultado.moveToFirst()){
            int idPais=resultado.getInt(0);
            String[] selectionArgs1=new String[1];
            selectionArgs1[0]=String.valueOf(idPais);
            // The first cursor is closed before the variable is reused. The close after the if
            // covers the second cursor, or the first one when no country matched.
            resultado.close();
            resultado=db.rawQuery("SELECT temperatura,velocidad,lluvia,nieve,presion FROM unidadesDefecto WHERE id=?", selectionArgs1);
            if(resultado.moveToFirst()){
                // Columns 0, 1 and 2 hold the default temperature, speed and precipitation units.
                // Each value is set and then saved with guardar under its own key, and the country
                // id is saved the same way.
                configuracion.setUnidadTemperatura(resultado.getInt(0));
                configuracion.guardar(2,configuracion.getUnidadTemperatura());
                configuracion.setUnidadVelocidad(resultado.getInt(1));
                configuracion.guardar(3,configuracion.getUnidadVelocidad());
                configuracion.setUnidadPrecipitacion(resultado.getInt(2));
                configuracion.guardar(5,configuracion.getUnidadPrecipitacion());
                configuracion.setPaisSeleccionado(idPais);
                configuracion.guardar(4,configuracion.getPaisSeleccionado());
            }
        }
        resultado.close();

    }
    @Override
    protected void attachBaseContext(Context newBase) {

        // The base context is replaced by the one UpdateLocaleContext.Transform returns, so every
        // resource lookup from this activity goes through it.
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }

}

/*
 * Answers messages from a paired wearable over the Wearable data layer. A /mensajes message
 * rebuilds parallel per-location lists and a five-day DataMap for each location. These go out as
 * one urgent data item on /actual2 once every stored location has been mapped. Locations whose
 * forecast is reloading are mapped later through the Observer callback from CatalogoPredicciones.
 * /start opens InicialActivity for the location id in the payload, and /sincro replies on
 * /movil_sincro with the ids of all stored locations. One GoogleApiClient, connected in onCreate,
 * serves every send, and its disconnection is deferred while a reply is still incomplete.
 */
package aplicacion.tiempo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Dia;
import prediccion.Hora;
import prediccion.Localidad;
import prediccion.Prediccion;

import utiles.ArgumentosObserver;
import utiles.Configuracion;
import utiles.ListaSimbolos;
import utiles.UpdateLocaleContext;

public class DataLayerListenerService extends WearableListenerService implements Observer{
    private GoogleApiClient mGoogleApiClient;
    private boolean destruido = false;

    private static final String TAG = "DataLayerService";

    /**
     * Parallel lists with one entry per mapped location, in mapping order.
     * mapeaPrediccionLocalidad appends one entry per call to every list here except flagsEnVivo,
     * so index i refers to the same location across them.
     */
    final ArrayList<Integer> simbolosPrediccion = new ArrayList<Integer>();
    final ArrayList<Integer> flagsEnVivo = new ArrayList<Integer>();
    final ArrayList<String> temperaturas = new ArrayList<String>();
    final ArrayList<String> temperaturasMaximas = new ArrayList<String>();
    final ArrayList<String> temperaturasMinimas = new ArrayList<String>();
    final ArrayList<String> vientos = new ArrayList<String>();
    final ArrayList<Integer> simbolosViento = new ArrayList<>();
    final ArrayList<String> nombresLocalidades = new ArrayList<String>();
    final ArrayList<Integer> idsLocalidades = new ArrayList<Integer>();
    final ArrayList<String> lluvias = new ArrayList<String>();
    final ArrayList<String> proximasLluvias = new ArrayList<>();
    final ArrayList<Integer> simbolosLluvia = new ArrayList<>();
    final ArrayList<Integer> flagsNiebla = new ArrayList<>();

    /**
     * Paths route messages and data items, and the *_KEY values are the keys under which values
     * are stored in the outgoing DataMaps.
     */
    private static final String ARRANCAAPP = "/start";
    private static final String PREDICCION_ACTUAL = "/actual2";
    private static final String LOCALIDADES_SINCRO = "localidades_sincro";
    private static final String SINCRO = "/sincro";
    private static final String MOVIL_SINCRO = "/movil_sincro";
    private static final String MENSAJES = "/mensajes";
    private static final String PREDICCION_ACTUAL_KEY = "simbolos";
    private static final String VIENTO_KEY = "viento";
    private static final String VIENTO_SIMBOLO_KEY = "viento_simbolo";
    private static final String TEMPERATURAS_KEY = "temperatura";
    private static final String TEMPERATURAS_MAX_KEY = "temperaturamax";
    private static final String TEMPERATURAS_MIN_KEY = "temperaturamin";
    private static final String LLUVIA_KEY = "lluvia";
    private static final String NIEBLA_KEY = "niebla";
    private static final String LOCALIDADES_KEY = "localidades";
    private static final String LIVE_KEY = "live";
    private static final String PROXIMA_LLUVIA_KEY = "prox_lluvia";
    private static final String SIMBOLO_LLUVIA_KEY = "simb_lluvia";
    private static final String LOCALIDADES_ID_KEY = "localidadesID";
    private static final String IDIOMA_KEY = "idioma";
    private static final String DATA_MAP_KEY = "data_map";
    private static final String DIA_SEMANA_KEY = "dia_semana";
    private static final String TEMPERATURA_MAXIMA_DIA_KEY = "temperatura_maxima";
    private static final String TEMPERATURA_MINIMA_DIA_KEY = "temperatura_minima";
    private static final String SIMBOLO_DIA_KEY = "simbolo_dia";
    private static final String DESFASE_KEY = "desfase";

    private Configuracion configuracion;
    /**
     * Unit suffixes are picked per /mensajes request from string arrays indexed by the configured
     * unit. simbolo_viento is used as a String.format pattern that receives the integer speed.
     */
    private String simbolo_temperatura;
    private String simbolo_lluvia;
    private String simbolo_viento;
    /**
     * Holds one five-day DataMap per mapped location and also counts progress: the reply goes out
     * when its size reaches the number of stored locations.
     */
    private ArrayList<DataMap> datamapArray;
    /**
     * Short weekday names, indexed with Sunday at 0 and Saturday at 6.
     */
    private String[] stringArray;

    @Override
    public void onCreate() {
        super.onCreate();
        // One client per service instance, reused by every putDataItem call until it is
        // disconnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(
                Wearable.API).build();
        mGoogleApiClient.connect();

        configuracion = Configuracion.getInstancia(this);
    }

    @Override
    public void onDestroy() {
        // Set before the check below, so a later completion in mapeaPrediccionLocalidad knows the
        // client was left open for it.
        destruido = true;
        // A /mensajes reply still waiting for a reload keeps the observer and the client;
        // mapeaPrediccionLocalidad releases them once the item is sent.
        if (datamapArray == null || datamapArray.size() >= CatalogoLocalidades.getInstancia(this).getTodas().size()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        if (messageEvent.getPath().equals(MENSAJES)){
            CatalogoLocalidades localidades = CatalogoLocalidades.getInstancia(this);
            CatalogoPredicciones predicciones = CatalogoPredicciones.getInstancia(this);
            Configuracion configuracion = Configuracion.getInstancia(this);
            Resources res = getResources();
            // Each unit setting is an index into its resource array; for example, a temperature
            // unit of 1 picks the second entry of temperatura_simbolo.
            simbolo_temperatura = res.getStringArray(R.array.temperatura_simbolo)[configuracion.getUnidadTemperatura()];
            simbolo_lluvia = res.getStringArray(R.array.lluvia_simbolo)[configuracion.getUnidadPrecipitacion()];
            simbolo_viento = res.getStringArray(R.array.velocidad_simbolo)[configuracion.getUnidadVelocidad()];
            // A fresh array restarts the completion count that mapeaPrediccionLocalidad compares
            // against the location count.
            datamapArray = new ArrayList<>();
            // Each request starts from empty lists so they stay aligned with datamapArray
            simbolosPrediccion.clear();
            flagsEnVivo.clear();
            temperaturas.clear();
            temperaturasMaximas.clear();
            temperaturasMinimas.clear();
            vientos.clear();
            simbolosViento.clear();
            nombresLocalidades.clear();
            idsLocalidades.clear();
            lluvias.clear();
            proximasLluvias.clear();
            simbolosLluvia.clear();
            flagsNiebla.clear();
            stringArray = new String[7];

            Locale current;
            // API 24 introduced a locale list; on older releases the single configuration locale
            // is read instead.
            if (Build.VERSION.SDK_INT < 24){
                current = res.getConfiguration().locale;
            } else {
                current = res.getConfiguration().getLocales().get(0);
            }
            // getDisplayNames maps each short name to its DAY_OF_WEEK value, from 1 for Sunday to
            // 7 for Saturday. Subtracting 1 stores Sunday at index 0, and the names come from the
            // resource locale rather than the default one.
            for(Map.Entry<String, Integer> entry : Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, current).entrySet()){
                stringArray[entry.getValue()-1] =  entry.getKey();
            }

            // Registered before the loop, so notifications from reloads started inside it reach
            // update.
            predicciones.addObserver(this);
            boolean actualizando = false;
            for(Localidad localidad : localidades.getTodas()){
                // A false result maps the stored forecast right away. A true result marks the
                // location as pending and leaves its mapping to update.
                if (!predicciones.recargar(localidad.getId())){
                    mapeaPrediccionLocalidad(localidad, predicciones.getByLocalidad(localidad.getId()));
                } else {
                    actualizando = true;
                }
            }
            // With nothing pending, every location was mapped synchronously, so the observer is
            // removed at once. With no stored locations, nothing is mapped and no data item is
            // sent.
            if(!actualizando){
                predicciones.deleteObserver(this);
            }
        } else if (messageEvent.getPath().equals(ARRANCAAPP)) {
            // The payload bytes are read as a string in the platform charset and must form a
            // decimal location id for Integer.valueOf.
            String texto = new String(messageEvent.getData());
            Intent intent = new Intent(this, InicialActivity.class);
            intent.putExtra("id_localidad", Integer.valueOf(texto));
            // Starting an activity from a service context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (messageEvent.getPath().equals(SINCRO)) {
            CatalogoLocalidades localidades = CatalogoLocalidades.getInstancia(this);
            ArrayList<Integer> ids = new ArrayList<>();

            for (Localidad localidad : localidades.getTodas()) {
                ids.add(localidad.getId());
            }

            // The reply lists every stored id in catalog order. The "count" timestamp makes each
            // put differ from the last, so the data layer sees a change even when the ids are the
            // same.
            PutDataMapRequest dataMap = PutDataMapRequest.create(MOVIL_SINCRO);
            dataMap.getDataMap().putIntegerArrayList(LOCALIDADES_SINCRO, ids);
            dataMap.getDataMap().putLong("count", System.currentTimeMillis() );
            PutDataRequest request = dataMap.asPutDataRequest();
            // Urgent requests are synced right away instead of being batched.
            request.setUrgent();
            Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "ERROR: failed to putDataItem, status code: "
                                        + dataItemResult.getStatus().getStatusCode());
                            }
                        }
                    });
        }
    }

    /**
     * Set the datamap and send it to the data layer
     */
    private void putDataMapAndSend() {
        PutDataMapRequest dataMap = PutDataMapRequest.create(PREDICCION_ACTUAL);
        dataMap.getDataMap().putIntegerArrayList(PREDICCION_ACTUAL_KEY, simbolosPrediccion);
        dataMap.getDataMap().putStringArrayList(LOCALIDADES_KEY, nombresLocalidades);
        dataMap.getDataMap().putStringArrayList(TEMPERATURAS_KEY, temperaturas);
        dataMap.getDataMap().putStringArrayList(VIENTO_KEY, vientos);
        dataMap.getDataMap().putIntegerArrayList(VIENTO_SIMBOLO_KEY, simbolosViento);
        dataMap.getDataMap().putStringArrayList(TEMPERATURAS_MAX_KEY, temperaturasMaximas);
        dataMap.getDataMap().putStringArrayList(TEMPERATURAS_MIN_KEY, temperaturasMinimas);
        dataMap.getDataMap().putStringArrayList(LLUVIA_KEY, lluvias);
        dataMap.getDataMap().putIntegerArrayList(LIVE_KEY, flagsEnVivo);
        dataMap.getDataMap().putStringArrayList(PROXIMA_LLUVIA_KEY, proximasLluvias);
        dataMap.getDataMap().putIntegerArrayList(SIMBOLO_LLUVIA_KEY, simbolosLluvia);
        dataMap.getDataMap().putIntegerArrayList(LOCALIDADES_ID_KEY, idsLocalidades);
        dataMap.getDataMap().putIntegerArrayList(NIEBLA_KEY, flagsNiebla);
        // The language setting and the five-day maps travel in the same item as the per-location
        // lists, so one put carries the whole snapshot.
        dataMap.getDataMap().putString(IDIOMA_KEY, configuracion.getIdioma());
        dataMap.getDataMap().putDataMapArrayList(DATA_MAP_KEY, datamapArray);

        dataMap.getDataMap().putLong("count", System.currentTimeMillis() );
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            Log.e(TAG, "ERROR: failed to putDataItem, status code: "
                                    + dataItemResult.getStatus().getStatusCode());
                        }
                    }
                });
    }

    /**
     * Maps one location's forecast into one entry of the per-location lists plus one five-day
     * DataMap. Current conditions come from the current hour of the first day. The whole reply is
     * sent when the number of maps equals the number of stored locations.
     */
    private void mapeaPrediccionLocalidad(Localidad localidad, Prediccion prediccion){
        Dia dia = prediccion.getDia(0);
        Hora predActual = dia.getHoraActual();
        boolean noche = predActual.isDeNoche(System.currentTimeMillis());

        int simbolo_tiempo = predActual.getSimbolo();

        // Night symbols follow the day symbols
        if (noche) simbolo_tiempo = simbolo_tiempo + ListaSimbolos.getInstancia().simbolosColor.size();

        // For example, if simbolosColor holds 20 entries, day symbol 3 is sent as 23 at night.
        simbolosPrediccion.add(simbolo_tiempo);

        // Fog is detected from the linear drawable resource: either fog drawable gives flag 1, and
        // anything else gives 0.
        int flag_niebla = predActual.getRecursoSimboloLineal();

        if (flag_niebla == R.drawable.sol_niebla_lineal || flag_niebla == R.drawable.luna_niebla_lineal){
            flagsNiebla.add(1);
        } else {
            flagsNiebla.add(0);
        }

        nombresLocalidades.add(localidad.getNombre());
        idsLocalidades.add(localidad.getId());
        // Temperatures are converted to the configured unit as integers, and the chosen suffix is
        // appended; 21 becomes "21" followed by that suffix.
        int temperatura = configuracion.convertirTemperatura(predActual.getTemperatura());
        temperaturas.add(temperatura + simbolo_temperatura);
        int temperatura_maxima = configuracion.convertirTemperatura(dia.getTemperaturaMaxima());
        int temperatura_minima = configuracion.convertirTemperatura(dia.getTemperaturaMinima());
        temperaturasMaximas.add(temperatura_maxima + simbolo_temperatura);
        temperaturasMinimas.add(temperatura_minima + simbolo_temperatura);

        int viento = configuracion.convertirVelocidad(predActual.getVelocidadViento());
        // The converted integer speed fills the simbolo_viento pattern.
        vientos.add(String.format(simbolo_viento, viento) );
        simbolosViento.add(predActual.getSimboloViento());

        double lluvia = configuracion.convertirPrecipitacion(predActual.getLluvia());

        // Below 10 the double keeps its fraction, so 2.5 gives "2.5 " plus the unit. From 10 up it
        // is truncated, so 12.7 gives "12 " plus the unit.
        if (lluvia < 10){
            lluvias.add(lluvia + " " + simbolo_lluvia);
        } else {
            lluvias.add(((int) lluvia) + " " + simbolo_lluvia);
        }

        boolean encontradaLluvia = false;
        // Scans only the rest of the same day, starting after the current hour, and stops at the
        // first hour with non-zero rain; later days are never examined.
        int x = predActual.getPosHora() + 1;
        UpdateLocaleContext ulc = UpdateLocaleContext.getInstancia(this);
        while(x < dia.getCantidadHoras() && !encontradaLluvia){
            Hora nueva = dia.getHoras().get(x);
            if (nueva.getLluvia() != 0f){
                proximasLluvias.add(nueva.getHora(true, ulc.getFormatoHora()));
                int simb = nueva.getSimbolo();

                // These checks fold pairs of symbol values onto 5, 7 and 28, and any other value
                // is sent unchanged.
                if (simb == 2 || simb == 3){
                    simb = 5;
                }

                if (simb == 4 || simb == 27){
                    simb = 7;
                }

                if (simb == 25 || simb == 26){
                    simb = 28;
                }

                simbolosLluvia.add(simb);
                encontradaLluvia = true;
            }
            x++;
        }

        // When no rainy hour is left today, a "-" placeholder and symbol 0 keep these two lists
        // the same length as the others.
        if (!encontradaLluvia){
            proximasLluvias.add("-");
            simbolosLluvia.add(0);
        }



        DataMap map_dia = new DataMap();
        ArrayList<Integer> simbolos_dia = new ArrayList<>();
        ArrayList<String> temperaturas_maximas = new ArrayList<>();
        ArrayList<String> temperaturas_minimas = new ArrayList<>();
        ArrayList<String> dias = new ArrayList<>();


        int z = 0;
        // Covers at most five days, fewer when the forecast holds less. Each day adds one entry to
        // all four lists, so they stay aligned.
        while (z < 5 && z < prediccion.cantidadDias()) {
            simbolos_dia.add(prediccion.getDia(z).getSimbolo());
            temperaturas_maximas.add(Integer.toString(configuracion.convertirTemperatura(prediccion.getDia(z).getTemperaturaMaxima())));
            temperaturas_minimas.add(Integer.toString(configuracion.convertirTemperatura(prediccion.getDia(z).getTemperaturaMinima())));
            // getDiaSemana indexes stringArray, which holds Sunday at 0.
            dias.add( stringArray[prediccion.getDia(z).getDiaSemana()].toUpperCase() );
            z++;
        }
        map_dia.putStringArrayList(DIA_SEMANA_KEY, dias);
        map_dia.putStringArrayList(TEMPERATURA_MAXIMA_DIA_KEY, temperaturas_maximas);
        map_dia.putStringArrayList(TEMPERATURA_MINIMA_DIA_KEY, temperaturas_minimas);
        map_dia.putIntegerArrayList(SIMBOLO_DIA_KEY, simbolos_dia);
        datamapArray.add(map_dia);

        // The equality holds once per request, when the last location is mapped. For example, with
        // 3 locations, two mapped synchronously and one reloading, the send happens inside update
        // when the third map is added.
        int cantidad = CatalogoLocalidades.getInstancia(this).getTodas().size();

        if (datamapArray.size() == cantidad) {
            putDataMapAndSend();
            // Removing the observer ends notifications for this request, and if onDestroy already
            // ran, the client it left connected is released now.
            CatalogoPredicciones.getInstancia(this).deleteObserver(this);
            if (destruido) mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The argument is cast to ArgumentosObserver. Only notifications from CatalogoPredicciones
        // are handled, and a location or forecast that can no longer be found is ignored.
        ArgumentosObserver args = (ArgumentosObserver)o;

        if(args.getClase().equals(CatalogoPredicciones.class)){
            CatalogoLocalidades localidades = CatalogoLocalidades.getInstancia(this);
            CatalogoPredicciones predicciones = CatalogoPredicciones.getInstancia(this);
            Localidad localidad = localidades.getById(args.getId_localidad());
            Prediccion pred = predicciones.getByLocalidad(args.getId_localidad());
            if(localidad != null && pred != null){
                mapeaPrediccionLocalidad(localidad, pred);
            }
        }
    }
}

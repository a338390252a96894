/*
 * Syncs weather localities from the phone onto the watch, then opens CardsActivity. onResume
 * connects the Google API client, and onConnected registers the data listener and sends an empty
 * "/sincro" message to every connected node; if no node is connected, CardsActivity opens at once.
 * When the phone writes a data item at "/movil_sincro", the ids not yet in the locality catalog
 * are each fetched with a POST search request. Each parsed reply goes to the predictions catalog,
 * which this activity observes. Saved, unparsable and failed ids all bump one counter, and
 * reaching the number of new ids opens CardsActivity; an arrow animation runs meanwhile.
 */
package aplicacion.tiempo;

import Util.Configuracion;
import Util.UpdateLocaleContext;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.wearable.activity.WearableActivity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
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

public class SyncActivity extends WearableActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, Observer {
	/**
	 * Path of the data item the phone writes; the listener ignores events on any other path.
	 */
	private static final String MOVIL_SINCRO="/movil_sincro";
	
	/**
	 * Key of the integer id list inside that item's data map.
	 */
	private static final String LOCALIDADES_SINCRO = "localidades_sincro";
	/**
	 * Message path sent to each node; the payload is empty, so the path alone carries the request.
	 */
	private static final String SINCRO = "/sincro";
	private GoogleApiClient mGoogleApiClient;
    private CatalogoLocalidadesWear cataLoc;
    private CatalogoPrediccionesWear catapred;
    /**
     * Static and reassigned on every onCreate; it is only registered once the client connects.
     */
    public static DataApi.DataListener miDataListener;
    private RequestQueue requestQueue;
    private JSONObject jsonBody;
    private AnimatorSet animatorSet;
    /**
     * tamano is the number of ids being fetched and contadorLocalidades the number finished; their
     * equality triggers navigation. Example: 3 new ids, one request error and two saved localities
     * give 1 + 2 = 3, so CardsActivity opens.
     */
    int tamano, contadorLocalidades=0;

    final String URL_BASE = "https://search.weather-service.example/tiempo/localidades/_search/template";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_layout);
        this.catapred= CatalogoPrediccionesWear.getInstancia(this);
        this.cataLoc=CatalogoLocalidadesWear.getInstancia(this);
	    // Built here but connected in onResume and disconnected in onPause, so the Wearable calls
	    // below only work between those two.
	    this.mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
	    // Captured so the anonymous listener can register this activity as an Observer and start
	    // intents from it.
	    final Activity activity=this;
	    miDataListener= new DataApi.DataListener()
	    {
		    @Override
		    public void onDataChanged(DataEventBuffer dataEventBuffer)
		    {
			    for(DataEvent event: dataEventBuffer)
			    {
				    String path = event.getDataItem().getUri().getPath();
				    if (MOVIL_SINCRO.equals(path))
				    {
					    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					    ArrayList<Integer> integerArrayPred= dataMapItem.getDataMap().getIntegerArrayList(LOCALIDADES_SINCRO);
					    ArrayList<Integer> nuevas=new ArrayList<Integer>();
					    tamano = integerArrayPred.size();
					    // Only ids that cataLoc cannot find are kept; known localities are not
					    // fetched again.
					    for(int i = 0; i < tamano; i++)
					    {
						    if(cataLoc.getById(integerArrayPred.get(i)) == null)
						    {
								nuevas.add(integerArrayPred.get(i));
						    }
					    }
					    // Both the target and the counter are reset before any request is queued,
					    // so a later data event starts a fresh count.
					    tamano=nuevas.size();
					    contadorLocalidades=0;
					    // Registered before the requests go out so no notification from catapred
					    // is missed.
					    catapred.addObserver((Observer) activity);
					    for(int id: nuevas)
					    {
						    agregarLocalidad(id);
					    }
					    // With no new ids nothing will ever call cuentaLocalidad or update, so
					    // navigation has to happen here.
					    if (tamano==0)
					    {

						    catapred.deleteObserver((Observer) activity);
                            Intent intent= new Intent((Activity)activity, CardsActivity.class);
                            startActivity(intent);
                        }
				    }
			    }
		    }
	    };
    }

    @Override
    public void onResume() {

        this.mGoogleApiClient.connect();
	    super.onResume();

        // The 50 ms delay lets layout run before relojaco's position and width are read for the
        // horizontal target.
        final AppCompatImageView flecha = (AppCompatImageView)findViewById(R.id.flecha);
	    final View relojaco = findViewById(R.id.relojaco);
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Left-Right
                ObjectAnimator posHorizontal= ObjectAnimator.ofFloat(flecha, "translationX", 0, relojaco.getX()-(relojaco.getMeasuredWidth()/2)+5);

                //UpDown
                ObjectAnimator posVertical= ObjectAnimator.ofFloat(flecha, "translationY", 0, -100);
                // The vertical move bounces between 0 and -100 and back every 500 ms without end;
                // the horizontal one restarts from 0 every 1000 ms.
                posVertical.setRepeatCount(ObjectAnimator.INFINITE);
                posVertical.setRepeatMode(ObjectAnimator.REVERSE);
                posVertical.setDuration(500);

                posHorizontal.setRepeatCount(ObjectAnimator.INFINITE);
                posHorizontal.setDuration(1000);
                posHorizontal.addListener(
                        new Animator.AnimatorListener() {
                    int contador = 0;

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // Each horizontal repeat advances the arrow's drawable level, wrapping
                        // from 22 back to 0.
                        contador = (contador + 1) % 23;
                        flecha.setImageLevel(contador);
                    }
                });

                // Cancels any earlier set so that resuming again does not leave two sets animating
                // the same view.
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(posHorizontal, posVertical);
                animatorSet.start();
            }
        }, 50);
    }

    public void agregarLocalidad(int id) {
        // The request queue is built on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Replaced on every call; the body holds the template parameters under "params" and the
        // template id under "template".
        jsonBody = new JSONObject();
        try {
            JSONObject jsonParams= new JSONObject();
            jsonParams.put("lang","titulo.es");
            jsonParams.put("lang_alt","titulo.es");
            jsonParams.put("jrq","jerarquia.es");
            jsonParams.put("jrq_alt","jerarquia.es");
            jsonParams.put("id",id);
            jsonParams.put("site","url."+"es");
	        // A selected country of 999 is sent as 0.
	        int paisSel=Configuracion.getInstancia(this).getPaisSeleccionado();
	        if(paisSel==999)
		        paisSel=0;
            jsonParams.put("ps",paisSel);

            jsonBody.put("params", jsonParams);

            JSONObject jsonTemp= new JSONObject();
            jsonTemp.put("id","weather_id_v1");
            jsonBody.put("template", jsonTemp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success hands the reply to sincronizaLaLocalidad; an error still counts the id as
        // finished so the total can reach tamano.
        JsonRequest<JSONObject> jsonRequets = new JsonObjectRequest(Request.Method.POST, URL_BASE, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sincronizaLaLocalidad(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cuentaLocalidad();
            }
        });
        jsonRequets.setTag(this);
        // The queue exists only after the first call, so onDestroy checks it for null.
        requestQueue.add(jsonRequets);
    }

    /**
     * A parsed locality is counted later, when catapred notifies update; an unparsable reply is
     * counted here straight away.
     */
    public void sincronizaLaLocalidad(JSONObject response) {
        Localidad localidadNueva= parseaJSonSeleccionado(response);
	    if(localidadNueva!=null){
		    this.catapred.actualizar(localidadNueva);
	    } else {
		    cuentaLocalidad();
	    }
    }

    /**
     * Shared completion step for failed ids; it mirrors the end of update.
     */
    private void cuentaLocalidad() {
        contadorLocalidades++;
        if(contadorLocalidades==tamano) {
            this.catapred.deleteObserver(this);
            Intent intent= new Intent(this, CardsActivity.class);
            startActivity(intent);
        }
    }


	@Override
	public void onPause() {
		// Stops the animation and the client while paused; onResume restarts both.
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		this.mGoogleApiClient.disconnect();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Runs on every connect, so each resume adds the listener again and sends a new sync
		// request.
		Wearable.DataApi.addListener(mGoogleApiClient, miDataListener);
		sendMessageToMobile();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	public void sendMessageToMobile() {
        // Runs on a background thread because getNodes blocks on await.
        new SyncActivity.Mensaje().execute();
	}

    private class Mensaje extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... args) {
            // The result is true only when no node is connected; onPostExecute then opens
            // CardsActivity because no phone can answer.
            Collection<String> nodes = getNodes();
            Boolean vacio = false;
            if(nodes.size()==0){
                vacio=true;
            }
            else {
                for (String node : nodes) {
                    sendMessage(node);
                }
            }
            return vacio;
        }

        @Override
        protected void onPostExecute(Boolean vacio) {
            super.onPostExecute(vacio);
            if (vacio) {
                acabaActividad();

            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Localidad notifications count; other data from the observable is ignored.
        if(data instanceof Localidad)
        {
            Localidad loc= (Localidad) data;
            // Saved to the locality catalog before counting, so it is stored when CardsActivity
            // opens.
            cataLoc.guardar(loc);
            contadorLocalidades++;
            if(contadorLocalidades==tamano) {
                this.catapred.deleteObserver(this);
                Intent intent= new Intent(this, CardsActivity.class);
                startActivity(intent);
            }
        }
    }
    private void acabaActividad() {
        Intent intent= new Intent(this, CardsActivity.class);
        startActivity(intent);
    }
    /**
     * Blocks until the connected-node list arrives, so it must not run on the main thread; the set
     * drops duplicate node ids.
     */
    private Collection<String> getNodes()
	{
		HashSet<String> results = new HashSet<>();
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
		for (Node node : nodes.getNodes())
		{
			results.add(node.getId());
		}
		return results;
	}
	private void sendMessage(String node)
	{
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node, SINCRO, new byte[0]);
    }


    /**
     * Returns null whenever any step below throws JSONException.
     */
    private Localidad parseaJSonSeleccionado(JSONObject response) {
        Localidad localidad=null;
        try {
	        // Only the first hit is read. If any required key is missing, a JSONException leaves
	        // the result null, and sincronizaLaLocalidad then counts it without saving it.
	        JSONObject source = response.getJSONObject("hits").getJSONArray("hits").getJSONObject(0)
			        .getJSONObject("_source");
            JSONObject titulo = source.getJSONObject("titulo");

	        String nombre = titulo.getString("es");

            int cod_pais = source.getInt("pais");

            JSONObject jerarquia = source.getJSONObject("jerarquia");

            JSONArray idioma = jerarquia.getJSONArray("es");

            // The first hierarchy entry is used; with four entries and pais 58 the second is
            // appended, e.g. "A, B".
            String provinciaS = idioma.getString(0);
            if(idioma.length()==4 && cod_pais==58){
                provinciaS=provinciaS.concat(", "+idioma.getString(1));
            }

            int id = source.getInt("id");
            String url;
            // Falls back to Localidad.getUrlDefault() when "url" or its "es" entry is absent.
            if (source.has("url")) {
                JSONObject urls = source.getJSONObject("url");
                if (urls != null && urls.has("es")) {
                    url = urls.getString("es");
                } else {
                    url = Localidad.getUrlDefault();
                }
            } else {
                url = Localidad.getUrlDefault();
            }
            int provincia_id= source.getInt("provincia");

            JSONObject coordenadas= source.getJSONObject("coordenadas");
            double longitud=coordenadas.getDouble("lon");
            double latitud =coordenadas.getDouble("lat");

            // The first-locality flag is true only when cataLoc holds zero localities at parse
            // time; the timestamp is the current time.
            localidad = new Localidad(id, nombre, provinciaS, provincia_id, url,
                    System.currentTimeMillis(), this.cataLoc.getCantidad() == 0, false, longitud, latitud, true);

        } catch (JSONException e) {

        }
        return localidad;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale transform is applied to the base context before the activity uses it.
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }
}

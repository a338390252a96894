/*
 * Shows forecast cards for each saved place in a GridViewPager with a page indicator, and offers a
 * list of actions: delete the current place, add one through BuscadorActivityWear, or open
 * SyncActivity. repintar picks the mode. Without an active network connection, which is always the
 * case on SDK 23 or lower, it shows an offline carousel from CatalogoPrediccion. Otherwise it
 * reloads predictions through CatalogoPrediccionesWear and observes it so update redraws via
 * drawUIConex, or it starts a first search when no predictions exist. onActivityResult reruns
 * repintar after searches, and taps on card views send the parent view's id to every connected
 * phone node.
 */
package aplicacion.tiempo;

import Util.UpdateLocaleContext;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WearableListView;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import prediccion.CatalogoLocalidadesWear;
import prediccion.CatalogoPrediccionesWear;
import prediccion.DiaWear;
import prediccion.HoraWear;
import prediccion.Localidad;
import prediccion.PrediccionSinConex;
import prediccion.PrediccionWear;

public class CardsActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        View.OnClickListener,WearableListView.ClickListener,Observer{
    private GoogleApiClient googleApiClient;
    /**
     * Message path used by sendMessage.
     */
    private String ARRANCAAPP = "/start";
    private GridViewPager pager;
    private DotsPageIndicator dotsPageIndicator;
    private AdapterCarruselRelojWear adapterCarruselRelojWear;
    private AdapterCarruselRelojSinConex adapterCarruselReloj;
    public CatalogoPrediccion catPred;
    /**
     * Id of the place to show first, read from the idLocalidad extra; 0 when absent.
     */
    private int localidadExtra = 0;
    private CatalogoPrediccionesWear catPredWear;
    /**
     * True only when the SDK is above 23 and the active network reports connected; it selects
     * which carousel repintar builds.
     */
    private boolean conectado = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prediccion);
        pager = (GridViewPager) findViewById(R.id.pager);
        repintar();
    }

    /**
     * Rerun after search results come back, so it rebuilds the client and the adapter each time.
     */
    private void repintar() {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            localidadExtra = extras.getInt("idLocalidad",0);
        dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        dotsPageIndicator.setPager(pager);
        if (Build.VERSION.SDK_INT > 23) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null){
                if (info.isConnected()) {
                    conectado = true;
                }
                else{
                    conectado = false;
                }
            }
            else{
                conectado = false;
            }
        }
        else{
            conectado = false;
        }
        // Disconnects the client from a previous run before a new one replaces it.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        if (!conectado){
            adapterCarruselReloj = new AdapterCarruselRelojSinConex();
            pager.setAdapter(adapterCarruselReloj);
            catPred = CatalogoPrediccion.getInstancia(this);
            drawUI();
        }
        else {
            catPredWear = CatalogoPrediccionesWear.getInstancia(this);
            if (catPredWear.getCantidad() > 0) {
                CatalogoLocalidadesWear catalogoLocalidadesWear = CatalogoLocalidadesWear.getInstancia(this);
                boolean recargar = false;
                // Asks for a reload of each saved place. When any call returns true, this activity
                // subscribes and drawing waits for update; otherwise the cards are drawn at once.
                for (int i = 0; i < catalogoLocalidadesWear.getCantidad(); i++) {
                    Localidad localidad = catalogoLocalidadesWear.getLocalByIndex(i);
                    if (catPredWear.recargar(localidad)){
                        catPredWear.addObserver(this);
                        recargar = true;
                    }
                }
                if (!recargar){
                    drawUIConex();
                }
            }
            else{
                // With no predictions yet, opens the search with request code 556, which
                // onActivityResult handles.
                Intent intent = new Intent(this, BuscadorActivityWear.class);
                startActivityForResult(intent,556);
            }
        }


    }

    /**
     * Builds one row per saved place: the current hour, annotated with the place name and the next
     * rain, followed by days 0 to 4, so each prediction must hold at least five days.
     */
    private void drawUIConex() {
        adapterCarruselRelojWear = new AdapterCarruselRelojWear(this);
        // Clears the pager before attaching the fresh adapter.
        pager.setAdapter(null);
        pager.setAdapter(adapterCarruselRelojWear);
        CatalogoLocalidadesWear catalogoLocalidadesWear = CatalogoLocalidadesWear.getInstancia(this);
        ArrayList<ArrayList<Object>> fragmentos = new ArrayList<>();
        int salto = 0;
        for (int i = 0; i < catalogoLocalidadesWear.getCantidad(); i++) {
            ArrayList<Object> prediccionDia = new ArrayList<>();
            Localidad localidad = catalogoLocalidadesWear.getLocalByIndex(i);
            PrediccionWear predicc = catPredWear.getByLocalidad(localidad.getId());
            DiaWear diaActual = predicc.getDia(0);
            HoraWear horaActual = diaActual.getHoraActual();
            horaActual.setNameLocalidad(localidad.getNombre());
            int horaActualSig = horaActual.getPosHora() + 1;
            boolean encontradaLluvia = false;
            // Scans only the rest of day 0, starting at the hour after the current one; the first
            // hour with nonzero lluvia gives the next-rain time and icon.
            while (horaActualSig < diaActual.getCantidadHoras() && !encontradaLluvia){
                HoraWear horaLluvia = (HoraWear) diaActual.getHoras().get(horaActualSig);
                if (horaLluvia.getLluvia() != 0){
                    horaActual.setProximaLluvia(horaLluvia.getFechaUnix());
                    // Symbols are folded before display: 2 and 3 become 5, 4 and 27 become 7, 25
                    // and 26 become 28, and others pass through unchanged, e.g. 3 is shown as 5.
                    int simbolo = horaLluvia.getSimbolo();
                    //Limpiamos la repeticion de los iconos.
                    if (simbolo == 2 || simbolo == 3){
                        simbolo = 5;
                    }
                    if (simbolo == 4 || simbolo == 27){
                        simbolo = 7;
                    }
                    if (simbolo == 25 || simbolo == 26){
                        simbolo = 28;
                    }
                    horaActual.setSimboloLluvia(simbolo);
                    encontradaLluvia = true;
                }
                horaActualSig++;
            }
            // When no rain is found later in the day, both the next-rain time and its symbol are
            // set to 0.
            if (!encontradaLluvia){
                horaActual.setProximaLluvia(0);
                horaActual.setSimboloLluvia(0);
            }
            prediccionDia.add(horaActual);
            for (int j =  0; j < 5; j++) {
                prediccionDia.add(predicc.getDia(j));
            }
            fragmentos.add(prediccionDia);
            // Records the row of the place given in the extra; row 0 is already the default, so
            // only a later row triggers a jump.
            if (localidad.getId() == localidadExtra)
                salto = i;
        }
        adapterCarruselRelojWear.addPrediciones(fragmentos);
        adapterCarruselRelojWear.notifyDataSetChanged();
        if (salto > 0)
            adapterCarruselRelojWear.setCurrentColumnForRow( salto,0);
    }

    /**
     * Offline mode: copies every stored prediction, in index order, into the offline adapter.
     */
    public void drawUI(){
        int cantLocalidades = catPred.getPredicciones().size();
        ArrayList<PrediccionSinConex> fragmentos = new ArrayList<>();
        for (int i = 0; i < cantLocalidades; i++){
            fragmentos.add(catPred.getPredicciones().valueAt(i));
        }
        adapterCarruselReloj.addPrediciones(fragmentos);
        adapterCarruselReloj.notifyDataSetChanged();
    }
    /**
     * Background sender: returns true when no node is connected, otherwise sends the id to each
     * node.
     */
    private class Mensaje extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... args) {
            Boolean result = false;

            Collection<String> nodes = getNodes();
            if (nodes.size() == 0) {
                result = true;
            } else {

                for (String node : nodes) {
                    sendMessage(node,args[0]);
                }

            }
            return result;
        }
    }
    /**
     * Blocking node lookup; it must only be called from a background thread such as Mensaje.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }
    private void sendMessage(String node,int idImg) {
        // The id travels as its decimal text, e.g. 2131 becomes the bytes of "2131".
        byte[] bites = String.valueOf(idImg).getBytes();
        Wearable.MessageApi.sendMessage(googleApiClient, node, ARRANCAAPP,bites);
    }

    public void sendMessageToMobile(int idImg) {
        Mensaje m = new Mensaje();
        m.execute(idImg);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onClick(View v) {
        abrirAppMovil(v);
    }

    /**
     * Sends the id of the tapped view's parent, and only while the client is connected.
     */
    public void abrirAppMovil(View v) {
        if (googleApiClient.isConnected())
            sendMessageToMobile(((View)v.getParent()).getId());


    }

    @Override
    public void onClick(WearableListView.ViewHolder v) {
        // Position 0 deletes the place in the current pager row, but only when more than one
        // prediction exists. Position 1 opens the search with code 555, and any other position
        // opens SyncActivity and closes this screen.
        int arg = v.getAdapterPosition();
        if (arg == 0) {
            if (catPredWear.getCantidad() > 1) {//Si tienes mas de 1 localidad.
                borrarLocalidad(pager.getCurrentItem().y);
            }
        }
        else if (arg == 1){
            Intent intent = new Intent(this, BuscadorActivityWear.class);
            startActivityForResult(intent,555);
        }
        else{
            Intent intent = new Intent(this, SyncActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555)//Codigo de peticion de busqueda de una nueva localidad.
            repintar();
        if (requestCode == 556){//Codigo de peticion de busqueda inicial.
            // After the first search, existing predictions mean the cards can be drawn; with none,
            // the activity closes.
            if (catPredWear.getCantidad() > 0){
                repintar();
            }
            else{
                finish();
            }
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from the observed catalogue redraws the connected cards.
        drawUIConex();
    }

    /**
     * Removes the place at the index and its prediction by the returned id, then restarts this
     * activity so every row is rebuilt.
     */
    public void borrarLocalidad(int indice){
        CatalogoLocalidadesWear catalogoLocalidadesWear = CatalogoLocalidadesWear.getInstancia(this);
        int idborrada = catalogoLocalidadesWear.borrar(indice);
        CatalogoPrediccionesWear catalogoPrediccionesWear = CatalogoPrediccionesWear.getInstancia(this);
        catalogoPrediccionesWear.borrar(idborrada);
        finish();
        Intent intent = new Intent(this,CardsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client and stops observing the catalogue subscribed in repintar.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        if (catPredWear != null)
            catPredWear.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context the activity uses goes through UpdateLocaleContext.Transform first.
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }
}

/*
 * Loads satellite items from the map data base URL with AppHelper's URL parameter and fills the
 * RecyclerView when the loader calls onListLoaded. The last viewed satellite, read from
 * RadarLoader's static last item, is shown as a shortcut that opens SateliteImagenActivity.
 * Whatever request returns, the shortcut is refreshed, so a satellite picked in the image screen
 * appears on the way back. onImageLoaded is required by RadarListener and does nothing here.
 */
package aplicacion.tiempo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import radar.RadarItem;
import radar.RadarListener;
import radar.RadarLoader;
import utiles.Analytics;
import utiles.AppHelper;
import utiles.ListDivider;
import utiles.MapData;
import utiles.ScreenStyle;

public class SatelitesListaActivity extends android.support.v7.a.d_2 implements View.OnClickListener, RadarListener {
	private ArrayList<RadarItem> satelliteList;
	private RadarLoader satelliteLoader;
	private RecyclerView satelliteRecycler;
	private SatelliteAdapter satelliteAdapter;

	@Override
    protected void onCreate (Bundle sis) {
		super.onCreate (sis);
        setContentView (R.layout.satelites);
        satelliteRecycler = (RecyclerView)findViewById (R.id.vista_satelite);

        AppHelper s = AppHelper.getInstance (this);
        MapData d = s.getMapData ();

		satelliteLoader = new RadarLoader ();
		// The listener is set before load so a callback fired during load reaches this activity;
		// satelliteRecycler is already assigned for it.
		satelliteLoader.setListener (this);
        // The request URL is the base URL followed by ?tipo=11&p= and the parameter from
        // AppHelper.
        satelliteLoader.load (d.getBaseUrl() + "?tipo=11&p=" + s.getUrlParam ());

		// The shortcut can be shown before the list arrives because it reads the loader's static
		// last item, not the loaded list.
		showLastSatellite ();

		LinearLayoutManager mLayoutManager = new LinearLayoutManager (this);
		satelliteRecycler.setLayoutManager(mLayoutManager);
		ListDivider itemDecoration = new ListDivider (this, 0);
		satelliteRecycler.addItemDecoration (itemDecoration);

        findViewById (R.id.cierra_satelites).setOnClickListener (this);
		findViewById (R.id.capa_ultimo_satelite).setOnClickListener (this);

  		ScreenStyle mLayout = new ScreenStyle (this);
		mLayout.setStatusBarTint (true);
		mLayout.setNavigationBarTint (true);
		mLayout.setTintAlpha (0);

		TextView texto = (TextView)findViewById (R.id.titulo_satelite);
		texto.setOnClickListener (this);
		Analytics.applyFont (texto, this, 3);
	}

	@Override
	public void onStart() {
		Analytics.getDataLayer (this).a ("openScreen", com.google.android.gms.c.c_2.a (new Object[]{"screenName", "Satelite Lista"}));
		super.onStart ();

	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// The request code is not checked, so every returning activity refreshes the shortcut.
		showLastSatellite ();
	}

	public void onClick (View v) {
		switch (v.getId ()) {
			case R.id.cierra_satelites:
			case R.id.titulo_satelite:
	        	finish ();
	        	break;
	        case R.id.capa_ultimo_satelite:
	        	startActivityForResult(new Intent(this, SateliteImagenActivity.class), 0);
				break;
	        default:
        }
    }

	private void showLastSatellite () {
		RadarItem last = RadarLoader.getLastItem();
		if(last != null){
			TextView ultimo = (TextView)findViewById (R.id.ultimo_satelite);
			ultimo.setText(last.getName());
			findViewById (R.id.capa_ultimo_satelite).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListLoaded () {
		AppHelper s = AppHelper.getInstance (this);
		s.refresh ();
		satelliteList = satelliteLoader.getItems ();
		// A null or empty result sets no adapter, so the list stays blank.
		if (satelliteList != null && !satelliteList.isEmpty ()) {
			satelliteAdapter = new SatelliteAdapter (satelliteList, this);
			satelliteRecycler.setAdapter (satelliteAdapter);
    	}
	}

	@Override
	public void onImageLoaded (Drawable d) {
		// Nothing to do here...
	}
}

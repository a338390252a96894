/*
 * Lists the radar names from the map data in a RecyclerView and shows the last used radar as a
 * shortcut. With exactly one radar it sets radar index 0 and opens MapaImagenActivity at once with
 * request code 0; when that returns, this activity finishes, so the list is never used. The
 * shortcut opens the same activity with request code 1, and on return the shortcut text is
 * refreshed from the radar index kept in AppHelper.
 */
package aplicacion.tiempo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import utiles.Analytics;
import utiles.AppHelper;
import utiles.ListDivider;
import utiles.MapData;
import utiles.ScreenStyle;

public class RadaresListaActivity extends android.support.v7.a.d_2 implements View.OnClickListener {

	private MapData userData;
	private ArrayList<String> radarNames;
	private RecyclerView radarList;
	private RadarAdapter radarAdapter;
	private AppHelper registry;

	@Override
    protected void onCreate (Bundle sis) {
		super.onCreate (sis);
        setContentView (R.layout.radares);

		registry = AppHelper.getInstance (this);
		userData = registry.getMapData ();

        // The array from getRadars is copied into an ArrayList for the adapter.
        radarNames = new ArrayList<> (Arrays.asList (userData.getRadars ()));

        radarList = (RecyclerView)findViewById(R.id.vista_radares);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager (this);
		radarList.setLayoutManager (mLayoutManager);
		ListDivider itemDecoration = new ListDivider (this, 0);
		radarList.addItemDecoration (itemDecoration);

		radarAdapter = new RadarAdapter (radarNames, this);
		radarList.setAdapter (radarAdapter);

        findViewById (R.id.cierra_radares).setOnClickListener (this);
		findViewById (R.id.capa_ultimo_radar).setOnClickListener (this);


        // With zero radars the else branch runs, and showLastRadar leaves the shortcut hidden.
        if(radarNames.size() == 1){
			registry.setRadarIndex (0);
			Intent j = new Intent(this, MapaImagenActivity.class);
			startActivityForResult(j, 0);
        } else {
			showLastRadar();
        }

  		ScreenStyle mLayout = new ScreenStyle (this);
		mLayout.setStatusBarTint (true);
		mLayout.setNavigationBarTint (true);
		mLayout.setTintAlpha (0);

		TextView texto = (TextView)findViewById (R.id.titulo_radar);
		Analytics.applyFont (texto, this, 3);
		texto.setOnClickListener (this);
	}

	@Override
	public void onStart() {
		Analytics.getDataLayer (this).a ("openScreen", com.google.android.gms.c.c_2.a (new Object[]{"screenName", "Radar lista"}));
		super.onStart ();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Code 0 is the single-radar jump, so returning from it also closes this list; code 1 is
		// the shortcut.
		if (requestCode == 0)
			finish ();
		else if (requestCode == 1)
			showLastRadar();
	}

	private void showLastRadar () {
		if(userData.getRadars().length > 0){
			TextView last = (TextView)findViewById (R.id.ultimo_radar);
			// The stored radar index must lie within the radar array, or this lookup throws.
			last.setText(userData.getRadars()[registry.getRadarIndex()]);
			findViewById (R.id.capa_ultimo_radar).setVisibility(View.VISIBLE);
		}
	}

	public void onClick (View v) {
        switch (v.getId ()) {
	        case R.id.cierra_radares:
	        case R.id.titulo_radar:
	        	finish ();
	        	break;
	        case R.id.capa_ultimo_radar:
    			Intent i = new Intent(this, MapaImagenActivity.class);
    			startActivityForResult(i, 1);        	
	        	break;
	        default:
	        	// nada
        }
    }
}

/*
 * Lists seven map types and, when the map data has more than one zone, adds a row of zone tabs.
 * The selected tab is tracked in seleccionado, an index into the parallel arrays botonera and ids;
 * a tab tap or a horizontal fling on the scroll view moves it through selectMapById. Tapping a map
 * button clears the map store and frame cache and opens MapaImagenActivity with the button's
 * index, the selected zone and the button's label. The title and the close button finish the
 * activity.
 */
package aplicacion.tiempo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cache.FrameCache;
import utiles.Analytics;
import utiles.AppHelper;
import utiles.IdGenerator;
import utiles.MapData;
import utiles.MapStore;
import utiles.ScreenStyle;

public class MapasListaActivity extends android.support.v7.a.d_2 implements View.OnClickListener {
	
	/**
	 * Built only when there is more than one zone; with one zone botonera and ids stay null and no
	 * tab or swipe code touches them.
	 */
	private RelativeLayout[] botonera;
	private int seleccionado;
	private int[] ids;

	@Override
    protected void onCreate (Bundle sis) {
		super.onCreate (sis);
        setContentView (R.layout.mapas);

		MapData d = AppHelper.getInstance (this).getMapData ();

		TextView texto = (TextView)findViewById (R.id.titulo_mapa);
		Analytics.applyFont (texto, this, 3);
		texto.setOnClickListener (this);
        
        final ArrayList<String> l = d.getMapZones ();
        if (l.size () > 1) {
			IdGenerator gen = IdGenerator.getInstance ();
			ids = new int[l.size ()];

			LinearLayout zonas;
			botonera = new RelativeLayout[l.size ()];
			// Four or more zones go into mapas_zonas, while two or three replace whatever
			// capa_mapas_zonas held.
			if (l.size () > 3)
	    		zonas = (LinearLayout)findViewById (R.id.mapas_zonas);
			else {
				zonas = (LinearLayout)findViewById (R.id.capa_mapas_zonas);
				zonas.removeAllViews ();
			}
			for (int i = 0; i < l.size (); i++) {

				botonera[i] = (RelativeLayout)getLayoutInflater ().inflate (R.layout.boton_mapas, null);
				// Each tab gets a generated id, stored in ids at the same index, so selectMapById
				// can turn a clicked id back into a position.
				ids[i] = gen.nextId ();
				botonera[i].setId (ids[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1.f;
				botonera[i].setLayoutParams (params);


				RelativeLayout boton = (RelativeLayout)botonera[i].findViewById (R.id.boton_mapa);
				texto = (TextView)boton.findViewById (R.id.texto_boton_mapa);

				// Each zone name must be the name of a string resource, since getIdentifier looks
				// it up by name and its text is shown upper-cased.
				texto.setText (getResources ().getString (getResources ().getIdentifier (l.get (i), "string", getPackageName ())).toUpperCase ());

				Analytics.applyFont (texto, this, 3);



				boton.setOnClickListener (this);

				// The first tab starts highlighted to match seleccionado, which is set to 0 below.
				if (i == 0) {
					((FrameLayout)botonera[i].findViewById (R.id.seleccion_hoy)).setVisibility (View.VISIBLE);
					texto.setTextColor (Color.WHITE);
				}

				zonas.addView (botonera[i]);
			}

			// horizontal swipes move the selection to the next or previous zone
			final GestureDetector gestureDetector = new GestureDetector (this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					try {

						// A fling that drifts more than 200 px vertically is left to the scroll
						// view.
						if (Math.abs (e1.getY () - e2.getY ()) > 200)
							return false;

						// A right-to-left swipe longer than 120 px and faster than 200 px/s moves
						// to the next zone, wrapping: with 3 zones and seleccionado 2, n becomes 3
						// and then 0.
						if (e1.getX () - e2.getX () > 120 && Math.abs (velocityX) > 200) {
							int n = seleccionado + 1; if (n == l.size ()) n = 0;
							selectMapById (botonera[n].getId ());
							return false;
						}

						if (e2.getX () - e1.getX () > 120 && Math.abs (velocityX) > 200) {
							// A left-to-right swipe moves back, wrapping from 0 to the last zone,
							// so with 3 zones n goes from -1 to 2.
							int n = seleccionado - 1; if (n < 0) n = l.size () - 1;
							selectMapById (botonera[n].getId ());
							return false;
						}
					} catch (Exception e) {
						// nothing
					}
					// Every branch returns false, so a fling is not reported as consumed.
					return false;
				}
			});

			View.OnTouchListener o = new View.OnTouchListener () {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent (event);
				}
			};

			View scrollView = findViewById (R.id.scrollView);
			scrollView.setOnTouchListener (o);

		}
		else {
			LinearLayout zona = (LinearLayout)findViewById (R.id.capa_mapas_zonas);
			zona.setVisibility (View.GONE);
		}

        seleccionado = 0;
        
	    int c = 7;
		final View[] botones = new View[c];
	    botones [0] = (View)findViewById (R.id.mapas_sqly1);
	    botones [1] = (View)findViewById (R.id.mapas_sqly2);
	    botones [2] = (View)findViewById (R.id.mapas_sqly3);
	    botones [3] = (View)findViewById (R.id.mapas_sqly4);
	    botones [4] = (View)findViewById (R.id.mapas_sqly5);
	    botones [5] = (View)findViewById (R.id.mapas_sqly6);
	    botones [6] = (View)findViewById (R.id.mapas_sqly7);

	    findViewById (R.id.cierra_mapas).setOnClickListener (this);

	    // Each of the seven buttons slides in from the bottom, staggered by 200 ms: button 0
	    // starts at 200 ms, button 6 at 1400 ms.
	    for (int i = 0; i < c; i++) {
        	Animation animation = AnimationUtils.loadAnimation (this, R.anim.slide_in_bottom);
			// The index is copied to a final local so each listener captures its own button
			// number.
			final int index = i;
			botones[index].setOnClickListener (new View.OnClickListener() {
				public void onClick (View view) {
					abreMapa ((ViewGroup)view, index);
				}
			});
	    	animation.setStartOffset ((i + 1) * 200);
	        botones[i].startAnimation (animation);
	    }

  		ScreenStyle mLayout = new ScreenStyle (this);
		mLayout.setStatusBarTint (true);
		mLayout.setNavigationBarTint (true);
		mLayout.setTintAlpha (0);
	}

	@Override
	public void onStart() {
		Analytics.getDataLayer (this).a ("openScreen", com.google.android.gms.c.c_2.a (new Object[]{"screenName", "Mapa lista"}));
		super.onStart ();
	}

	public void onClick (View v) {
        switch (v.getId ()) {
	        case R.id.boton_mapa:
				// The listener sits on the inner boton_mapa, so the id that matches ids comes from
				// its inflated parent.
				int id = ((View)v.getParent ()).getId ();
				selectMapById (id);
	            break;
	        case R.id.titulo_mapa:
	        case R.id.cierra_mapas:
				finish ();
	        	break;
        }
    }

	private void abreMapa (ViewGroup cont, int tipo) {
		MapStore mapas = AppHelper.getInstance (getApplicationContext ()).getMapStore ();
		if (mapas != null) mapas.clear ();
		FrameCache.clear ();

    	Intent i = new Intent (this, MapaImagenActivity.class);
    	i.putExtra ("mapa", true);
    	i.putExtra ("tipo", tipo);
    	i.putExtra ("zona", seleccionado);
    	// The clicked button's child at position 1 must be the TextView with the map name.
    	i.putExtra ("nombre_mapa", ((TextView)cont.getChildAt (1)).getText ());
    	startActivity	(i);
	}

	private void selectMapById (int id) {
		// Dims the current tab to translucent white and hides its marker (8 is View.GONE), then
		// highlights the tab whose id matches; if no id matches, seleccionado falls back to 0.
		FrameLayout caja = (FrameLayout)botonera[seleccionado].findViewById (R.id.seleccion_hoy);
		TextView texto = (TextView)((RelativeLayout)botonera[seleccionado].findViewById (R.id.boton_mapa)).findViewById (R.id.texto_boton_mapa);
		texto.setTextColor (Color.parseColor ("#60ffffff"));
		caja.setVisibility (8);
		int n = 0;
		for (int i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				caja = (FrameLayout)botonera[i].findViewById (R.id.seleccion_hoy);
				caja.setVisibility (View.VISIBLE);
				texto = (TextView)botonera[i].findViewById (R.id.boton_mapa).findViewById (R.id.texto_boton_mapa);
				texto.setTextColor (Color.WHITE);
				n = i;
			}
		}

		seleccionado = n;
	}

}

/*
 * Shows satellite images on a landscape tablet screen. onCreate asks a RadarLoader for the item
 * list, and the loader calls back onDataLoaded, which fills the RecyclerView, selects the first
 * item and calls loadCurrentRadar. That method has the selected item load its image, which returns
 * through onImageLoaded into the TouchImageView. Tapping the close button or the title finishes
 * the activity.
 */
package aplicacion.tiempoTablet;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.a.d_2;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aplicacion.tiempo.R;
import aplicacion.tiempo.RadarAdapter2;

import radar.RadarItem;
import radar.RadarListener;
import radar.RadarLoader;

import java.util.ArrayList;

import utiles.TouchImageView;
import utiles.Analytics;
import utiles.AppHelper;
import utiles.MapData;
import utiles.ScreenStyle;

public class SateliteTabletActivity extends d_2 implements
		OnClickListener, RadarListener {

	private RadarLoader loader;

	private ArrayList<RadarItem> radars;

	private RecyclerView radarList;

	private RadarAdapter2 adapter;

	private RadarItem currentRadar;

	private TouchImageView satelliteImage;
	
	private ProgressBar loadingBar;
	
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.radar_tablet);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		AppHelper helper = AppHelper.getInstance(this);
		MapData data = helper.getMapData();

		loader = new RadarLoader();
		loader.setListener(this);
		// The listener is set before load so that the loader's result reaches onDataLoaded; the
		// URL is the map data URL with tipo=11 and the client id appended as query parameters.
		loader.load(data.getUrl() + "?tipo=11&p=" + helper.getClientId());

		radarList = (RecyclerView) findViewById(R.id.vista_radares);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		radarList.setLayoutManager(manager);

		findViewById(R.id.cierra_mapas).setOnClickListener(this);
		
		loadingBar = (ProgressBar) findViewById(R.id.loading_satelite);
		
		title = (TextView) findViewById(R.id.titulo_mapa);
		title.setText(R.string.satelite);
		title.setOnClickListener(this);

		final FrameLayout imagenLayout = (FrameLayout) findViewById(R.id.main_imagen_mapa);
		// The image view is built in code and added to the frame to fill it, anchored left and
		// centred vertically.
		satelliteImage = new TouchImageView(this);
		FrameLayout.LayoutParams imagenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		imagenParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		satelliteImage.setAdjustViewBounds(true);
		satelliteImage.setLayoutParams(imagenParams);
		imagenLayout.addView(satelliteImage);
		
        findViewById(R.id.controls_mapa).setVisibility(View.GONE);
        
        RelativeLayout cabeceraLayout = (RelativeLayout) findViewById(R.id.cabecera_mapas);
        // The header is one third of TiempoTabletActivity.screenWidth, read once when the activity
        // is created.
        cabeceraLayout.getLayoutParams().width = TiempoTabletActivity.screenWidth / 3;

		ScreenStyle style = new ScreenStyle(this);
		style.setHeaderVisible(true);
		style.setFooterVisible(true);
		style.setDimming(0.0F);
		
		Analytics.configure(title, this, 3);
		
		Analytics.getTracker(this).sendEvent("openScreen", com.google.android.gms.c.c_2.a(new Object[]{
				"screenName", "Satelites tablet"}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the close button and the title end the screen.
		case R.id.cierra_mapas:
		case R.id.titulo_mapa:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataLoaded() {
		AppHelper.getInstance(this).hideLoading();
		radars = loader.getItems();

		// With a null or empty list the method returns early, so no adapter is set and no image is
		// requested.
		if (radars == null || radars.isEmpty())
			return;

		adapter = new RadarAdapter2(radars, this);
		radarList.setAdapter(adapter);

		// Selection is stored statically in RadarLoader, and loadCurrentRadar reads it back with
		// getSelected.
		RadarLoader.select(radars.get(0));
		
		loadCurrentRadar();
	}

	@Override
	public void onImageLoaded(Drawable image) {
		AppHelper.getInstance(this).hideLoading();
		// A null image keeps the previous drawable, but the progress bar is still hidden.
		if (image != null)
			satelliteImage.setImageDrawable(image);
		loadingBar.setVisibility(View.GONE);
	}


	/**
	 * The progress bar is shown first and is hidden only in onImageLoaded, so if nothing is
	 * selected it stays visible.
	 */
	public void loadCurrentRadar() {
		loadingBar.setVisibility(View.VISIBLE);
		currentRadar = RadarLoader.getSelected();

		if (currentRadar != null) {
			currentRadar.setListener(this);
			currentRadar.load();
		}
	}

}

/*
 * Shows a satellite image chosen from a list downloaded from the selected country's server. Each
 * onResume requests that list, parseSatelliteXml turns its XML into entries in the shared
 * HistoryCache, and refreshSatellite then animates the layers button and loads the image for the
 * type saved in preferences. onPause cancels both request tags and onDestroy clears the cache. The
 * menu key, toolbar and back key open or close the drawer, and back collapses the layers button
 * before leaving the screen.
 */
package aplicacion;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import aplicacion.tiempo.R;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ads.AdManager;

import analytics.AnalyticsTracker;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import app.history.HistoryCache;
import app.history.HistoryEntry;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import requests.RequestManager;
import requests.RequestTag;

import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

public class SateliteImagenActivity extends AppCompatActivity {
	/**
	 * Created in code in onCreate and added to the main frame rather than inflated.
	 */
	utiles.SatelliteImageView satelliteImage;
	FloatingActionButton layersFab;
	DrawerLayout drawer;
	private Toolbar toolbar;
	private RequestManager requestQueue;
	ProgressBar loadingBar;
	boolean isTablet;
	Resources resources;
	/**
	 * Singleton cache of satellite entries: parseSatelliteXml fills it, loadSatelliteImage looks
	 * up entries by type, animateFab reads labels and onDestroy clears it.
	 */
	HistoryCache satelliteStore;
	AppSettings preferences;
	private Locality countryConfig;

	/**
	 * Snapshot of the labels taken in animateFab; the layer list adapter is built from it.
	 */
	private ArrayList<String> satelliteNames;

	/**
	 * Null until setupLayerList first runs; a non-null value marks the list as already built.
	 */
	private ListView layerList;

	@Override
	protected void attachBaseContext(Context baseContext) {
		super.attachBaseContext(DateTimeUtils.applyLocale(baseContext));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing the menu key toggles the start drawer, and the event still goes on to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			if (drawer != null) {
				if (!drawer.isDrawerOpen(Gravity.START))
					drawer.openDrawer(Gravity.START);
				else drawer.closeDrawer(Gravity.START);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then collapses an expanded layers button, and only then
		// leaves; without a drawer layout the same order applies minus the first step.
		if (drawer != null) {
			if (drawer.isDrawerOpen(Gravity.START))
				drawer.closeDrawer(Gravity.START);
			else {
				if (layersFab.isExpanded()) {
					layersFab.setExpanded(false);
				}
				else {
					super.onBackPressed();
					finish();
				}
			}
		} else {
			if (layersFab.isExpanded()) {
				layersFab.setExpanded(false);
			}
			else {
				super.onBackPressed();
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeManager themeMgr = ThemeManager.getInstance(this);
		setTheme(themeMgr.getCurrentTheme().getThemeForTemperature(0).getStyleId());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.satelite_imagen);

		isTablet = AppUtils.isTabletScreen(this);
		resources = getResources();

		drawer = findViewById(R.id.drawerLayout);
		toolbar = findViewById(R.id.cabecera_satelite_imagen);
		layersFab = findViewById(R.id.despliega_capas);
		loadingBar = findViewById(R.id.loading_map);
		// Shown from the start; loadSatelliteImage hides it when there is nothing to load.
		loadingBar.setVisibility(View.VISIBLE);

		preferences = AppSettings.getInstance(this);
		countryConfig = PaisesControlador.getInstance(this).getSelectedCountry();
		satelliteImage = new utiles.SatelliteImageView(this);

		FrameLayout frameLayout = findViewById(R.id.main_imagen_satelite);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
		satelliteImage.setAdjustViewBounds(true);
		// setAdjustViewBounds switches to FIT_CENTER; zoom draws through the image matrix
		satelliteImage.setScaleType(ImageView.ScaleType.MATRIX);
		satelliteImage.setLayoutParams(layoutParams);

		frameLayout.addView(satelliteImage);

		requestQueue = RequestManager.getInstance(this);

		satelliteStore = HistoryCache.getInstance(this);

		// Blank title until loadSatelliteImage sets the chosen satellite's label.
		toolbar.setTitle(" ");

		setSupportActionBar(toolbar);

		// Landscape tablets show a back arrow and other layouts the hamburger icon; the same
		// listener handles both.
		if (isTablet && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			toolbar.setNavigationIcon(R.drawable.atras);
		else toolbar.setNavigationIcon(R.drawable.hamburguesa);

		toolbar.setNavigationOnClickListener(new SateliteDrawerToggleListener(this));
		toolbar.setTitleTextColor(Color.WHITE);

		AchievementRepository achievementRepository = AchievementRepository.getInstance(this);
		Achievement achievement = achievementRepository.getAchievement(EnumLogro.EXPERT);


		// Progress goes up by one only while EXPERT is still locked and the satellites flag is
		// unset; setting the flag first keeps later visits from counting again.
		if (achievement.getUnlockedTime() == 0L && !preferences.isLogro02Satelites()) {
			preferences.setLogro02Satelites(true);
			achievementRepository.updateProgress(this, EnumLogro.EXPERT, achievement.getProgress() +1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the singleton cache, so the next visit rebuilds it from a fresh list.
		satelliteStore.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending list and image requests by tag; onResume requests the list again.
		requestQueue.cancel(RequestTag.SATELLITE_LIST);
		requestQueue.cancel(RequestTag.SATELLITE_IMG);
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.getInstance(this).trackResume(this);

		preferences.markLastTimeOpen();

		if (isTablet) AdManager.getInstance(this).loadBanner(this);

		// List URL is the country's forecast host with tipo=11 and the profile's country id as
		// query parameters.
		String url2 = countryConfig.getForecastUrl() + "/peticionMovil.php?tipo=11&p=" + preferences.getIdPaisPerfil();
		StringRequest request2 = new StringRequest(Request.Method.GET, url2,
				new SateliteListLoadedListener(this),
				new SateliteErrorListener(this));
		requestQueue.add(request2, RequestTag.SATELLITE_LIST);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance(this).trackScreen(this, "satelites");
	}

	/**
	 * Expects root, then a container, then sibling entry elements, each with zona, imagen and tipo
	 * attributes. Text between elements (whitespace) is skipped. A missing attribute or a
	 * non-numeric tipo throws, and nothing here catches it.
	 */
	void parseSatelliteXml(final String xmlResponse) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Sin DOCTYPE no se resuelven entidades externas
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// El parser no admite la opción; se sigue sin ella
		}
		DocumentBuilder db;
		// doc stays null when parsing fails, which leads to the branch that clears the image.
		Document doc = null;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlResponse));
			doc = db.parse(is);
		} catch (Exception e) {
			e.printStackTrace();

		}

		if (doc != null && doc.hasChildNodes() && doc.getFirstChild().hasChildNodes()) {

			// Primer nodo de satélite del documento
			Node lista = nextElement(doc.getDocumentElement().getFirstChild());
			// Goes one level further down, skipping whitespace text nodes, to reach the first
			// entry.
			Node nodoTipoSatelite = lista != null ? nextElement(lista.getFirstChild()) : null;

			if (nodoTipoSatelite != null && nodoTipoSatelite.getAttributes() != null) {

				NamedNodeMap atributosSatelite = nodoTipoSatelite.getAttributes();
				String zona = atributosSatelite.getNamedItem("zona").getNodeValue();
				String imagen = atributosSatelite.getNamedItem("imagen").getNodeValue();
				int tipo = Integer.parseInt(atributosSatelite.getNamedItem("tipo").getNodeValue());

				HistoryEntry satelliteType = new HistoryEntry(zona, imagen, tipo);

				// Skips an entry the cache already reports having, so parsing the same list twice
				// adds nothing.
				if (!satelliteStore.contains(satelliteType))
					satelliteStore.add(satelliteType);

				// Loop through the rest looking for more
				while ((nodoTipoSatelite = nextElement(nodoTipoSatelite.getNextSibling())) != null) {

					atributosSatelite = nodoTipoSatelite.getAttributes();
					zona = atributosSatelite.getNamedItem("zona").getNodeValue();
					imagen = atributosSatelite.getNamedItem("imagen").getNodeValue();
					tipo = Integer.parseInt(atributosSatelite.getNamedItem("tipo").getNodeValue());

					satelliteType = new HistoryEntry(zona, imagen, tipo);

					if (!satelliteStore.contains(satelliteType))
						satelliteStore.add(satelliteType);
				}

			} else {

				// With no entry found the image is cleared, and refreshSatellite below still runs.
				satelliteImage.setImageResource(0);

			}
		} else {
			satelliteImage.setImageResource(0);

		}

		// Runs on every path, failed parses included; with an empty cache it ends by hiding the
		// loading bar.
		refreshSatellite();
	}

	// The node itself when it is an element, else the next element sibling, or null
	private static Node nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return node;
	}

	// Animates the layers button and loads the selected satellite image
	private void refreshSatellite() {
		animateFab();
		// The type saved in preferences is the lookup key passed to getEntry.
		loadSatelliteImage(preferences.getSatSel());
	}

	// Loads the image of the selected satellite
	final void loadSatelliteImage(int tipo) {

		loadingBar.setVisibility(View.VISIBLE);

		// With an empty cache it hides the loading bar and returns.
		if (satelliteStore.isEmpty())	{
			loadingBar.setVisibility(View.GONE);
			return;
		}

		// A null entry means the saved type is missing from the current list; the bar is hidden
		// and the current image stays.
		HistoryEntry type = satelliteStore.getEntry(tipo);

		if (type != null) {

			toolbar.setTitle(type.getLabel());

			String url = type.getKey();
			// The entry key is the image URL; a maximum size of 0 by 0 asks Volley not to
			// downscale, and a null bitmap config leaves the decoder's default.
			ImageRequest imageRequest = new ImageRequest(url,
					new SateliteImageLoadListener(this), 0, 0, ImageView.ScaleType.CENTER, null, new SateliteErrorListener(this));
			requestQueue.add(imageRequest, RequestTag.SATELLITE_IMG);
		} else {
			loadingBar.setVisibility(View.GONE);
		}

	}

	private void animateFab() {

		// Labels are refreshed even when the cache is empty.
		satelliteNames = satelliteStore.getLabels();

		if (!satelliteStore.isEmpty()) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.escala_in);
			animation.setDuration(400);
			animation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
			layersFab.show();
			// Pivot at the button's centre so the scale grows from the middle; both values are 0
			// until the button has been laid out.
			layersFab.setPivotX(layersFab.getWidth()/2);
			layersFab.setPivotY(layersFab.getHeight()/2);

			animation.setAnimationListener(new SateliteAnimationListener(this));

			layersFab.startAnimation(animation);
		}
	}

	// Builds the layer list the first time it is needed
	final void setupLayerList() {
		// Builds only once; later calls keep the adapter made from the satelliteNames list held at
		// that first call.
		if (layerList == null) {

			findViewById(R.id.scrim).setOnClickListener(new SateliteSetChoiceListener(this));

			layerList = findViewById(R.id.lista_elementos);
			layerList.setOnItemClickListener(new SateliteItemClickListener(this));

			ArrayAdapter<String> lista = new ArrayAdapter<>(SateliteImagenActivity.this, R.layout.texto_oscuro, satelliteNames);
			layerList.setAdapter(lista);
		}
	}
}

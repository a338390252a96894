/*
 * Shows a sequence of downloaded weather frames with play and seek controls, either as overlays on
 * a map (when the "mapa" extra is true) or as a flat image in a zoomable view. onCreate builds the
 * controls for the chosen mode; map mode starts loading from the callback registered with the map,
 * and radar mode starts at once through showRadar. loadFrameSet resets the controls, clears both
 * caches and creates a FrameLoader, and loadFrames (the listener callback) retries until
 * FrameCache holds frames, then calls setupSeekBar. From then on each seekbar progress step picks
 * a frame: TimeSeekListener shows it if it is loaded, or requests it and checks again every
 * second. The fields frames, currentFrame, playPosition, waitingForFrame and animator are shared
 * by all of these paths, so every new selection rebuilds them in that order.
 */
package aplicacion.tiempoTablet;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.a.d_2;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import aplicacion.tiempo.R;
import aplicacion.tiempo.RadarAdapter;

import radar.Frame;
import radar.FrameCache;
import radar.FrameListener;
import radar.FrameLoader;

import com.c.a.j;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import utiles.AppHelper;
import utiles.Analytics;
import utiles.IdGenerator;
import utiles.LocationCallback;
import utiles.LocationHelper;
import utiles.MapData;
import utiles.PermissionUtils;
import utiles.RadarSettings;
import utiles.ScreenStyle;
import utiles.TouchImageView;
import utiles.VerticalSeekBar;

/**
 * Implements View.OnClickListener for every tab, zone and close control, FrameListener for the
 * loader callbacks, and LocationCallback for placing the user's marker.
 */
@SuppressWarnings("deprecation")
public class MapaTabletActivity extends d_2 implements View.OnClickListener, FrameListener, e_2, LocationCallback
{
	private com.google.android.gms.maps.c_2 googleMap;
	/**
	 * Index into zoneButtons, zoneIds and the map data's zone bounds list; the first zone (0) is
	 * selected at start.
	 */
	private int selectedZone;
	/**
	 * The tab currently shown. highlightTab reads it to find the child of contenedor_mapas to
	 * un-highlight, and selectTab copies pendingMapIndex into it afterwards.
	 */
	private int selectedMapIndex = 0;
	private int pendingMapIndex = 0;
	private LinearLayout zonesLayout;
    private RecyclerView radarList;
	private RadarAdapter radarAdapter;
	private TouchImageView radarImage;
	private SeekBar timeSeekBar;
	private TextView timeText;
	private ImageButton playButton;
	private SimpleDateFormat dateFormat;
	private MapData.MapBounds currentBounds;
	private AppHelper appHelper;
	private MapData mapData;
	private RelativeLayout[] zoneButtons;
	private int[] zoneIds;
	private j animator = null;
	/**
	 * Saved playback time in ms at 1000 ms per seekbar step, so dragging to step 4 stores 4000;
	 * pausePlayback and resumePlayback pass it to and from the animator.
	 */
	private long playPosition;
	/**
	 * Set when playback was paused because the next frame had not loaded; showFrameAt resumes
	 * playback and clears it once that frame is displayed.
	 */
	private boolean waitingForFrame = false;
	private boolean isMapMode;
	private ArrayList<Frame> frames;
	private FrameLoader.LoadTask loadTask;
	private FrameLoader.FrameTask frameTask;
	private FrameLoader frameLoader;
	/**
	 * Last progress reported to the seekbar listener. showFrameAt acts only when its index still
	 * equals this, so delayed re-checks for an index the user has moved away from stop.
	 */
	private int currentFrame;
	private MarkerOptions marker;
	/**
	 * Number of one-second retries loadFrames has made while FrameCache was empty; it is reset to
	 * 0 once frames arrive.
	 */
	private int retryCount = 0;
	private ProgressBar loadingBar;
	private ArrayList<String> zoneNames;

	@Override
	public void a(com.google.android.gms.maps.c_2 googleMap)
	{
		this.googleMap = googleMap;
		if(this.googleMap != null)
		{
			// Location updates start only with fine-location permission, or when SDK_INT is 21 or
			// lower, and only if the helper reports location as enabled.
			if(utiles.PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || Build.VERSION.SDK_INT <= 21)
			{
				LocationHelper locationHelper = new LocationHelper(this);
				if (locationHelper.isEnabled())
				{
					locationHelper.setCallback(this);
					locationHelper.start();
				}
			}
			// The callback registered here loads the first map tab for the first zone; selectMap
			// needs googleMap to be set first, which the line above ensures.
			this.googleMap.a(new com.google.android.gms.maps.c_2.a_2()
			{
				@Override
				public void a()
				{
					selectMap(0, 0);
				}
			});
			this.googleMap.a(1);
		}
	}

	/**
	 * Builds bounds from the two corners of currentBounds and moves the map to them. A
	 * NullPointerException, for instance with googleMap still null, is swallowed so the frame load
	 * in selectMap still runs.
	 */
	private void fitMapBounds()
	{
		LatLngBounds.a_2 builder = new LatLngBounds.a_2();
		builder.a(currentBounds.southwest);
		builder.a(currentBounds.northeast);
		try
		{
			googleMap.a(com.google.android.gms.maps.b_2.a(builder.a(), 1));
		}catch(NullPointerException e){}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appHelper = AppHelper.getInstance(this);
		mapData = appHelper.getMapData();
		dateFormat = new SimpleDateFormat(getResources().getString(R.string.fecha_default));
		// A missing extra means false, which selects radar mode.
		isMapMode = getIntent().getBooleanExtra("mapa", false);
		if(isMapMode)
		{
			setContentView(R.layout.mapa_tablet);
			Analytics.getInstance(this).pushEvent("openScreen", com.google.android.gms.c.c_2.a("screenName", "Mapa tablet"));
		}
		else
		{
			setContentView(R.layout.radar_tablet);
			Analytics.getInstance(this).pushEvent("openScreen", com.google.android.gms.c.c_2.a("screenName", "Radares tablet"));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Forzar orientacion horizontal
		final TextView titulo = (TextView) findViewById(R.id.titulo_mapa);
		titulo.setOnClickListener(this);
		Analytics.applyTypeface(titulo, this, 3);
		playButton = (ImageButton) findViewById(R.id.play_mapa);
		playButton.setSelected(false);
		timeSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_mapa);
		// The PlayToggleListener field initializer reads timeSeekBar.getMax(), so the seekbar must
		// be looked up before this line; the constructor also creates the first animator.
		playButton.setOnClickListener(new PlayToggleListener());
		if(isMapMode)
		{
			// The fragment goes into main_imagen_mapa, and this activity is passed to it so that
			// the map instance reaches a(...) above.
			SupportMapFragment supportMapFragment = (SupportMapFragment) new SupportMapFragment();
			f().a().a(R.id.main_imagen_mapa, supportMapFragment).a();
			supportMapFragment.a(this);
			titulo.setText(R.string.mapas_mapa);
			zoneNames = mapData.getZoneNames();
			int zoneCount = zoneNames.size();
			(((LinearLayout) findViewById(R.id.cabecera_mapas))).getLayoutParams().width = TiempoTabletActivity.screenWidth / 3;
			// Zone buttons are built only for two or more zones; with one zone the zone container
			// is hidden and selectedZone stays 0.
			if(zoneCount > 1)
			{
				(((LinearLayout) findViewById(R.id.capa_mapas_zonas))).getLayoutParams().width = TiempoTabletActivity.screenWidth / 3;
				IdGenerator idGenerator = IdGenerator.getInstance();
				this.zoneIds = new int[zoneCount];
				this.zoneButtons = new RelativeLayout[zoneCount];
				// More than three zones go into mapas_zonas; three or fewer replace the existing
				// children of capa_mapas_zonas.
				if (zoneCount > 3) this.zonesLayout = (LinearLayout) this.findViewById(R.id.mapas_zonas);
				else
				{
					this.zonesLayout = (LinearLayout) this.findViewById(R.id.capa_mapas_zonas);
					this.zonesLayout.removeAllViews();
				}
				// Both sizes -1 (MATCH_PARENT) with weight 1 make the buttons share the container
				// width equally.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
				layoutParams.weight = 1.0F;
				RelativeLayout intermedioLayout;
				TextView boton;
				Resources resources;
				for (int f = 0; f < zoneCount; f++)
				{
					this.zoneButtons[f] = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.boton_mapas, null);
					// Each button gets a generated id so that selectZone can map a click back to
					// its index in zoneIds.
					this.zoneIds[f] = idGenerator.nextId();
					this.zoneButtons[f].setId(this.zoneIds[f]);
					this.zoneButtons[f].setLayoutParams(layoutParams);
					MapData datos = appHelper.getMapData();
					intermedioLayout = (RelativeLayout) this.zoneButtons[f].findViewById(R.id.boton_mapa);
					boton = (TextView) intermedioLayout.findViewById(R.id.texto_boton_mapa);
					resources = getResources();
					// Each zone name is used as the name of a string resource in this package, and
					// its text is shown upper-cased, so every zone name needs a matching string
					// resource.
					boton.setText(this.getResources().getString(resources.getIdentifier(datos.getZoneNames().get(f), "string", getPackageName())).toUpperCase());
					Analytics.applyTypeface(boton, this, 3);
					intermedioLayout.setOnClickListener(this);
					// The first button starts highlighted, matching selectedZone = 0.
					if(f == 0)
					{
						((FrameLayout) this.zoneButtons[f].findViewById(R.id.seleccion_hoy)).setVisibility(View.VISIBLE);
						boton.setTextColor(Color.WHITE);
					}
					this.zonesLayout.addView(this.zoneButtons[f]);
				}
			}
			else
			{
				this.zonesLayout = (LinearLayout) findViewById(R.id.capa_mapas_zonas);
				this.zonesLayout.setVisibility(View.GONE);
			}
			this.selectedZone = 0;
			View mapaSqly1 = findViewById(R.id.mapas_sqly1);
			mapaSqly1.setOnClickListener(this);
			// selectedMapIndex is still 0 here, so highlightTab clears and then highlights the
			// same first tab.
			highlightTab(mapaSqly1);
			findViewById(R.id.mapas_sqly2).setOnClickListener(this);
			findViewById(R.id.mapas_sqly3).setOnClickListener(this);
			findViewById(R.id.mapas_sqly4).setOnClickListener(this);
			findViewById(R.id.mapas_sqly5).setOnClickListener(this);
			findViewById(R.id.mapas_sqly6).setOnClickListener(this);
			findViewById(R.id.mapas_sqly7).setOnClickListener(this);
			findViewById(R.id.cierra_mapas).setOnClickListener(this);
		}
		else
		{
			titulo.setText(R.string.radares);
            final FrameLayout mapImageParent = (FrameLayout) findViewById(R.id.main_imagen_mapa);
			// In radar mode the image view is created in code to fill its parent, aligned left and
			// centered vertically; tapping it slides the playback controls back into view.
			radarImage = new TouchImageView(this);
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-1, -1);
			imageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			radarImage.setAdjustViewBounds(true);
            radarImage.setLayoutParams(imageParams);
            radarImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showControls();
				}
			});
			mapImageParent.addView(radarImage);
			// The radar names are copied into a new ArrayList, which is passed to the
			// RadarAdapter.
			zoneNames = new ArrayList<>(Arrays.asList(mapData.getRadarNames()));
			// With a single radar the index is forced to 0, the left panel is removed and the
			// alternative close button takes its place.
			if (zoneNames.size() == 1)
			{
				appHelper.setRadarIndex(0);
				RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.mapas_contenido);
				View left = findViewById(R.id.mapa_izquierda);
				mapLayout.removeView(left);
				View cierraMapas = findViewById(R.id.cierra_mapas2);
				cierraMapas.setVisibility(View.VISIBLE);
				cierraMapas.setOnClickListener(this);
			} else
				{
				(((RelativeLayout) findViewById(R.id.cabecera_mapas))).getLayoutParams().width = TiempoTabletActivity.screenWidth / 3;
				radarList = (RecyclerView) findViewById(R.id.vista_radares);
				LinearLayoutManager manager = new LinearLayoutManager(this);
				radarList.setLayoutManager(manager);
				radarAdapter = new RadarAdapter(zoneNames, this);
				radarList.setAdapter(radarAdapter);
				// The previously chosen radar is re-selected and scrolled to when the helper has
				// one.
				Integer curPos = appHelper.getRadarIndex();
				if (curPos != null)
				{
					radarAdapter.selectPosition(curPos);
					radarList.a(curPos);
				}
				findViewById(R.id.cierra_mapas).setOnClickListener(this);
			}
			// Radar mode starts loading at once; map mode waits for the map callback.
			showRadar();
		}
		ScreenStyle estilo = new ScreenStyle(this);
		estilo.setStatusBarTint(true);
		estilo.setNavigationBarTint(true);
		estilo.setTintAlpha(0f);
	}

	@Override
	protected void onPause()
	{
		// Pausing the activity also pauses playback and deselects the play button, so it shows the
		// play state on return.
		if(animator != null) pauseAndResetButton();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		if(animator != null && animator.d()) pausePlayback();
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Back uses the same path as the close buttons, so the pending tasks are cancelled before
		// finishing.
		stopAndFinish();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The generated zone id is set on the inflated parent of boton_mapa, not on the
			// clicked view, so the parent id is passed on.
			case R.id.boton_mapa:
				selectZone(((View) v.getParent()).getId());
				break;
			case R.id.titulo_mapa:
			case R.id.cierra_mapas:
			case R.id.cierra_mapas2:
				stopAndFinish();
				break;
			// Each tab click is ignored when that tab is already shown; otherwise its index is
			// stored in pendingMapIndex and selectTab reloads.
			case R.id.mapas_sqly1:
				if(this.selectedMapIndex != 0)
				{
					this.pendingMapIndex = 0;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly2:
				if(this.selectedMapIndex != 1)
				{
					this.pendingMapIndex = 1;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly3:
				if(this.selectedMapIndex != 2)
				{
					this.pendingMapIndex = 2;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly4:
				if(this.selectedMapIndex != 3)
				{
					this.pendingMapIndex = 3;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly5:
				if(this.selectedMapIndex != 4)
				{
					this.pendingMapIndex = 4;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly6:
				if(this.selectedMapIndex != 5)
				{
					this.pendingMapIndex = 5;
					selectTab(v);
				}
				break;
			case R.id.mapas_sqly7:
				if(this.selectedMapIndex != 6)
				{
					this.pendingMapIndex = 6;
					selectTab(v);
				}
				break;
		}
	}

	private void selectTab(final View v)
	{
		// highlightTab must run while selectedMapIndex still holds the old tab, since it uses that
		// index to clear the old highlight.
		highlightTab(v);
		this.selectedMapIndex = this.pendingMapIndex;
		selectMap(this.pendingMapIndex, selectedZone);
	}

	/**
	 * Resets playPosition and calls cancel(true) on both the download and the frame task before
	 * finishing.
	 */
	private void stopAndFinish()
	{
		if(animator != null && animator.d()) animator.b();
		playPosition = 0;
		if(loadTask != null) loadTask.cancel(true);
		if(frameTask != null) frameTask.cancel(true);
		finish();
    }

	@Override
	public void setMarkerPosition(double locationLatude, double locationLongitude)
	{
		// Only builds the marker options; showFrame adds the marker to the map together with each
		// frame overlay.
		Bitmap icon = toBitmap(getResources().getDrawable(R.drawable.map_marker));
		marker = new MarkerOptions().a(new LatLng(locationLatude, locationLongitude)).a(com.google.android.gms.maps.model.b_2.a(icon));
	}

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size, so a 48×48 vector gives a 48×48 bitmap.
	 */
	private static Bitmap toBitmap(Drawable drawable)
	{
		Bitmap returneBitmap;
		if(drawable instanceof BitmapDrawable) returneBitmap = ((BitmapDrawable) drawable).getBitmap();
		else
		{
			returneBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returneBitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return returneBitmap;
	}

	/**
	 * With no location the marker stays null and showFrame adds only the overlay.
	 */
	@Override
	public void onLocationUnavailable()
	{

	}

	/**
	 * Toggles playback from the play button and switches the button image between its play and
	 * pause states.
	 */
	private class PlayToggleListener implements View.OnClickListener
	{
		/**
		 * Field initializers run before the constructor body, so this uses the seekbar max at
		 * creation time; with a max of 100 it holds 101 values and the duration set below is
		 * 101000 ms.
		 */
		int[] progressValues = new int[timeSeekBar.getMax() + 1];

        public PlayToggleListener()
		{
			for(int n = 0; n < this.progressValues.length; ++n) this.progressValues[n] = n;
			animator = j.a(timeSeekBar, "progress", this.progressValues);
			animator.a((long) (this.progressValues.length * 1000));
			animator.a(new LinearInterpolator());
			animator.b(-1);
			animator.a(-1);
		}

		@Override
		public void onClick(View v)
		{
			// On SDK 21 and up the button swaps to an animated vector drawable and starts it;
			// older versions show the state through setSelected.
			if(!animator.d())
			{
				resumePlayback();
                if (Build.VERSION.SDK_INT >= 21)
                {
                    playButton.setImageResource(R.drawable.animated_play);
                    ((AnimatedVectorDrawable) playButton.getDrawable()).start();
                }
                else playButton.setSelected(true);
            }
			else
			{
				pausePlayback();
                if (Build.VERSION.SDK_INT >= 21)
				{
                    playButton.setImageResource(R.drawable.animated_pause);
                    ((AnimatedVectorDrawable) playButton.getDrawable()).start();
                }
				else playButton.setSelected(false);
			}
		}
	}

	/**
	 * Maps seekbar progress to frames: each progress step is one index into frames.
	 */
	private class TimeSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		Context context;
		public TimeSeekListener(Context context)
		{
			this.context = context;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags update playPosition and pause playback; changes made from code just
			// show the frame.
			if(fromUser)
			{
				playPosition = progress * 1000;
				animator.c(playPosition);
				pauseAndResetButton();
            }
			currentFrame = progress;
			showFrameAt(progress, fromUser);
		}

		/**
		 * Returns true only when a loaded frame was displayed; an out-of-range index triggers a
		 * fresh download, and a missing frame triggers a request and a re-check one second later.
		 */
		private boolean showFrameAt(final int index, boolean fromUser)
		{
			// An index that is no longer current is dropped and the waiting flag cleared, so an
			// outdated re-check cannot resume playback.
			if(currentFrame == index)
			{
				if(frames.isEmpty()) return false;
				// An index past the end of frames disables the seekbar, pauses playback, resets
				// the helper and downloads the frame list again.
				if(index >= frames.size())
				{
					appHelper.reset();
					timeSeekBar.setEnabled(false);
					timeSeekBar.setClickable(false);
					pauseAndResetButton();
					pausePlayback();
					frameLoader.download();
					return false;
				}
				Frame frame = (Frame) frames.get(index);
				if(frame.isLoaded())
				{
					showFrame(index, frame);
					long time = frame.getTime();
					// Frame time is in seconds, so it is multiplied by 1000 to give the
					// milliseconds DateUtils expects.
					String dateString = DateUtils.formatDateTime(context, time * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
					timeText.setText(dateString);
					// Playback resumes here only if it was paused while waiting for a frame.
					if(!animator.d() && waitingForFrame)
					{
						resumePlayback();
						waitingForFrame = false;
					}
					playButton.setClickable(true);
					loadingBar.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					return true;
				}
				else
				{
					// The spinner replaces the play button only for user drags; playback-driven
					// misses keep the button hidden from clicks but visible.
					playButton.setClickable(false);
					if(fromUser)
					{
						playButton.setVisibility(View.GONE);
						loadingBar.setVisibility(View.VISIBLE);
					}
					// While already waiting, no new request is made. The first request creates
					// frameTask, and later ones reuse it through requestFrame.
					if(!waitingForFrame)
					{
						if(frameTask == null)
						{
							frameTask = frameLoader.loadFrame(context, index);
						}
						else
						{
							frameTask.requestFrame(index);
						}
					}
					// When animator.d() is true, playback pauses on the missing frame and is
					// marked as waiting so the re-check can resume it.
					if(animator.d())
					{
						pausePlayback();
						waitingForFrame = true;
					}
					// Check again once the frame may have been downloaded
					Handler handler = new Handler();
					// The re-check passes fromUser false and stops once the activity is finishing
					// or currentFrame has moved to another index.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(!isFinishing()) showFrameAt(index, false);
						}
					}, 1000);
					return false;
				}
			}
			else
			{
				waitingForFrame = false;
				return false;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	}

	/**
	 * When animator.e() is false, animator.a() is called and the controls are scheduled to hide;
	 * in both cases playPosition is then passed to animator.c so playback continues from the saved
	 * time.
	 */
	private void resumePlayback()
	{
		if(!animator.e())
		{
			animator.a();
			scheduleControlsHide();
		}
		animator.c(playPosition);
	}

	/**
	 * Stores animator.l() in playPosition before calling animator.b(), so a later resumePlayback
	 * continues from the same point; the controls are shown again.
	 */
	private void pausePlayback()
	{
		if(animator != null && animator.e())
		{
			playPosition = animator.l();
			animator.b();
			showControls();
        }
    }
	private void showFrame(final int index, Frame frame)
	{
		// The image cache key is "mapa_" plus the frame index, for example "mapa_3".
		String key = "mapa_" + index;
		// A cached bitmap is preferred when the image cache is open and holds the key; otherwise
		// the frame's file path is used.
		if(appHelper.getImageCache() != null && appHelper.getImageCache().isOpen() && appHelper.getImageCache().contains(key))
		{
			if(!isMapMode) radarImage.setImageBitmap(appHelper.getImageCache().getBitmap(key));
			else
			{
				com.google.android.gms.maps.model.a_2 descriptor = com.google.android.gms.maps.model.b_2.a(appHelper.getImageCache().getBitmap(key));
				LatLngBounds bounds = new LatLngBounds(currentBounds.southwest, currentBounds.northeast);
				GroundOverlayOptions radarMap = new GroundOverlayOptions().a(descriptor).a(bounds).a(0.5f, 0.5f);
				// The marker is added before the overlay, and only when a location has arrived.
				googleMap.a();
				if(marker != null) googleMap.a(marker);
				googleMap.a(radarMap);
			}
		}
		else
		{
			if(isMapMode)
			{
				com.google.android.gms.maps.model.a_2 descriptor = com.google.android.gms.maps.model.b_2.a(frame.getPath());
				LatLngBounds bounds = new LatLngBounds(currentBounds.southwest, currentBounds.northeast);
				GroundOverlayOptions radarMap = new GroundOverlayOptions().a(descriptor).a(bounds).a(0.5f, 0.5f);
				googleMap.a();
				if(marker != null) googleMap.a(marker);
				googleMap.a(radarMap);
			}
			else radarImage.setImageDrawable(Drawable.createFromPath(frame.getPath()));
		}
	}

	@Override
	public void loadFrames()
	{
		// Retries posted earlier can run after the activity started finishing; those are dropped
		// here.
		if(isFinishing()) return;
		frames = FrameCache.getFrames();
		if(frames == null || frames.size() <= 0)
		{
			// Frames not ready yet: retry up to six times, one second apart
			if(retryCount < 6)
			{
				++retryCount;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadFrames();
					}
				}, 1000);
			}
			else appHelper.reset();
		}
		else
		{
			retryCount = 0;
			// Frame 0 is requested first, and setupSeekBar then picks the starting frame.
			frameTask = frameLoader.loadFrame(this, 0);
			setupSeekBar();
		}
	}

	/**
	 * Radar mode starts at the newest frame and map mode at the first; with 12 frames max is 11,
	 * so radar mode starts at 11.
	 */
	private void setupSeekBar()
	{
		int max = frames.size() - 1;
		int currentProgress = !isMapMode ? max : 0;
		// A new listener is attached for each frame set, replacing the previous one.
		timeSeekBar.setOnSeekBarChangeListener(new TimeSeekListener(this));
		timeSeekBar.setMax(max);
		// The animator runs over one value per seekbar step, so it follows the current max.
		int[] progressValues = new int[max + 1];
		for(int n = 0; n < progressValues.length; ++n) progressValues[n] = n;
		// A new animator is built for the new frame count: 12 frames give 12 values and a 12000 ms
		// duration.
		animator = j.a(timeSeekBar, "progress", progressValues);
		animator.a((long) (progressValues.length * 1000));
		animator.a(new LinearInterpolator());
		animator.b(-1);
		animator.a(-1);
		timeSeekBar.setProgress(currentProgress);
		// showFrameAt is called directly because setProgress reports no change when the progress
		// already equals currentProgress.
		new TimeSeekListener(this).showFrameAt(currentProgress, false);
		// The seekbar was disabled in loadFrameSet and is enabled only once frames exist.
		timeSeekBar.setEnabled(true);
		timeSeekBar.setClickable(true);
	}

	@Override
	public void onTabChanged(int newTab){}

	@Override
	public void  onLoadFailed(){}

    /**
     * Clears the highlight of the old zone, highlights the button whose id matches and reloads the
     * current tab for that zone; with no match the zone falls back to 0.
     */
    public void selectZone(int buttonId)
    {
        FrameLayout seleccionHoy = (FrameLayout) zoneButtons[selectedZone].findViewById(R.id.seleccion_hoy);
        TextView textoBoton = (TextView) ((RelativeLayout) zoneButtons[selectedZone].findViewById(R.id.boton_mapa)).findViewById(R.id.texto_boton_mapa);
        textoBoton.setTextColor(Color.parseColor("#60ffffff"));
        seleccionHoy.setVisibility(View.GONE);
        int newZone = 0;
        for (int t = 0; t < zoneIds.length; t++)
        {
            if (buttonId == zoneIds[t])
            {
                seleccionHoy = (FrameLayout) zoneButtons[t].findViewById(R.id.seleccion_hoy);
                seleccionHoy.setVisibility(View.VISIBLE);
                textoBoton = (TextView) zoneButtons[t].findViewById(R.id.boton_mapa).findViewById(R.id.texto_boton_mapa);
                textoBoton.setTextColor(Color.WHITE);
                newZone = t;
            }
        }
        selectedZone = newZone;
        selectMap(pendingMapIndex, selectedZone);
    }

    /**
     * The zone index selects the bounds the map is moved to and that showFrame uses for each
     * overlay.
     */
    private void selectMap(int indexMapa, int indexZona)
    {
        currentBounds = (MapData.MapBounds) appHelper.getMapData().getZoneBounds().get(indexZona);
        fitMapBounds();
        loadFrameSet(true, indexMapa, indexZona);
    }

    /**
     * Radar mode ignores map and zone, so both are 0.
     */
    public void showRadar()
    {
        loadFrameSet(false, 0, 0);
    }

    /**
     * Clears both caches so frames from the previous selection are not shown, sets the legend for
     * the tab, stops and rebuilds the controls, then starts a new FrameLoader.
     */
    private void loadFrameSet(boolean isMap, int mapIndex, int zoneIndex)
    {
        if(appHelper.getImageCache() != null) appHelper.getImageCache().clear();
        FrameCache.clear();
        // Level 1 is kept when no case changes it, for example on tab 1 when the wind unit is
        // neither 1 nor 2.
        int imageIndexMarca = 1;
        if(isMap)
        {
            ImageView mapMarkGreen = (ImageView) findViewById(R.id.leyenda_mapa_imagen);
            ImageView mapMarkRed = (ImageView) findViewById(R.id.leyenda_mapa_imagen2);
            // Each tab picks a legend level for mapMarkGreen from the unit setting. Only tab 4
            // shows mapMarkRed (level 3); tab 0 and unknown tabs leave its visibility unchanged,
            // and the rest hide it.
            switch(mapIndex)
            {
                case 0:
                {
                        int classification = RadarSettings.getTemperatureUnit();
                        if(classification == 1) imageIndexMarca = 8;
                        else imageIndexMarca = 0;
                        break;
                }
                case 1:
                {
                    int typeIndex = RadarSettings.getWindUnit();
                    if(typeIndex == 1) imageIndexMarca = 9;
                    else if(typeIndex == 2) imageIndexMarca = 10;
                    mapMarkRed.setVisibility(View.GONE);
                    break;
                }
                case 2:
                {
                    int zone = RadarSettings.getRainUnit();
                    if(zone == 1) imageIndexMarca = 7;
                    else imageIndexMarca = 2;
                    mapMarkRed.setVisibility(View.GONE);
                    break;
                }
                case 3:
                {
                    mapMarkRed.setVisibility(View.GONE);
                    imageIndexMarca = 3;
                    break;
                }
                case 4:
                {
                    boolean altUnit = RadarSettings.getTemperatureUnit() == 1;
                    imageIndexMarca = altUnit ? 8 : 0;
                    mapMarkRed.setVisibility(View.VISIBLE);
                    mapMarkRed.setImageLevel(3);
                    break;
                }
                case 5:
                {
                    boolean altUnit = RadarSettings.getTemperatureUnit() == 1;
                    imageIndexMarca = altUnit ? 8 : 0;
                    mapMarkRed.setVisibility(View.GONE);
                    break;
                }
                case 6:
                {
                    int classification5 = RadarSettings.getWindUnit();
                    if(classification5 == 1) imageIndexMarca = 9;
                    else if(classification5 == 2) imageIndexMarca = 10;
                    mapMarkRed.setVisibility(View.GONE);
                    break;
                }
                default:
                    imageIndexMarca = 0;
                    break;
            }
            mapMarkGreen.setImageLevel(imageIndexMarca);
        }
        int radarIndex =  appHelper.getRadarIndex();
        timeText = (TextView) findViewById(R.id.hora_mapa);
        timeSeekBar.setEnabled(false);
        timeSeekBar.setClickable(false);
        // Playback is paused first so playPosition holds its last value before the old animator is
        // stopped.
        if(animator != null)
        {
            pausePlayback();
            animator.g();
            animator.c();
        }
        pauseAndResetButton();
        loadingBar = (ProgressBar) findViewById(R.id.loading_map);
        playButton.setClickable(false);
        playButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        // Map mode passes zone, tab and base URL to the loader; radar mode passes the base URL
        // with the radar query and the id of the selected radar.
        if(isMap) frameLoader = new FrameLoader(zoneIndex, mapIndex, mapData.getBaseUrl(), this);
        else frameLoader = new FrameLoader(mapData.getBaseUrl() + "?tipo=10&radar=",  mapData.getRadarIds()[radarIndex], this);
        frameLoader.setListener(this);
        ArrayList<Frame> frames = FrameCache.getFrames();
        // Frames already in FrameCache are used at once; otherwise playPosition restarts at 0 and
        // loadFrames continues the load once it is notified.
        if(!frames.isEmpty())
        {
            this.frames = FrameCache.getFrames();
            setupSeekBar();
        }
        else
        {
            playPosition = 0;
            loadTask = frameLoader.download();
        }
    }

    private void pauseAndResetButton()
    {
        pausePlayback();
        playButton.setSelected(false);
    }

    /**
     * Only in radar mode in landscape: after 3 seconds, if animator.d() is still true, the
     * controls slide 500 px to the right; showControls slides them back to 0.
     */
    private void scheduleControlsHide()
    {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= 11 && !isMapMode)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(animator != null && animator.d())
                    {
                        final View controls = findViewById(R.id.controls_mapa);
                        controls.animate().translationX(500);
                    }
                }
            }, 3000);
        }
    }

    private void showControls()
    {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= 11 && !isMapMode)
        {
            final View controls = findViewById(R.id.controls_mapa);
            controls.animate().translationX(0);
        }
    }

    /**
     * Resets the tab at selectedMapIndex to a white border with its pointer hidden, then gives the
     * new tab a #EEEEEE border and shows its pointer.
     */
    private void highlightTab(final View tab)
    {
        final ViewGroup mapTabs = (ViewGroup) findViewById(R.id.contenedor_mapas);
        View borderBox = mapTabs.getChildAt(this.selectedMapIndex);
        borderBox.findViewById(R.id.marco_blanco_gris).setBackgroundColor(Color.WHITE);
        borderBox.findViewById(R.id.pico).setVisibility(View.INVISIBLE);
        tab.findViewById(R.id.marco_blanco_gris).setBackgroundColor(Color.parseColor("#EEEEEE"));
        tab.findViewById(R.id.pico).setVisibility(View.VISIBLE);
    }
}

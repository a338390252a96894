/*
 * Shows a list of timed map images as Google Maps tile overlays driven by the shared Timeline and
 * a TimelineAnimator. setItems replaces the frames, picks a starting frame, preloads its
 * neighbours and selects it. The animator calls back into addOverlay to create each frame's
 * overlay with a MapTileProvider.
 */
package mapas;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;

public class TimelineOverlay {

	private MapCallback map;
	private Context context;
	private Timeline timeline;
	private TimelineAnimator animator;
	private GoogleMap googleMap;
	private TileOverlayOptions tileOptions;
	private int mapType;
	private int maxZoom;
	private int fixedCount;
	private final float defaultAlpha = 1.0f;

	public TimelineOverlay(MapCallback map, Context context, GoogleMap googleMap, int mapType, int fixedCount, int maxZoom) {
		this.map = map;
		this.context = context;
		this.googleMap = googleMap;
		this.mapType = mapType;
		this.fixedCount = fixedCount;
		this.maxZoom = maxZoom;
		this.timeline = Timeline.getInstance();
		this.tileOptions = new TileOverlayOptions();
		this.animator = new TimelineAnimator(map, timeline, this);
	}

	private void refresh(int crtFrameIndex) {
		preload(crtFrameIndex, 2);
		selectAt(crtFrameIndex);
	}

	/**
	 * Existing overlays are removed before clearing because the Timeline is shared and its frames
	 * would otherwise leave tiles on the map.
	 */
	public void setItems(ArrayList<MapImage> timelineItems) {
		timeline.unloadAll();
		timeline.clear();
		int pastCount = 0;
		for (MapImage item : timelineItems) {
			if (item.getUtime() < System.currentTimeMillis()) {
				pastCount++;
			}
			item.setOverlay(null);
			timeline.add(item);
		}
		// Example: six frames with four in the past start at index 4, the first future frame; if
		// all are past the index equals the size and Timeline.get clamps it to the last frame. A
		// non-zero fixedCount overrides this.
		int crtFrameIndex = fixedCount == 0 ? pastCount : fixedCount;
		if (googleMap != null && !timeline.isEmpty()) {
			refresh(crtFrameIndex);
			map.onMapFrameChanged(crtFrameIndex);
		}
	}

	public void preload(int index, int offset) {
		animator.preloadAround(index, offset);
	}

	public void selectAt(int index) {
		animator.select(index);
	}

	public void addOverlay(int index, float opacity) {
		if (!timeline.isEmpty()) {
			MapImage item = timeline.get(index);
			// The map type's string becomes the provider's map key, the image name its layer, and
			// maxZoom its zoom threshold.
			String tileLoadType = TipoMapa.fromValue(mapType).getType();
			if (item != null) {
				MapTileProvider tileProvider = new MapTileProvider(context, item.getImageName(), tileLoadType, maxZoom);
				// The same options object is reused, so each call swaps in a new provider before
				// adding the overlay.
				tileOptions.tileProvider(tileProvider);
				TileOverlay overlay = googleMap.addTileOverlay(tileOptions);
				// The value is a transparency, not an opacity: 1.0 adds the overlay invisible
				// until select reveals it.
				overlay.setTransparency(opacity);
				overlay.setFadeIn(false);
				overlay.setZIndex(1.0f);
				item.setOverlay(overlay);
			}
		}
	}
}

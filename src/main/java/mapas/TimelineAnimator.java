/*
 * Loads and shows timeline frames as tile overlays for a parent that is either a RadarOverlay or a
 * TimelineOverlay. preloadAround adds overlays for frames near the current index that have none
 * yet, and select sets the transparency of every loaded frame so only the chosen one is shown.
 * Indexes go through Timeline.get, which clamps them, so out-of-range values fall back to the
 * first or last frame.
 */
package mapas;

import app.radar.RadarOverlay;

public class TimelineAnimator {

	private MapCallback map;
	private Timeline items;
	private Object parent;
	private float unselectedOpacity;
	private float selectedOpacity;
	private boolean parentIsOverlay;

	/**
	 * The opacity values go to setTransparency, where 0 is opaque and 1 invisible: preloaded
	 * frames start invisible, and the selected frame shows at the RadarOverlay's opacity, or fully
	 * opaque for any other parent.
	 */
	public TimelineAnimator(MapCallback map, Timeline items, Object parent) {
		this.map = map;
		this.items = items;
		this.parent = parent;
		this.parentIsOverlay = parent instanceof RadarOverlay;
		if (this.parentIsOverlay) {
			unselectedOpacity = ((RadarOverlay) parent).getOpacity();
			selectedOpacity = 1.0f;
		} else {
			unselectedOpacity = 0;
			selectedOpacity = 1.0f;
		}
	}

	private void preloadBefore(int index, int offset) {
		if (items.isEmpty())
			return;
		if (offset < 1)
			offset = 1;
		int startIndex;
		int endIndex;
		// At the last frame the two final frames are loaded. Example: size 10, index 9 loads 8 and
		// 9; otherwise frames index - offset up to index - 1.
		if (index == items.size() - 1) {
			endIndex = items.size();
			startIndex = items.size() - 2;
		} else {
			endIndex = index;
			startIndex = index - offset;
			if (startIndex < 0)
				startIndex = 0;
		}
		for (int i = startIndex; i < endIndex; i++) {
			MapImage item = items.get(i);
			if (item != null && item.getOverlay() == null) {
				if (parentIsOverlay)
					((RadarOverlay) parent).addFrameOverlay(i, selectedOpacity);
				else
					((TimelineOverlay) parent).addOverlay(i, selectedOpacity);
			}
		}
	}

	private void preloadAfter(int index, int offset) {
		if (items.isEmpty())
			return;
		if (offset < 1)
			offset = 1;
		int startIndex;
		int endIndex;
		// At the last frame it wraps and loads frames 0 to 2 so playback can restart. Otherwise
		// the range is inclusive, for example index 3, offset 2 loads 3, 4 and 5, capped at the
		// last frame.
		if (index == items.size() - 1) {
			startIndex = 0;
			endIndex = 2;
		} else {
			startIndex = index;
			endIndex = index + offset;
			if (endIndex >= items.size())
				endIndex = items.size() - 1;
		}
		for (int i = startIndex; i <= endIndex; i++) {
			MapImage item = items.get(i);
			if (item != null && item.getOverlay() == null) {
				if (parentIsOverlay)
					((RadarOverlay) parent).addFrameOverlay(i, selectedOpacity);
				else
					((TimelineOverlay) parent).addOverlay(i, selectedOpacity);
			}
		}
	}

	/**
	 * Runs the after pass first so the current frame itself is loaded first.
	 */
	public void preloadAround(int index, int offset) {
		preloadAfter(index, offset);
		preloadBefore(index, offset);
	}

	/**
	 * Index and identity are both checked when skipping, so a clamped index still leaves the
	 * selected frame untouched while every other loaded frame is hidden.
	 */
	public void select(int index) {
		if (!items.isEmpty()) {
			MapImage selected = items.get(index);
			if (selected != null && selected.getOverlay() != null)
				selected.getOverlay().setTransparency(unselectedOpacity);
			map.onMapCleared();
			for (int i = 0; i < items.size(); i++) {
				MapImage item = items.get(i);
				if (i == index || item == selected)
					continue;
				if (item != null && item.getOverlay() != null) {
					item.getOverlay().setTransparency(selectedOpacity);
				}
			}
		}
	}
}

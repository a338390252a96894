/*
 * Holds the ordered frames of a map animation as one shared lazily created instance, plus optional
 * text labels. Callers add frames, read them with get, which clamps out-of-range indexes, and free
 * map overlays outside a window around the current frame by removing them and clearing each
 * frame's reference. unloadAll and clear are used together to reset the list before new frames
 * arrive.
 */
package mapas;

import android.content.Context;

import java.util.ArrayList;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import utiles.DateTimeUtils;

public class Timeline {

	private ArrayList<MapImage> items = new ArrayList<>();
	private ArrayList<String> labels;
	private static Timeline instance;

	public static Timeline getInstance() {
		if (instance == null)
			instance = new Timeline();
		return instance;
	}

	/**
	 * Keeps frames up to index + offset. Example: size 10, index 3, offset 2 gives index 5, then
	 * 6, so frames 6 to 9 are unloaded; if index + offset reaches the size, nothing is unloaded.
	 */
	private void unloadAfter(int index, int offset) {
		if (offset < 1)
			offset = 1;
		index += offset;
		if (index >= items.size()) {
			index = items.size();
		} else
			index++;
		for (int i = index; i < items.size(); i++) {
			MapImage item = items.get(i);
			if (item.getOverlay() != null) {
				item.getOverlay().remove();
				item.setOverlay(null);
			}
		}
	}

	public void add(MapImage item) {
		items.add(item);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void unloadAll() {
		for (int i = 0; i < items.size(); i++) {
			MapImage item = items.get(i);
			if (item.getOverlay() != null) {
				item.getOverlay().remove();
				item.setOverlay(null);
			}
		}
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Returns null only when empty; negative indexes give the first frame and too-large ones give
	 * the last.
	 */
	public MapImage get(int index) {
		if (items.isEmpty())
			return null;
		if (index < 0)
			index = 0;
		if (index < items.size())
			return items.get(index);
		else
			return items.get(items.size() - 1);
	}

	/**
	 * The kept index is clamped to the valid range; on an empty list the loop does not run.
	 */
	public void unloadExcept(int index) {
		index = Math.max(0, Math.min(index, items.size() - 1));
		for (int i = 0; i < items.size(); i++) {
			if (i == index)
				continue;
			MapImage item = items.get(i);
			if (item.getOverlay() != null) {
				item.getOverlay().remove();
				item.setOverlay(null);
			}
		}
	}

	public String formatTime(Context context, int index) {
		MapImage item = get(index);
		if (item != null) {
			// utime is epoch milliseconds, shown in the device's default time zone.
			ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(item.getUtime()), ZoneId.systemDefault());
			return time.format(DateTimeUtils.getInstance().getTimeFormatter(context)).toUpperCase();
		} else {
			return "";
		}
	}

	/**
	 * Stays null until the first addLabel call.
	 */
	public ArrayList<String> getLabels() {
		return labels;
	}

	/**
	 * Example: index 3, offset 2 unloads only frame 0, keeping 1 to 3, so unloadAround keeps index
	 * - offset through index + offset.
	 */
	private void unloadBefore(int index, int offset) {
		if (offset < 1)
			offset = 1;
		index -= offset;
		if (index < 0)
			index = 0;
		for (int i = 0; i < index; i++) {
			MapImage item = items.get(i);
			if (item.getOverlay() != null) {
				item.getOverlay().remove();
				item.setOverlay(null);
			}
		}
	}

	public void unloadAround(int index, int offset) {
		unloadBefore(index, offset);
		unloadAfter(index, offset);
	}

	public void addLabel(String label) {
		if (labels == null)
			labels = new ArrayList<>();
		labels.add(label);
	}
}

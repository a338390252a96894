/*
 * Holds the radar state that RadarManager fills from the timestamp service: zoom levels, overlay
 * opacity, every frame timestamp, the subset inside the chosen time window, and the color scale.
 * The three lists are created once and returned by reference, so callers clear and refill them in
 * place.
 */
package app.radar;

import java.util.ArrayList;

public class RadarData {

    private int zoom;
    private int localityZoom;
    private double opacity;

    private ArrayList<Integer> timestamps;
    /**
     * Subset of timestamps, in seconds, rebuilt by RadarManager.filterByHours.
     */
    private ArrayList<Integer> visibleTimestamps;
    private ArrayList<String> colors;

    public RadarData() {
        this.timestamps = new ArrayList<>();
        this.visibleTimestamps = new ArrayList<>();
        this.colors = new ArrayList<>();
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public ArrayList<Integer> getTimestamps() {
        return timestamps;
    }

    public ArrayList<Integer> getVisibleTimestamps() {
        return visibleTimestamps;
    }

    public double getOpacity() {
        return opacity;
    }

    public int getZoom() {
        return zoom;
    }

    public int getLocalityZoom() {
        return localityZoom;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setLocalityZoom(int localityZoom) {
        this.localityZoom = localityZoom;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }
}

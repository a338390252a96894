/*
 * Zooms the map in on a tapped cluster of alert summaries.
 */
package aplicacion;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import alertas.AlertSummary;

class AlertasMarkerClickListener implements ClusterManager.OnClusterClickListener<AlertSummary> {

    final AlertasActivity activity;

    AlertasMarkerClickListener(AlertasActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClusterClick(Cluster<AlertSummary> cluster) {
        // The new zoom is the current zoom plus one, rounded down: 6.4 becomes 7.0. The animation
        // runs for 300 ms.
        activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(activity.map.getCameraPosition().zoom + 1f)), 300, null);
        // Returning true marks the click as handled.
        return true;
    }
}

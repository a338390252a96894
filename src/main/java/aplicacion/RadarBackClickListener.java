package aplicacion;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

class RadarBackClickListener implements View.OnClickListener {
    final RadarActivity activity;

    RadarBackClickListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Only tablets in landscape take the normal back path. Otherwise the animation stops,
        // play is deselected, and the drawer opens at Gravity.START.
        if (!this.activity.isTablet || this.activity.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            this.activity.animator.cancelAnimation();
            this.activity.playButton.setSelected(false);
            this.activity.drawerLayout.openDrawer(Gravity.START);
            return;
        }
        this.activity.onBackPressed();
    }
}

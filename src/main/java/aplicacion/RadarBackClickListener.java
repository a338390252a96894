package aplicacion;

import android.view.View;

class RadarBackClickListener implements View.OnClickListener {
    final RadarActivity activity;

    RadarBackClickListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Orientation 2 is landscape. Only tablets in landscape take the normal back path.
        // Otherwise the animation stops, play is deselected, and openDrawer gets 8388611,
        // which is Gravity.START.
        if (!this.activity.isTablet || this.activity.resources.getConfiguration().orientation != 2) {
            this.activity.animator.cancelAnimation();
            this.activity.playButton.setSelected(false);
            this.activity.drawerLayout.openDrawer(8388611);
            return;
        }
        this.activity.onBackPressed();
    }
}

package aplicacion;

import android.content.Intent;
import android.view.View;

class EquipoHomeClickListener implements View.OnClickListener {
    final EquipoActivity activity;

    EquipoHomeClickListener(EquipoActivity equipoActivity) {
        this.activity = equipoActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, NoticiasActivity.class);
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP: activities above an existing NoticiasActivity in
        // the task are finished instead of stacking another copy.
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
    }
}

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
        // Activities above an existing NoticiasActivity in the task are finished instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }
}

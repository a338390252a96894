package aplicacion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import welraRen.RedactorRObject;

/**
 * Opens the writer's Twitter link with ACTION_VIEW. The row position comes from the item view's
 * tag, which must be an Integer.
 */
class EquipoNoticiaUrlListener implements View.OnClickListener {

    final EquipoActivity.RedactorAdapter.RedactorHolder innerHolder;
    final EquipoActivity.RedactorAdapter outerHolder;
    final View itemView;

    EquipoNoticiaUrlListener(EquipoActivity.RedactorAdapter.RedactorHolder innerHolder, EquipoActivity.RedactorAdapter outerHolder, View itemView) {
        this.innerHolder = innerHolder;
        this.outerHolder = outerHolder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // A null or non-Integer tag makes this cast throw.
        RedactorRObject item = (RedactorRObject) innerHolder.adapter.items.get((int) itemView.getTag());
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getTwitter()));
        innerHolder.adapter.activity.startActivity(linkIntent);
    }
}

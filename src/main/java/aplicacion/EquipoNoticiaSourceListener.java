package aplicacion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import welraRen.RedactorRObject;

/**
 * Opens the writer's Instagram link with ACTION_VIEW. The row is located through the item view's
 * tag, which must hold an Integer position.
 */
class EquipoNoticiaSourceListener implements View.OnClickListener {

    final EquipoActivity.RedactorAdapter.RedactorHolder innerHolder;
    final EquipoActivity.RedactorAdapter outerHolder;
    final View itemView;

    EquipoNoticiaSourceListener(EquipoActivity.RedactorAdapter.RedactorHolder innerHolder, EquipoActivity.RedactorAdapter outerHolder, View itemView) {
        this.innerHolder = innerHolder;
        this.outerHolder = outerHolder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        RedactorRObject item = (RedactorRObject) innerHolder.adapter.items.get((int) itemView.getTag());
        // A null or non-Integer tag throws in the cast above, so parsing never runs.
        Uri uri = Uri.parse(item.getInstagram());
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
        innerHolder.adapter.activity.startActivity(linkIntent);
    }
}

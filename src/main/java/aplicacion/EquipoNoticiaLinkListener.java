package aplicacion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import welraRen.RedactorRObject;

/**
 * Opens the writer's Facebook link with ACTION_VIEW. The clicked row is found through the item
 * view's tag, which must hold its position as an Integer.
 */
class EquipoNoticiaLinkListener implements View.OnClickListener {

    final EquipoActivity.RedactorAdapter.RedactorHolder innerHolder;
    final EquipoActivity.RedactorAdapter outerHolder;
    final View itemView;

    EquipoNoticiaLinkListener(EquipoActivity.RedactorAdapter.RedactorHolder innerHolder, EquipoActivity.RedactorAdapter outerHolder, View itemView) {
        this.innerHolder = innerHolder;
        this.outerHolder = outerHolder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // A null or non-Integer tag fails this cast before any intent is built.
        RedactorRObject item = (RedactorRObject) innerHolder.adapter.items.get((int) itemView.getTag());
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFacebook()));
        innerHolder.adapter.activity.startActivity(linkIntent);
    }
}

/*
 * Volley success callback for one map tile: stores the decoded bitmap on its tile holder, counts
 * the request as done, and asks the owner to render once the pending count reaches zero.
 */
package mapas;

import android.graphics.Bitmap;

import com.android.volley.Response;

class BitmapResponseListener implements Response.Listener<Bitmap> {
    BitmapResponseListener(MapTileLoader owner, MapTileLoader.TileInfo holder) {
        this.owner = owner;
        this.holder = holder;
    }

    final MapTileLoader owner;
    final MapTileLoader.TileInfo holder;

    @Override
    public void onResponse(Bitmap bitmap) {
        holder.bitmap = bitmap;
        owner.pendingTiles -= 1;
        if (owner.pendingTiles == 0) {
            owner.renderTiles();
        }
    }
}

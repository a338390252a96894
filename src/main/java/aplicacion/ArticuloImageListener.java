/*
 * Volley success listener that puts a downloaded bitmap straight into the ImageView passed at
 * construction, and also stores an ArticuloActivity reference.
 */
package aplicacion;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;

class ArticuloImageListener implements Response.Listener<Bitmap> {
  final ArticuloActivity activity;
  final ImageView imageView;
  ArticuloImageListener(ArticuloActivity _activity, ImageView _imageView) { activity = _activity; imageView = _imageView; }
  @Override
  public void onResponse(Bitmap response) {
    imageView.setImageBitmap(response);
  }
}

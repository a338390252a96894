/*
 * Volley error listener that, for any failure, sets the target ImageView to a bundled fallback
 * drawable in place of the requested article image.
 */
package aplicacion;

import android.widget.ImageView;

import aplicacion.tiempo.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {
  final ArticuloActivity activity;
  final ImageView imageView;
  ImageErrorListener(ArticuloActivity _activity, ImageView _imageView) { activity = _activity; imageView = _imageView; }
  @Override
  public void onErrorResponse(VolleyError error) {
    imageView.setImageResource(R.drawable.ram2_pequena);
  }
}

/*
 * Volley success callback that puts a downloaded bitmap into the photo view of one row of the
 * redactor list.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageLoadListener implements Response.Listener<Bitmap> {
    final RedactorActivity.RedactorAdapter holder;
    final RedactorActivity.RedactorAdapter.LoadingViewHolder target;

    ImageLoadListener(RedactorActivity.RedactorAdapter holder, RedactorActivity.RedactorAdapter.LoadingViewHolder target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        // The target is typed as LoadingViewHolder but must really be a ReporterViewHolder, or
        // this cast throws ClassCastException.
        RedactorActivity.RedactorAdapter.ReporterViewHolder container = (RedactorActivity.RedactorAdapter.ReporterViewHolder) target;
        container.photo.setImageBitmap(bitmap);
    }
}

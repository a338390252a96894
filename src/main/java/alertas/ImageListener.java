/*
 * Callback that receives a Bitmap once it has been loaded.
 */
package alertas;

import android.graphics.Bitmap;

public interface ImageListener
{
	void onImageLoaded(Bitmap image);
}

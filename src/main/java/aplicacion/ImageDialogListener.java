/*
 * Receives an image URL and shows it in a full-screen dialog that holds a zoomable WebView and a
 * close button. Opening the dialog also records an "articulo_imagen" screen view.
 */
package aplicacion;

import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import aplicacion.tiempo.R;

import utiles.MessageCallback;

class ImageDialogListener implements MessageCallback {
    ImageDialogListener(ArticuloActivity activity) {
        this.activity = activity;
    }

    private final ArticuloActivity activity;

    @Override
    public void onMessage(final String url) {
        final Dialog dialog = new Dialog(activity, R.style.fullScreenDialog);
        // Window features must be requested before setContentView; Android throws if content has
        // already been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.closeable_webview);
        WebView imgView = dialog.findViewById(R.id.wb);
        activity.tracker.trackScreen(activity, "articulo_imagen");
        ImageView closeButton = dialog.findViewById(R.id.cerrar_dialogo);

        closeButton.setOnClickListener(new DialogDismissClickListener(this, dialog));
        // The show listener is attached before show() so it fires on the dialog's first display.
        dialog.setOnShowListener(new ImageAnimationShowListener(this, closeButton));

        imgView.loadUrl(url);
        // Overview mode with a wide viewport scales the page to the screen width. Pinch zoom is
        // turned on while the on-screen zoom buttons stay hidden.
        imgView.getSettings().setSupportZoom(true);
        imgView.getSettings().setBuiltInZoomControls(true);
        imgView.getSettings().setDisplayZoomControls(false);
        imgView.getSettings().setLoadWithOverviewMode(true);
        imgView.getSettings().setUseWideViewPort(true);

        dialog.show();
    }
}

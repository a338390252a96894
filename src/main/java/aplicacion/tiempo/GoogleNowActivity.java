/*
 * Shows an info screen with two underlined link texts and a third underlined text that, when
 * tapped, requests fine location permission where needed and then turns location on if it is off.
 * On tablets it locks landscape orientation and pads the scroll view. The close button sets
 * RESULT_CANCELED with an empty Intent and finishes. A permission answer returns through
 * onRequestPermissionsResult, which matches permissionRequestCode and then runs the same location
 * check that the click handler runs directly.
 */
package aplicacion.tiempo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aplicacion.tiempoTablet.TiempoTabletActivity;

import utiles.LocationHelper;
import utiles.PermissionUtils;

public class GoogleNowActivity extends android.support.v7.a.d_2 implements ActivityCompat.OnRequestPermissionsResultCallback {

	Activity activity;
	private final int permissionRequestCode = 123;

	@Override
	protected void onCreate (Bundle sis) {
		super.onCreate (sis);
		setContentView (R.layout.google_now);

		if (getResources ().getBoolean (R.bool.isTablet)) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ScrollView fondo = (ScrollView)findViewById (R.id.scrollView_now);
			// Reads the static screenWidth and puts a quarter of it on each side, so with a width
			// of 1280 each margin is 320 and the content keeps the middle half.
			int padding = TiempoTabletActivity.screenWidth / 4;
			((RelativeLayout.LayoutParams)fondo.getLayoutParams ()).setMargins (padding, 0, padding, 0);
		}

		TextView texto = (TextView)findViewById (R.id.app_google_now);
		texto.setPaintFlags (texto.getPaintFlags () | Paint.UNDERLINE_TEXT_FLAG);
		// LinkMovementMethod makes links inside the text respond to taps; dame_permisos gets a
		// click listener instead.
		texto.setMovementMethod (LinkMovementMethod.getInstance ());
		texto = (TextView)findViewById (R.id.use_google_now);
		texto.setPaintFlags (texto.getPaintFlags () | Paint.UNDERLINE_TEXT_FLAG);
		texto.setMovementMethod (LinkMovementMethod.getInstance ());
		texto = (TextView)findViewById (R.id.dame_permisos);
		texto.setPaintFlags (texto.getPaintFlags () | Paint.UNDERLINE_TEXT_FLAG);

		activity = this;
		texto.setOnClickListener (new View.OnClickListener () {
			public void onClick (View v) {
				// Only API levels above 21 go through the runtime request; on 21 and below the
				// location check runs at once.
				if (Build.VERSION.SDK_INT > 21) {
					// true while the permission is still being requested
					if (PermissionUtils.request (activity, Manifest.permission.ACCESS_FINE_LOCATION, permissionRequestCode))
						return;
				}
				checkLocationSetup ();
			}
		});

		ImageButton cierra = (ImageButton)findViewById (R.id.cierra_now);
		cierra.setOnClickListener (new View.OnClickListener () {
			public void onClick (View v) {
				setResult (RESULT_CANCELED, new Intent ());
				finish ();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// permissionRequestCode can serve as a case label only because it is a final field
			// initialised with a constant, so dropping final would stop this from compiling.
			case permissionRequestCode:
				// If the permission is denied nothing else happens, and the user must tap the text
				// again.
				if (PermissionUtils.isGranted (grantResults))
					checkLocationSetup ();
				break;
			default:
				super.onRequestPermissionsResult (requestCode, permissions, grantResults);
		}
	}

	/**
	 * Asks LocationHelper to enable location only when isEnabled reports it off, so a repeated tap
	 * with location already on does nothing.
	 */
	private void checkLocationSetup () {
		LocationHelper gl = new LocationHelper (this);
		if (!gl.isEnabled ())
			gl.enable (this);
	}

}

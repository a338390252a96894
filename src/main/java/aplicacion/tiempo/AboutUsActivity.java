/*
 * Shows a screen of texts with links under a custom toolbar whose back arrow closes the activity.
 * onCreate inflates the layout, sets the toolbar up as the action bar and makes three text views
 * respond to link taps. attachBaseContext passes the base context through UpdateLocaleContext
 * before the activity uses it, so resources resolve through that transformed context. onResume and
 * onPause choose a fade transition and no animation.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utiles.Configuracion;
import utiles.RobotoToolbar;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class AboutUsActivity extends AppCompatActivity {

	private Configuracion configuracion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		configuracion = Configuracion.getInstancia(this);
		RobotoToolbar barra = (RobotoToolbar) findViewById(R.id.cabecera_premium);
		barra.setTitle(R.string.privacidad);
		barra.setTitleTextColor(0xffffffff);
		barra.setNavigationIcon(R.drawable.atras);
		setSupportActionBar(barra);
		barra.aplicaFuente(this, 1);
		barra.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// From KitKat on, the toolbar is padded down by the status bar height and its layout
		// height is grown by the same amount. This keeps its content below the status bar while
		// the bar keeps its own visible height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int alturaBarra = Util.getStatusBarHeight(getResources());
			barra.setPadding(0, alturaBarra, 0, 0);
			ViewGroup.LayoutParams params = barra.getLayoutParams();
			params.height = params.height + alturaBarra;
		}
		((TextView) findViewById(R.id.nosotros)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.politica)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.politica_google)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(UpdateLocaleContext.Transform(base));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning to this screen also fades in; onPause passes zeros to
		// turn the animation off when leaving.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}
}

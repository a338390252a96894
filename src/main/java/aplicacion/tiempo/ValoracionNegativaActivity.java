/*
 * Shows a feedback form where the user picks one of six reasons with radio buttons. Each choice
 * shows or hides the location list, the remove-ads button and the text and email fields, and
 * stores a reason code in opcion_seleccionada. When the user presses send, enviarSolicitud checks
 * the fields and builds a GET URL carrying the device, profile, language and reason, then sends it
 * through a Volley queue that is created on first use. The bloqueado flag blocks a second send
 * until the request ends or validation fails. mostrarCampos swaps layout listeners on the decor
 * view so the focused field stays scrolled into view.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tagmanager.DataLayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import prediccion.CatalogoLocalidades;
import prediccion.Localidad;

import utiles.Configuracion;
import utiles.Pais;
import utiles.RobotoToolbar;
import utiles.UpdateLocaleContext;
import utiles.Util;

/**
 * Formulario de valoración negativa para la versión gratuita
 */
public class ValoracionNegativaActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * 0 means no reason has been picked yet. onClick stores 1, 2 or 3 for the first three radios,
	 * 7 for the fourth, 6 for the fifth and 99 for the sixth. enviarSolicitud uses this value to
	 * choose the validation rules and sends it as the motivo parameter.
	 */
	private int opcion_seleccionada = 0;
	private EditText email_vneg;
	private TextInputLayout email;
	private TextInputLayout valoracion;
	private EditText valoracion_neg;
	private Button boton_quitar_publi;
	/**
	 * The send button sets this to true before calling enviarSolicitud. It is cleared when no
	 * reason is chosen, when validation fails, in both Volley callbacks and when either dialog is
	 * dismissed. While it is true, taps on send are ignored.
	 */
	private boolean bloqueado = false;
	private Configuracion configuracion;
	/**
	 * Built once in onCreate with each location name followed by ", ". It is shown in the location
	 * text view and sent as the comment for reason 1.
	 */
	private String listaLocalidades;
	private TextView textViewlocalidades;
	private RequestQueue queue;
	/**
	 * These fields hold the listeners registered by the latest mostrarCampos call, so the next
	 * call can remove them before adding new ones. Without this, each tap on a field reason would
	 * leave older listeners on the decor view.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener emailFocusListenerActivo;
	private ViewTreeObserver.OnGlobalLayoutListener valoracionFocusListenerActivo;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.valoracion_negativa );
		configuracion = Configuracion.getInstancia( this );

		RobotoToolbar cabecera = (RobotoToolbar) findViewById( R.id.cabecera_vneg );
		cabecera.setNavigationIcon( R.drawable.atras );
		cabecera.setTitle( R.string.feedback );

		setSupportActionBar( cabecera );
		cabecera.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				finish();
			}
		} );

		//Desde KitKat, estableciendo la altura: statusbar + toolbar actual
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// The status bar height is added both as top padding and to the toolbar height. This
			// keeps the title and icon below the status bar while the toolbar background reaches
			// under it.
			int statusBarHeight = Util.getStatusBarHeight( this.getResources() );
			cabecera.setPadding( 0, statusBarHeight, 0, 0 );
			ViewGroup.LayoutParams params = cabecera.getLayoutParams();
			params.height+=statusBarHeight;
		}
		cabecera.aplicaFuente( this, 1 );

		valoracion = (TextInputLayout) findViewById( R.id.input_valoracion_vneg );
		email = (TextInputLayout) findViewById( R.id.input_email_vneg );

		valoracion_neg = (EditText) findViewById( R.id.valoracion_vneg );
		email_vneg = (EditText) findViewById( R.id.email_vneg );

		// Greys the underline of both fields. Validation later replaces this filter with red, and
		// limpiarMensajesVNEG removes any filter.
		valoracion_neg.getBackground().setColorFilter( Color.parseColor( "#BDBDBD" ), PorterDuff.Mode.SRC_ATOP );
		email_vneg.getBackground().setColorFilter( Color.parseColor( "#BDBDBD" ), PorterDuff.Mode.SRC_ATOP );


		// Clears the red error tint whenever the text field gains or loses focus.
		valoracion_neg.setOnFocusChangeListener( new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange( View v, boolean hasFocus )
			{
				limpiarMensajesVNEG();
			}
		} );

		Button cancelar = (Button) findViewById( R.id.cancelar_vneg );
		cancelar.setText( cancelar.getText().toString().toUpperCase() );
		cancelar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Cancel returns RESULT_CANCELED, while the toolbar back arrow finishes without
				// setting a result.
				setResult( RESULT_CANCELED, new Intent() );
				finish();
			}
		} );

		Button enviar = (Button) findViewById( R.id.enviar_vneg );
		enviar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Stops a double tap from queuing two requests. enviarSolicitud and its callbacks
				// are responsible for setting the flag back to false.
				if( !bloqueado )
				{
					bloqueado = true;
					enviarSolicitud();
				}
			}
		} );

		// All six reason radios are handled by this activity's onClick.
		findViewById( R.id.radio_error_01 ).setOnClickListener( this );
		findViewById( R.id.radio_error_02 ).setOnClickListener( this );
		findViewById( R.id.radio_error_03 ).setOnClickListener( this );
		findViewById( R.id.radio_error_04 ).setOnClickListener( this );
		findViewById( R.id.radio_error_05 ).setOnClickListener( this );
		findViewById( R.id.radio_error_06 ).setOnClickListener( this );

		boton_quitar_publi = (Button)findViewById( R.id.boton_quitar_publi );
		boton_quitar_publi.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Opens the store listing of a separate package through an ACTION_VIEW intent.
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=aplicacionpago.tiempo&referrer=utm_source=free_feedback" ) ) );
			}
		} );

		textViewlocalidades = (TextView)findViewById( R.id.lista_localidades );
		CatalogoLocalidades catalogo=CatalogoLocalidades.getInstancia(this);
		ArrayList<Localidad>todas=catalogo.getTodas();
		// With locations A and B the text becomes "A, B, ". With no locations it stays empty, so
		// the label shows only the send prefix.
		listaLocalidades="";
		for (Localidad loca:todas)
		{
			listaLocalidades+=loca.getNombre()+", ";
		}
		String texto=getString( R.string.enviar )+": " +listaLocalidades;

		textViewlocalidades.setText( texto );
		// The text fields and the button row start hidden and appear only after a reason is
		// chosen.
		ocultarCampos();
		findViewById( R.id.botones_vneg ).setVisibility( View.GONE );

	}

	@Override
	protected void onStart()
	{
		// Pushes an openScreen event to the tag manager data layer each time the activity starts.
		Util.getDataLayer(this).pushEvent("openScreen", DataLayer.mapOf("screenName", "Feedback"));

		super.onStart();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

	}

	@Override
	public void onClick( View v )
	{
		// Each case hides the widgets of the other reasons and then shows its own. The codes do
		// not follow the radio order: the fourth radio stores 7 and the fifth stores 6.
		switch( v.getId() )
		{
			case R.id.radio_error_01:
				ocultarQuitarPubli();
				ocultarCampos();
				mostrarLocalidades();
				muestraLoOcultoNormal();
				opcion_seleccionada = 1;

				break;

			case R.id.radio_error_02:
				ocultarQuitarPubli();
				ocultarCampos();
				ocultarLocalidades();
				muestraLoOcultoNormal();
				opcion_seleccionada = 2;
				break;

			case R.id.radio_error_03:
				ocultarCampos();
				ocultarLocalidades();
				mostrarQuitarPubli();
				muestraLoOcultoNormal();
				opcion_seleccionada = 3;
				break;

			case R.id.radio_error_04:
				ocultarQuitarPubli();
				ocultarLocalidades();
				mostrarCampos();
				muestraLoOcultoCampos();
				hintTema();
				opcion_seleccionada = 7; //para tema
				break;

			case R.id.radio_error_05:
				ocultarQuitarPubli();
				ocultarLocalidades();
				mostrarCampos();
				muestraLoOcultoCampos();
				hintWear();
				opcion_seleccionada = 6; // para wear
				break;

			case R.id.radio_error_06:
				ocultarQuitarPubli();
				ocultarLocalidades();
				mostrarCampos();
				muestraLoOcultoCampos();
				hintOtro();
				opcion_seleccionada = 99;
				break;
		}
		// Removes any red tint left by an earlier failed send whenever the reason changes.
		limpiarMensajesVNEG();
	}


	/**
	 * Used for fixed-text reasons: the email field is hidden, but the send and cancel row is
	 * shown.
	 */
	private void muestraLoOcultoNormal()
	{
		email.setVisibility(View.GONE);
		findViewById( R.id.botones_vneg ).setVisibility( View.VISIBLE );
	}

	/**
	 * Used for free-text reasons, which need an email address.
	 */
	private void muestraLoOcultoCampos()
	{
		email.setVisibility(View.VISIBLE);
		findViewById( R.id.botones_vneg ).setVisibility( View.VISIBLE );
	}

	/**
	 * The same text field asks for different information depending on the reason. This hint is for
	 * the theme reason, code 7.
	 */
	private void hintTema()
	{
		valoracion.setHint( getResources().getString( R.string.colores_gustaria ) );
	}


	/**
	 * Joins two strings with a bullet so the hint asks for both the device model and the problem.
	 */
	private void hintWear()
	{
		valoracion.setHint( getResources().getString( R.string.modelo ) + " • " + getResources().getString( R.string.que_ocurre ) );
	}



	private void hintOtro()
	{
		valoracion.setHint( getResources().getString( R.string.que_ocurre ) );
	}


	public void mostrarQuitarPubli()
	{
		boton_quitar_publi.setVisibility( View.VISIBLE );
	}

	public void mostrarLocalidades()
	{
		textViewlocalidades.setVisibility( View.VISIBLE );
	}
	public void ocultarLocalidades()
	{
		textViewlocalidades.setVisibility( View.GONE );
	}

	public void ocultarQuitarPubli()
	{
		boton_quitar_publi.setVisibility( View.GONE );
	}

	/**
	 * Shows the text and email fields, focuses the email field and opens the keyboard. It then
	 * installs the listeners that keep the active field visible.
	 */
	public void mostrarCampos()
	{
		valoracion_neg.setVisibility( View.VISIBLE );
		email.setVisibility( View.VISIBLE );
		email.requestFocus();
		valoracion.setVisibility( View.VISIBLE );

		InputMethodManager imm = (InputMethodManager) getSystemService( this.INPUT_METHOD_SERVICE );
		imm.showSoftInput( email_vneg, InputMethodManager.SHOW_IMPLICIT );
		final ScrollView scrollView = (ScrollView) findViewById( R.id.scrollView_vneg );
		final View decorView = getWindow().getDecorView();

		// A global layout pass happens, for example, when the keyboard resizes the window. On each
		// pass this listener scrolls to the bottom and moves focus to the email field, and
		// valoracionFocusListener does the same for the text field. The touch and Enter handlers
		// below remove both and add only the listener for the target field.
		final ViewTreeObserver.OnGlobalLayoutListener emailFocusListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				scrollView.fullScroll( ScrollView.FOCUS_DOWN );
				email.requestFocus();
				valoracion.clearFocus();
			}
		};

		final ViewTreeObserver.OnGlobalLayoutListener valoracionFocusListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				scrollView.fullScroll( ScrollView.FOCUS_DOWN );
				email.clearFocus();
				valoracion.requestFocus();
			}
		};

		// Removes the listeners left by an earlier call to this method.
		if( emailFocusListenerActivo != null )
		{
			removeGlobalLayoutListener( decorView, emailFocusListenerActivo );
		}
		if( valoracionFocusListenerActivo != null )
		{
			removeGlobalLayoutListener( decorView, valoracionFocusListenerActivo );
		}
		emailFocusListenerActivo = emailFocusListener;
		valoracionFocusListenerActivo = valoracionFocusListener;

		// The email field is the first active target.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener( emailFocusListener );

		email_vneg.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Enter in the email field moves the active target to the text field. Returning
				// false lets the EditText still handle the key.
				if( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					removeGlobalLayoutListener( decorView, emailFocusListener );
					removeGlobalLayoutListener( decorView, valoracionFocusListener );
					decorView.getViewTreeObserver().addOnGlobalLayoutListener( valoracionFocusListener );
				}

				return false;
			}
		} );

		// A touch makes the email field the target again. Returning false keeps normal cursor
		// placement and focus handling.
		email_vneg.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				removeGlobalLayoutListener( decorView, valoracionFocusListener );
				removeGlobalLayoutListener( decorView, emailFocusListener );
				decorView.getViewTreeObserver().addOnGlobalLayoutListener( emailFocusListener );
				return false;
			}
		} );

		valoracion_neg.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Enter in the text field removes both listeners, so later layout passes no longer
				// scroll or move focus.
				if( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					removeGlobalLayoutListener( decorView, valoracionFocusListener );
					removeGlobalLayoutListener( decorView, emailFocusListener );
				}

				return false;
			}
		} );

		valoracion_neg.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				removeGlobalLayoutListener( decorView, emailFocusListener );
				removeGlobalLayoutListener( decorView, valoracionFocusListener );
				decorView.getViewTreeObserver().addOnGlobalLayoutListener( valoracionFocusListener );
				return false;
			}
		} );
	}

	/**
	 * Before Jelly Bean only removeGlobalOnLayoutListener exists, so the method name is chosen by
	 * API level. The method is static so the listeners can call it with any view.
	 */
	@SuppressWarnings("deprecation")
	public static void removeGlobalLayoutListener( View v, ViewTreeObserver.OnGlobalLayoutListener listener )
	{
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
		{
			v.getViewTreeObserver().removeGlobalOnLayoutListener( listener );
		}
		else
		{
			v.getViewTreeObserver().removeOnGlobalLayoutListener( listener );
		}
	}

	/**
	 * Hides the text field and both input wrappers.
	 */
	public void ocultarCampos()
	{
		valoracion_neg.setVisibility( View.GONE );
		valoracion.setVisibility( View.GONE );
		email.setVisibility( View.GONE );
	}

	private void enviarSolicitud()
	{
		boolean isFormCorrecto = true;
		valoracion_neg.clearFocus();
		email_vneg.clearFocus();

		Pattern pattern = Patterns.EMAIL_ADDRESS;
		// The email is checked once here. Only reasons 6, 7 and 99 use the result; reasons 1 to 3
		// send whatever the email field holds, even if it is empty.
		boolean matcher = pattern.matcher( email_vneg.getText().toString() ).matches();
		email.setError( null );
		valoracion.setError( null );

		limpiarMensajesVNEG();

		// The snackbar needs a focused view to attach to. If none has focus, no message is shown,
		// but the lock is still released.
		if( opcion_seleccionada == 0 )
		{
			View view = getCurrentFocus();
			if( view != null )
			{
				Snackbar.make( view, getResources().getString( R.string.motivo ), Snackbar.LENGTH_LONG ).show();
			}
			bloqueado = false;
		}


		else
		{

			// Example: with reason 99, the text "ok" and the email "x", both errors are set and
			// isFormCorrecto becomes false. Nothing is sent, and bloqueado is reset further down.
			if( opcion_seleccionada == 99 && valoracion_neg.getText().length() < 3 )
			{
				valoracion_neg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				valoracion.setError( getResources().getString( R.string.minimo_letras ) );
				isFormCorrecto = false;
			}

			if( opcion_seleccionada == 99 && matcher == false )
			{
				email_vneg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				email.setError( getResources().getString( R.string.email_correcto ) );
				isFormCorrecto = false;
			}

			if( opcion_seleccionada == 6 && valoracion_neg.getText().length() < 3 )
			{
				valoracion_neg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				valoracion.setError( getResources().getString( R.string.minimo_letras ) );
				isFormCorrecto = false;
			}

			if( opcion_seleccionada == 6 && matcher == false )
			{
				email_vneg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				email.setError( getResources().getString( R.string.email_correcto ) );
				isFormCorrecto = false;
			}

			if( opcion_seleccionada == 7 && valoracion_neg.getText().length() < 3 )
			{
				valoracion_neg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				valoracion.setError( getResources().getString( R.string.minimo_letras ) );
				isFormCorrecto = false;
			}

			if( opcion_seleccionada == 7 && matcher == false )
			{
				email_vneg.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );
				email.setError( getResources().getString( R.string.email_correcto ) );
				isFormCorrecto = false;
			}

			if( isFormCorrecto )
			{
				String log;

				String comentario;
				// Reasons 1 to 3 send fixed labels, and reason 1 includes the location list.
				// Reasons 6, 7 and 99 send the user's text, and any other code sends an empty
				// string.
				switch( opcion_seleccionada )
				{
					case 1:  comentario = "Prediccion: "+listaLocalidades;
								break;

					case 2:  comentario = "Me Peta";
							break;

					case 3:  comentario = "Publicidad";
							break;

					case 6: comentario = valoracion_neg.getText().toString(); //para wear
							break;

					case 7: comentario = valoracion_neg.getText().toString(); //para tema
							break;

					case 99: comentario = valoracion_neg.getText().toString(); //para otra razon
							break;

					default: comentario = "";
							break;
				}

				// The selected profile supplies the server domain used as the URL base.
				Pais p= configuracion.getPerfilSeleccionado();
				String phone= Build.MANUFACTURER+" - "+Build.MODEL;
				String iso= configuracion.getISOSeleccionado();
				String pais_idioma=configuracion.getIdioma();
				String plataforma="1";
				int api=Build.VERSION.SDK_INT;
				// The queue is created after the first form that passes validation and reused
				// after that. onDestroy stops it.
				if( queue == null )
				{
					queue = Volley.newRequestQueue( getApplicationContext() );
				}
				try
				{
					 // The email, model and comment can contain spaces or symbols, so they are
					 // URL-encoded as UTF-8. The iso, language, platform, API level and reason are
					 // inserted as they are.
					 log=p.getDominio()+"/peticionMovil.php?tipo=18&phone=A.5.1.2&email="+URLEncoder.encode(email_vneg.getText().toString(), "UTF-8")+"&perfil="+iso+"&idioma="+pais_idioma+"&plataforma="+plataforma+"&api="+api+"&modelo="+URLEncoder.encode(phone, "UTF-8")+"&motivo="+opcion_seleccionada+"&vneg="+ URLEncoder.encode(comentario, "UTF-8");
				}
				catch( UnsupportedEncodingException e )
				{
					e.printStackTrace();
					log=null;
				}

				// Volley delivers these callbacks on the main thread, so they can show dialogs and
				// reset the lock directly.
				StringRequest request = new StringRequest( Request.Method.GET, log,
				   new Response.Listener<String>()
				   {
					   @Override
					   public void onResponse( String response )
					   {
						   mostrarDialogAgradecimiento();
						   bloqueado = false;
					   }
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse( VolleyError volleyError )
						{
							mostrarDialogError();
							bloqueado = false;
						}
					}
				);

				queue.add( request );
			}
			else
			{
				bloqueado = false;
			}
		}
	}

	/**
	 * Pressing OK or cancelling the thank-you dialog closes the activity. Dismissing it releases
	 * the lock.
	 */
	private void mostrarDialogAgradecimiento()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage( getResources().getString( R.string.gracias_por_feedback ) );
		builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				dialog.cancel();
				finish();
			}
		} );

		builder.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			public void onCancel( DialogInterface dialog )
			{
				dialog.cancel();
				finish();
			}
		} );

		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				bloqueado=false;
			}
		});
		android.support.v7.app.AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * The error dialog keeps the activity open so the user can send again once the dialog is
	 * dismissed.
	 */
	private void mostrarDialogError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage( R.string.problema_enviar );
		builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				dialog.cancel();
			}
		} );

		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				bloqueado=false;
			}
		});
		android.support.v7.app.AlertDialog alert11 = builder.create();
		alert11.show();
	}


	/**
	 * Removes every filter, including the initial grey tint, not only the red error tint.
	 */
	private void limpiarMensajesVNEG()
	{
		valoracion_neg.getBackground().clearColorFilter();
		email_vneg.getBackground().clearColorFilter();
	}

	@Override
	protected void onDestroy()
	{
		// The queue is null if no request was ever sent.
		if( queue != null )
		{
			queue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext( Context newBase )
	{
		// Wraps the base context so resources load in the locale chosen by UpdateLocaleContext.
		super.attachBaseContext( UpdateLocaleContext.Transform( newBase ) );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Fades in on resume; onPause turns off the transition animation.
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition( 0, 0 );
	}
}

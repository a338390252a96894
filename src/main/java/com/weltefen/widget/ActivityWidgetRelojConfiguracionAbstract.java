/*
 * Handles clicks on the configuration screen of the clock weather widget. It works like
 * ActivityWidgetConfiguracionAbstract, except that confirming writes to the widgetsReloj table and
 * also sets forzar to 1. Confirming records the widget's locality, saves the locality, calls
 * actualizarWidget and returns RESULT_OK with the widget id. Cancel closes on view 0 and goes back
 * otherwise, while the spinner, the search button and the non-positive ids of list entries drive
 * the choice of locality. Shared state lives in the ConfiguracionWidgetInterface base class.
 */
package com.weltefen.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.weltefen.prediccion.Localidad;
import com.weltefen.prediccion.Localidades;
import com.weltefen.utiles.Analytics;
import com.weltefen.utiles.DB;

import java.util.ArrayList;

public abstract class ActivityWidgetRelojConfiguracionAbstract extends
		ConfiguracionWidgetInterface
{

	@Override
	public void onClick( View v )
	{
		final int id = v.getId();
		
		if ( id == botonAceptar )
		{
			if ( this.localidadSeleccionada != null )
			{
				Analytics.trackCustomVar( 
						1, 
						"widget",
						this.localidadSeleccionada.getNombre() + " (" + this.localidadSeleccionada.getProvincia() + ")" );
				
				final SQLiteDatabase db = DB.iniciar( this );
				if ( db != null )
				{
					final ContentValues valores = new ContentValues();
					valores.put( "id", this.widgetId );
					valores.put( "localidad", this.localidadSeleccionada.getId() );
					valores.put( "forzar", 1 );
					// The row carries forzar = 1 alongside the widget id and locality, and replace
					// swaps out any row that clashes on a unique key.
					db.replace( "widgetsReloj", null, valores );
					
					this.localidadSeleccionada.guardar( db );
					
					db.close();
				}
				
				actualizarWidget( widgetId );

				// The AppWidget host expects RESULT_OK with the widget id in EXTRA_APPWIDGET_ID
				// from a configuration activity.
				Intent resultado = new Intent();
				resultado.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
				setResult( RESULT_OK, resultado );
			}
			
			finish();
		}
		else 
		if ( id == cancelar )
		{
			if ( this.vista == 0 )
			{
				finish();
			}
			else
			{
				vuelveOtraVista();
			}
			
		}
		else 
		if ( id == spinnerLocalidades )
		{
			navegaOtraVista();
		}
		else 
		if ( id == botonBuscar )
		{
			buscarLocalidad();
		}
		else
		if ( id <= 0 )
		{
			//si posicion negativa, se ha seleccionado una localidad
			ArrayList<Localidad> localidades = Localidades.get();
			
			//se pone a false el anterior seleccionado
			Localidad localidad;
			// The list index is -id, so an id of -2 selects entry 2. All entries are cleared
			// first, so only one locality is selected when rellenarLista redraws the list.
			for ( Localidad loc : localidades )
				loc.setSeleccionada( false );		
			
			//se pone a true la seleccionada
			localidad = localidades.get( id * ( -1 ) );
			localidad.setSeleccionada( true );
			
			//se refresca el spinner con la localidad seleccionada
			rellenarLista();
		}
	}

	
	protected abstract Class<?> getTiempoActivity();
}

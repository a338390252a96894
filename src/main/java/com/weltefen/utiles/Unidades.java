/*
 * Keeps the app-wide measurement units for temperature, speed, precipitation and length as static
 * ints, and converts raw metric values into them. cargar reads the four units from rows of the
 * configuracion table into the static fields. guardar writes the current fields back to those same
 * rows. Each nested class's convertir maps a value into one of that class's unit codes. Because
 * the state is static, every caller in the process shares the last values that were loaded or set.
 */
package com.weltefen.utiles;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class Unidades 
{
	/**
	 * These defaults stay in place until cargar finds a stored row; each value is one of the codes
	 * of the matching nested class.
	 */
	private static int unidadTemperatura = Temperatura.CELSIUS;
	/**
	 * This default is taken from Pais when the class is initialised, so it depends on that class
	 * rather than on a constant.
	 */
	private static int unidadVelocidad = Pais.getUnidadVelocidad();
	private static int unidadPrecipitacion = Precipitacion.MILIMETRO;
	private static int unidadLongitud = Longitud.METROS;	

	public static final int getUnidadTemperatura()
	{
		return unidadTemperatura;
	}
	
	public static final void setUnidadTemperatura( int unidadTemperatura )
	{
		Unidades.unidadTemperatura = unidadTemperatura;
	}

	public static final int getUnidadVelocidad()
	{
		return unidadVelocidad;
	}

	public static final void setUnidadVelocidad( int unidadVelocidad )
	{
		Unidades.unidadVelocidad = unidadVelocidad;
	}
	
	public static final int getUnidadPrecipitacion()
	{
		return unidadPrecipitacion;
	}
	
	public static final void setUnidadPrecipitacion( int unidadPrecipitacion )
	{
		Unidades.unidadPrecipitacion = unidadPrecipitacion;
	}
	
	public static final int getUnidadLongitud()
	{
		return unidadLongitud;
	}
	
	public static final void setUnidadLongitud( int unidadLongitud )
	{
		Unidades.unidadLongitud = unidadLongitud;
	}
	
	/**
	 * Reads configuracion rows 3, 4, 11 and 12 into temperature, speed, precipitation and length,
	 * in that order. A missing row leaves that unit at its current value, and a null db does
	 * nothing. The caller keeps ownership of db, which is not closed here.
	 */
	public static final void cargar( SQLiteDatabase db )
	{
		if ( db != null )
		{
			Cursor resultados;

			resultados = db.rawQuery( "SELECT valor FROM configuracion WHERE id=3", new String[0] );
			if ( resultados.moveToFirst() )
				setUnidadTemperatura( resultados.getInt( 0 ) );
			resultados.close();
			
			resultados = db.rawQuery( "SELECT valor FROM configuracion WHERE id=4", new String[0] );
			if ( resultados.moveToFirst() )
				setUnidadVelocidad( resultados.getInt( 0 ) );
			resultados.close();
			
			resultados = db.rawQuery( "SELECT valor FROM configuracion WHERE id=11", new String[0] );
			if ( resultados.moveToFirst() )
				setUnidadPrecipitacion( resultados.getInt( 0 ) );
			resultados.close();
			
			resultados = db.rawQuery( "SELECT valor FROM configuracion WHERE id=12", new String[0] );
			if ( resultados.moveToFirst() )
				setUnidadLongitud( resultados.getInt( 0 ) );
			
			resultados.close();
		}		
	}
	
	/**
	 * Opens its own database through DB.iniciar and closes it afterwards. It uses update, so a
	 * configuracion row that does not already exist is not created and that unit is not persisted.
	 */
	public static final void guardar( Activity context )
	{
		SQLiteDatabase db = DB.iniciar( context );
		if ( db != null )
		{
			ContentValues valores = new ContentValues();

			valores.put( "valor", getUnidadTemperatura() );
			db.update( "configuracion", valores, "id=3", new String[0] );
			
			// Clearing before each put means every update writes only the single valor column.
			valores.clear();
			valores.put( "valor", getUnidadVelocidad() );
			db.update( "configuracion", valores, "id=4", new String[0] );
			
			valores.clear();
			valores.put( "valor", getUnidadPrecipitacion() );
			db.update( "configuracion", valores, "id=11", new String[0] );
			
			valores.clear();
			valores.put( "valor", getUnidadLongitud() );
			db.update( "configuracion", valores, "id=12", new String[0] );
			
			db.close();
		}
	}

	public static final class Longitud
	{
	    public static final int METROS = 0;
	    public static final int PIES = 1;
	    public static final int MILLAS = 2;
	    public static final int MILLAS_NAUTICAS = 3;
	    public static final int PULGADAS = 4;
	    public static final int YARDAS = 5;

	    /**
	     * Takes metres. Miles and nautical miles divide by 1000 first and round to one decimal:
	     * 1500 m gives 1.5 × 0.621371 × 10 = 9.32, rint gives 9.0, so 0.9 miles. Feet, inches and
	     * yards are not rounded, and an unknown code returns the input unchanged.
	     */
	    public static final double convertir( double original, int unidad )
	    {
	        switch ( unidad )
	        {		        
	        case METROS:
	            return original;
	        case PIES:
	            return original*3.28;
	        case MILLAS:
	            return Math.rint( ( original / 1000 )*0.621371*10 ) / 10;
	        case MILLAS_NAUTICAS:
	            return Math.rint( ( original / 1000 )*0.5399568*10 ) / 10;
	        case PULGADAS:
	            return original*39.3701;
	        case YARDAS:
	            return original/0.9144;
	        default:
	            return original;
	        }
	    }
	}

	public static final class Velocidad
	{
	    public static final int KILOMETROSHORA = 0;
	    public static final int METROSSEGUNDO = 1;
	    public static final int MILLASHORA = 2;
	    public static final int NUDOS = 3;

	    /**
	     * Takes km/h: 36 km/h gives 36000 / 3600 = 10 m/s, and 16.09344 km/h gives 10 for
	     * MILLASHORA. An unknown code returns the input.
	     */
	    public static final double convertir( double original, int unidad )
	    {
	        switch ( unidad )
	        {		        
	        case KILOMETROSHORA:
	            return original;
	        case METROSSEGUNDO:
	            return ( original * 1000 )/3600;
	        case MILLASHORA:
	            return original/1.609344;
	        case NUDOS:
	            return  original * 0.5399;
	        default:
	            return original;
	        }
	    }
	}


	public static final class Temperatura
	{
	    public static final int CELSIUS = 0;
	    public static final int FAHRENHEIT = 1;
	    public static final int REAMUR = 2;
	    public static final int KELVIN = 3;

	    /**
	     * Takes Celsius and returns a truncated int. For FAHRENHEIT, 20 gives 180 / 5 = 36 plus 32
	     * = 68. For REAMUR the product is truncated before the integer division, so 21.5 gives
	     * (int)86 / 5 = 17. For KELVIN, 20 gives (int)293.15 = 293.
	     */
	    public static final int convertir( double original, int unidad )
	    {
	        switch ( unidad )
	        {
	        case CELSIUS:
	            return (int)original;
	        case FAHRENHEIT:
	            return (int)( ( original * 9 ) / 5 ) + 32;
	        case REAMUR:
	            return ( (int)( original * 4 ) / 5 );
	        case KELVIN:
	            return (int)( 273.15 + original );
	        default:
	            return (int)original;
	        }
	    }
	}

	public static final class Precipitacion
	{
	    public static final int MILIMETRO = 0;
	    public static final int PULGADAS = 1;

	    /**
	     * Takes millimetres and rounds both known outputs to one decimal: 12.34 gives rint(123.4)
	     * / 10 = 12.3, and 25.4 gives 0.03937 × 25.4 × 10 ≈ 10.0, so 1.0 inch. Only the default
	     * case skips rounding.
	     */
	    public static final double convertir( double original, int unidad )
	    {
	        switch ( unidad )
	        {		        
	        case MILIMETRO:
	            return Math.rint( original * 10 ) / 10;
	        case PULGADAS:
	            return Math.rint( 0.03937 * original * 10 ) / 10;
	        default:
	            return original;
	        }
	    }
	}	

}

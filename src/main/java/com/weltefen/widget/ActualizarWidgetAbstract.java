/*
 * Builds and pushes the RemoteViews of one home-screen weather widget. The constructor picks the
 * small or medium layout from the provider name, loads language and units from the database, and
 * finds the locality stored for the widget id. actualizar obtains that locality's prediction, asks
 * it to reload with this object as delegate, and redraws when needed. recargada handles a later
 * reload result the same way. refrescaWidget fills the current-hour panel and up to five day rows
 * into a single reused RemoteViews, which is then sent to the AppWidgetManager.
 */
package com.weltefen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.weltefen.R;
import com.weltefen.prediccion.Dia;
import com.weltefen.prediccion.Hora;
import com.weltefen.prediccion.Localidad;
import com.weltefen.prediccion.LocalidadDelegate;
import com.weltefen.prediccion.Prediccion;
import com.weltefen.prediccion.PrediccionDelegate;
import com.weltefen.utiles.DB;
import com.weltefen.utiles.Idioma;
import com.weltefen.utiles.Pais;
import com.weltefen.utiles.Unidades;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class ActualizarWidgetAbstract implements PrediccionDelegate,
        LocalidadDelegate
{

    /**
     * The constructor sets this field, so the layout checks in pintarActual and refrescaWidget
     * follow this instance's layout.
     */
    private int layoutWidget = R.id.widget;
    private static final int textoLocalidad = R.id.localidad;
    private static final int textoDescripcion = R.id.descripcion;
    private static final int imagenSimboloActual = R.id.simbolo_actual;
    private static final int textoTemperatura = R.id.temperatura;
    private static final int imagenSimboloVientoActual = R.id.simbolo_viento_actual;
    private static final int textoViento = R.id.viento_actual;
    private static final int textoFecha = R.id.fecha;
    private static final int textoDia1 = R.id.dia1;
    private static final int textoMaxima1 = R.id.maxima1;
    private static final int textoMinima1 = R.id.minima1;
    private static final int imagenSimbolo1 = R.id.simbolo1;
    private Context context;
    private int widgetId;
    private AppWidgetManager appWidgetManager;
    private Localidad localidad;
    private Resources res;
    private String[] unidades;
    private int unidadTemperatura;
    private int unidadVelocidad;
    private String url_peticiones;
    private boolean contadorHora = false;
    /**
     * This is the upper bound on day rows; refrescaWidget draws the smaller of numDias and the
     * days available.
     */
    private final int numDias = 5;
    /**
     * A single RemoteViews is built in the constructor and reused: each refresh changes it, and
     * actualizar or recargada pushes it to the manager.
     */
    private RemoteViews controles;
    private boolean widgetPequenio = false;

    /**
     * Constructor
     * 
     * @param context
     *            Contexto activity
     * @param appWidgetManager
     *            Gestor de widgets
     * @param appWidgetId
     *            Identificador del concreto widget
     */
    public ActualizarWidgetAbstract(	Context context,
    									AppWidgetManager appWidgetManager,
    									int appWidgetId)
    {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = appWidgetId;

        this.res = this.context.getResources();
        
        String nombreWidget = "";
        // If the provider info cannot be read, for example when getAppWidgetInfo returns null, the
        // name stays empty and the small layout is used.
        try {
        	nombreWidget = appWidgetManager.getAppWidgetInfo( this.widgetId ).provider.flattenToString();
        } catch ( Exception e ) {        	
        }

        // The layout choice rests only on whether the provider's flattened component name contains
        // WidgetMediano.
        if ( nombreWidget.contains( "WidgetMediano" ) )
        {
            layoutWidget = R.id.widget_mediano;
            this.controles = new RemoteViews(
                    this.context.getPackageName(), R.layout.widget_mediano );
        }
        else
        {
            layoutWidget = R.id.widget;
            this.controles = new RemoteViews(
                    this.context.getPackageName(), R.layout.widget );
            this.widgetPequenio = true;
        }

        // This array is indexed by the temperature unit code, so its order must follow the
        // Temperatura constants.
        this.unidades = this.res.getStringArray( R.array.temperatura_simbolo );

        this.url_peticiones = Pais.getPeticion();

        // Language and units are loaded before cargaLocalidad because that method closes db. With
        // no database the locality stays null and both unit fields keep 0.
        SQLiteDatabase db = DB.iniciar( this.context );
        if ( db != null )
        {
            Idioma.cargar( db, this.context );
            
            Unidades.cargar( db );
            this.unidadTemperatura = Unidades.getUnidadTemperatura();
            this.unidadVelocidad = Unidades.getUnidadVelocidad();

            cargaLocalidad( db );
        }
    }

    /**
     * Looks up the locality stored for this widget id. If there is no row, or the Localidad is
     * erroneous, localidad stays null and actualizar only pushes the untouched views.
     */
    private void cargaLocalidad( SQLiteDatabase db )
    {
        if ( db != null )
        {
            Cursor cursor;

            String[] args = new String[] { Integer.toString( this.widgetId ) };
            cursor = db.rawQuery(
                    "SELECT localidad FROM widgets WHERE id=?", args );
            if ( cursor.moveToFirst() )
            {
                this.localidad = new Localidad( db, cursor.getInt( 0 ) );
                if ( this.localidad.isErronea() )
                    this.localidad = null;
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Uses the cached prediction or builds one from the database, then calls recargar with this
     * object as delegate. The widget is redrawn here only if recargar returns true or
     * forzarRecarga is set; a later result may come back through recargada.
     */
    public final void actualizar(boolean forzarRecarga)
    {
        if (this.localidad != null)
        {
            Prediccion prediccion = this.localidad.getPrediccion();
            if (prediccion == null)
            {
                SQLiteDatabase db = DB.iniciar(this.context);
                if (db != null)
                {
                    this.localidad.inicializarPrediccion(db);
                    prediccion = this.localidad.getPrediccion();

                    db.close();
                }
            }

            if (prediccion != null)
            {
                prediccion.setDelegate(this);
                boolean recargada = prediccion
                        .recargar( this.context, Pais.getPeticion(), false );

                if ( recargada || forzarRecarga )
                    refrescaWidget( prediccion );
            }
        }

        // This runs in every case, so the host receives the views even when there is no locality.
        appWidgetManager.updateAppWidget( widgetId, controles );
    }

    /**
     * Fills the current-conditions panel from the day's entry for the current hour. If that entry
     * is missing, nothing here is set, including the tap action.
     */
    private void pintarActual( final Dia dia )
    {
        final Hora hora = dia.buscarHora( Hora.horaActual() );
        if ( hora != null )
        {
            controles
                    .setTextViewText(
                            textoLocalidad,
                            getStringReducido( this.localidad.getNombre(), 20 ) );

            // The description and the date line are filled only for the medium layout.
            if ( layoutWidget == R.id.widget_mediano )
            {
                // The symbol modulo 20 keeps the index in 0..19, so symbol 23 shows description 3.
                controles.setTextViewText(
                        textoDescripcion,
                        this.res.getStringArray( R.array.descripcion_simbolo )[hora
                                .getSimbolo() % 20] );

                String hor = "";
                // Drops a leading zero, so "09:00" shows "9h" and "14:00" shows "14h". The hour
                // string needs at least two characters.
                if ( hora.getHora().charAt( 0 ) != '0' )
                {
                    hor = hora.getHora().substring( 0, 2 ) + "h";
                }
                else
                {
                    hor = hora.getHora().substring( 1, 2 ) + "h";
                }

                // The weekday is shifted down by one to index semana_corta, while getMes indexes
                // meses_cortos unchanged.
                controles
                        .setTextViewText(
                                textoFecha,
                                String.format(
                                        this.res.getString( R.string.widget_fecha ),
                                        this.res.getStringArray( R.array.semana_corta )[dia
                                                .getDiaSemana() - 1],
                                        dia.getDia(),
                                        this.res.getStringArray( R.array.meses_cortos )[dia
                                                .getMes()], hor ) );
            }

            // The drawable's level selects the image that getCurrent returns, and the cast
            // requires that image to be a BitmapDrawable.
            Drawable dibujo = this.res.getDrawable( R.drawable.simbolo_grande );
            dibujo.setLevel( hora.getSimbolo() );
            controles.setImageViewBitmap(
			        imagenSimboloActual,
						((BitmapDrawable) dibujo.getCurrent()).getBitmap());
            // The temperature is converted to the stored unit and joined with that unit's symbol
            // from unidades.
            controles
                    .setTextViewText(
                            textoTemperatura,
                            String.format(
                                    this.res.getString( R.string.widget_temperatura ),
                                    Integer.toString( Unidades.Temperatura
                                            .convertir(
                                                    hora.getTemperatura(),
                                                    this.unidadTemperatura ) ),
                                    this.unidades[this.unidadTemperatura] ) );

            dibujo = this.res.getDrawable( R.drawable.viento_widget_grande );
            dibujo.setLevel( hora.getSimboloViento() );
            controles.setImageViewBitmap(
			        imagenSimboloVientoActual,
					((BitmapDrawable) dibujo.getCurrent()).getBitmap());
            // Shows the gusts value from getRachas, converted to the stored speed unit and
            // truncated to an int.
            controles
                    .setTextViewText(
                            textoViento,
                            Integer.toString( (int)Unidades.Velocidad
									.convertir(
											hora.getRachas(),
											this.unidadVelocidad ) ) );

            Intent intent = new Intent( this.context, getTiempoActivity() );
            intent.putExtra( "widget_id", this.widgetId );
            // Using the widget id as request code keeps one PendingIntent per widget, and
            // FLAG_UPDATE_CURRENT replaces its widget_id extra rather than keeping the old one.
            PendingIntent pi = PendingIntent.getActivity( this.context,
                    this.widgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT );

            // The tap target is the root view of whichever layout the constructor chose.
            if ( layoutWidget == R.id.widget_mediano )
                controles.setOnClickPendingIntent( R.id.widget_mediano, pi );
            else
                controles.setOnClickPendingIntent( R.id.widget, pi );

        }
    }

    /**
     * Builds one dia_widget row and appends it to R.id.central, so callers must clear that
     * container before a full redraw.
     */
    private void pintarDia(	int diaSemanaInt, int tempMaxima,
                            int temMinima, int simbolo )
    {
        RemoteViews diaTiempo = new RemoteViews( this.context.getPackageName(),
                R.layout.dia_widget );
        final String diaSemana = this.res.getStringArray( R.array.semana_corta )[diaSemanaInt - 1];

        diaTiempo.setTextViewText( textoDia1, diaSemana );
        // Only the º sign is appended here, not the unit letter.
        diaTiempo.setTextViewText(
                textoMaxima1,
                Unidades.Temperatura.convertir( tempMaxima,
                        this.unidadTemperatura ) + "º" );
        diaTiempo
                .setTextViewText(
                        textoMinima1,
                        Unidades.Temperatura.convertir( temMinima,
                                this.unidadTemperatura ) + "º" );
        Drawable dibujo = this.res.getDrawable( R.drawable.simbolo_widget_pequeno );
        dibujo.setLevel( simbolo );
        diaTiempo.setImageViewBitmap(
		        imagenSimbolo1,
						((BitmapDrawable) dibujo.getCurrent()).getBitmap());

        controles.addView( R.id.central, diaTiempo );
    }	

    /**
     * This is the prediction delegate callback. When condicion is false the prediction is rebuilt
     * from the database, so the widget shows stored data, and the result is drawn and pushed at
     * once.
     */
    @Override
    public void recargada( Prediccion prediccion, boolean condicion )
    {
        if ( !condicion )
        {
            SQLiteDatabase db = DB.iniciar( this.context );
            if ( db != null )
            {
                prediccion = new Prediccion( db, this.localidad );
                db.close();
            }
        }

        if ( prediccion != null )
        {
            refrescaWidget( prediccion );
            appWidgetManager.updateAppWidget( widgetId, controles );
        }
    }

    /**
     * Clears R.id.central first, because pintarDia appends and repeated refreshes would otherwise
     * stack rows. With 7 days available 5 rows are drawn, and with 3 days, three. Index 0 also
     * fills the current panel, so a null first day leaves that panel as it was.
     */
    private void refrescaWidget( final Prediccion prediccion )
    {
        int dias = prediccion.cantidadDias();

        // se limpia la parte central del widget
        controles.removeAllViews( R.id.central );

        Dia diaObjetivo;
        for ( int i = 0; i < this.numDias && i < dias; i++ )
        {
            diaObjetivo = prediccion.getDia( i );
            if ( diaObjetivo != null )
            {
                if ( i == 0 )
                    pintarActual( diaObjetivo );

                pintarDia(
                        diaObjetivo.getDiaSemana(),
                        diaObjetivo.getTemperaturaMaxima(),
                        diaObjetivo.getTemperaturaMinima(),
                        diaObjetivo.getSimbolo() );
            }
        }

        // Only the medium layout shows the last update time, and only when the prediction has a
        // nonzero response time.
        if ( layoutWidget != R.id.widget )
        {
            if ( prediccion.getFechaRespuesta() != 0 )
            {
                Calendar calAux = Calendar.getInstance();
                calAux.setTimeInMillis( prediccion.getFechaRespuesta() );

                String fecha = this.res.getString( R.string.fecha_default );
                // fecha_default receives the day and month as two-digit strings and the year as an
                // int.
                fecha = String.format( fecha, ( new SimpleDateFormat( "dd" ) )
                        .format( calAux.getTime() ), ( new SimpleDateFormat(
                        "MM" ) ).format( calAux.getTime() ), calAux
                        .get( Calendar.YEAR ) );

                controles.setTextViewText( R.id.actualizado, String.format( this.res
                                .getString( R.string.ultima_actualizacion,
                                        fecha ) ) );

                String hora = ( new SimpleDateFormat( "HH:mm" ) )
                        .format( calAux.getTime() );
                controles.setTextViewText( R.id.hora_actualizado, hora );

            }
        }
    }

    /**
     * Cuts the text to num characters and adds "...", so a 25-character name becomes its first 20
     * characters followed by "..."; shorter text is returned unchanged.
     */
    private String getStringReducido( String texto, int num )
    {
        return ( texto.length() > num ) ? ( texto.substring( 0, num ) + "..." )
                : texto;
    }

    /**
     * This is the locality delegate callback, and it saves the locality through the context only
     * when condicion is true.
     */
    @Override
    public final void actualizada( Localidad localidad, boolean condicion )
    {
        if ( condicion )
        {
            localidad.guardar( this.context );
        }
    }

    /**
     * Returns the activity opened by tapping the widget; pintarActual passes it this widget's id
     * as the widget_id extra.
     */
    protected abstract Class<?> getTiempoActivity();

}

/*
 * Posts and removes an ongoing notification showing the current temperature, the day's maximum and
 * minimum, a weather symbol and the place name for the location chosen in Configuracion. The
 * location id is read once in the constructor, so actualizar keeps using that id for the life of
 * the instance. actualizar posts only when the location and a forecast with at least one day
 * exist, and mandaNotificacion posts only when that day has a current hour. pararTBarra cancels
 * the same notification id and stops the temperature alarm.
 */
package aplicacion.tiempo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import notificaciones.Alarmas;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Dia;
import prediccion.Hora;
import prediccion.Localidad;
import prediccion.Prediccion;

import utiles.Configuracion;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class TBarraControlador {

    private Context contexto;
    private CatalogoLocalidades cataloc;
    private CatalogoPredicciones catapred;
    private Configuracion configuracion;

    private int idLocalidad;
    /**
     * One id serves for posting, updating and cancelling, so each post replaces the previous
     * notification and pararTBarra removes it; it is also the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 33;

    public TBarraControlador(Context context){
        // Strings such as the description and the last-update label are read through the
        // locale-transformed context.
        contexto= UpdateLocaleContext.Transform(context);
        cataloc=CatalogoLocalidades.getInstancia(contexto);
        catapred=CatalogoPredicciones.getInstancia(contexto);
        configuracion= Configuracion.getInstancia(contexto);
        idLocalidad=configuracion.getTemperaturaBarra();
    }

    public void actualizar(){
        Localidad localidad=cataloc.getById(idLocalidad);
        if(localidad!=null){
            Prediccion prediccion=catapred.getByLocalidad(idLocalidad);
            if(prediccion!=null && !prediccion.getDias().isEmpty()){
                mandaNotificacion(localidad.getNombre(),prediccion);
            }
        }
    }

    private void mandaNotificacion(String nombreLoc, Prediccion prediccion){
        Resources resources = contexto.getResources();

        Dia dia=prediccion.getDia(0);
        Hora hora=dia.getHoraActual();
        if(hora!=null){

            int temperatura=configuracion.convertirTemperatura(hora.getTemperatura());
            // Level passed with the temperaturas small icon: the temperature plus 26, clamped to 1
            // below -25 and to 136 above 110. For example, 20 gives 46 and -30 gives 1.
            int temperaturaIcono=temperatura+26;
            if(temperatura<-25){
                temperaturaIcono=1;
            }else if(temperatura>110){
                temperaturaIcono=136;
            }
            int temperaturaMax=configuracion.convertirTemperatura(dia.getTemperaturaMaxima());
            int temperaturaMin=configuracion.convertirTemperatura(dia.getTemperaturaMinima());

            // The vector symbol is rasterized to a 100 by 100 bitmap and handed to the remote
            // layout as a bitmap.
            Drawable simbolo=VectorDrawableCompat.create(resources,hora.getRecursoSimboloColor(),null);
            Bitmap simbolobit=Util.drawableToBitmap(simbolo,100,100);
            RemoteViews contentView = new RemoteViews(contexto.getPackageName(), R.layout.tbarra);
            contentView.setImageViewBitmap(R.id.tb_simbolo,simbolobit);

            String units;
            // Unit settings below 2 get a degree sign and the others a K suffix; a maximum of 24
            // and a minimum of 15 become "24° / 15°".
            if(configuracion.getUnidadTemperatura()<2){
                units="%1$d\u00B0";
            } else {
                units="%1$dK";
            }

            String maxMin=(String.format(units,temperaturaMax)+ " / "+String.format(units,temperaturaMin));
            contentView.setTextViewText(R.id.tb_temp, String.format(units,temperatura));
            contentView.setTextViewText(R.id.tb_max_min, maxMin);
            contentView.setTextViewText(R.id.tb_descripcion, hora.getDescripcion(contexto));
            contentView.setTextViewText(R.id.tb_localidad,nombreLoc);

            // The time of this update, formatted by DateUtils for the device, is shown after the
            // last_update label.
            String updatedAt = DateUtils.formatDateTime(contexto, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
            contentView.setTextViewText(R.id.tb_updated, resources.getString(R.string.last_update)+" "+updatedAt);
            contentView.setTextViewText(R.id.tb_app_name,resources.getString(R.string.app_name));

            // Tapping opens InicialActivity with not_tbarra set and the forecast's location.
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code carry
            // these new extras.
            Intent intent = new Intent(contexto, InicialActivity.class);
            intent.putExtra("not_tbarra",true);
            intent.putExtra("id_localidad",prediccion.getLocalidad());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(contexto);
            stackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent =stackBuilder.getPendingIntent(NOTIFICATION_ID,PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(contexto);
            builder.setContentIntent(pendingIntent);
            builder.setContent(contentView);
            builder.setSmallIcon(R.drawable.temperaturas,temperaturaIcono);
            // Ongoing and not auto-cancelled, so it stays until pararTBarra cancels it; on
            // Lollipop and later its full content is public on the lock screen.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            NotificationManager notificationManager=(NotificationManager)contexto.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    public void pararTBarra(){
        NotificationManager notificationManager=(NotificationManager)contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        Alarmas.pararAlarmaTemperatura(contexto);
    }

}

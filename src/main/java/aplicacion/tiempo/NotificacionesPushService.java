/*
 * Push-notification service that tells its shared base to use TiempoActivity as the weather
 * screen.
 */
package aplicacion.tiempo;

import com.weltefen.utiles.NotificacionesPushServiceAbstract;

public class NotificacionesPushService extends NotificacionesPushServiceAbstract {

    @Override
    protected final Class<?> getTiempoActivity()
    {
        return TiempoActivity.class;
    }
}

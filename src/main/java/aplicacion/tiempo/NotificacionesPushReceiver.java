/*
 * Push-message receiver that names NotificacionesPushService as the service class for its shared
 * base.
 */
package aplicacion.tiempo;

import com.weltefen.utiles.NotificacionesPushReceiverAbstract;

public class NotificacionesPushReceiver extends NotificacionesPushReceiverAbstract {

    @Override
    protected final Class<?> getService()
    {
        return NotificacionesPushService.class;
    }
}

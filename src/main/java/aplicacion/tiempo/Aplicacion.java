/*
 * Application class for this package, adding nothing to its base.
 */
package aplicacion.tiempo;

import com.weltefen.controladores.AplicacionAbstract;

public class Aplicacion extends AplicacionAbstract {

}

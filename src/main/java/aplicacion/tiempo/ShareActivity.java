/*
 * Share screen that uses its inherited base unchanged and adds no members.
 */
package aplicacion.tiempo;

import com.weltefen.controladores.ActivityShareAbstract;

public final class ShareActivity extends ActivityShareAbstract {

}

/*
 * Callback that receives a list of redactors together with an error flag.
 */
package welraRen;

import java.util.ArrayList;

public interface RedactorsListener {
    void deliver(ArrayList<RedactorRObject> output, boolean error);
}

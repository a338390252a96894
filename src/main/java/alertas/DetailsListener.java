/*
 * Callback that receives the alert details parsed by a DETAIL AlertTask.
 */
package alertas;

import java.util.ArrayList;

public interface DetailsListener
{
	void onDetailsLoaded(ArrayList<AlertDetail> details);
}

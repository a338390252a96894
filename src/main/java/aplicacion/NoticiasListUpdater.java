/*
 * Runnable that, when run, appends the given list to the activity's news adapter. The list is held
 * as given and read only at run time.
 */
package aplicacion;

import java.util.ArrayList;

class NoticiasListUpdater implements Runnable {

    final NoticiasActivity activity;
    final ArrayList list;

    NoticiasListUpdater(NoticiasActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        activity.newsAdapter.appendItems(list);
    }
}

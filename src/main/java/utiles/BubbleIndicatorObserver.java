/*
 * On a data-set change, reloads the indicator's pages first so that the display refresh that
 * follows sees them.
 */
package utiles;

import android.database.DataSetObserver;

class BubbleIndicatorObserver extends DataSetObserver {

    final BubblePageIndicator indicator;

    BubbleIndicatorObserver(BubblePageIndicator indicator){
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        indicator.reloadPages();
        indicator.refreshDisplay();
    }
}

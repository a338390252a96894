/*
 * Saves the location shown on the selected page as the last viewed one. The scroll callbacks are
 * left empty.
 */
package aplicacion;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    PageChangeListener(TiempoActivity activity) {
        this.activity = activity;
    }

    private final TiempoActivity activity;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions at or beyond the adapter's page count are ignored, so the lookup never reads
        // past the last page.
        if (position < activity.adaptadorPaginas.getCount()) {
            activity.preferencias.setUltimoIdVisto(
                    activity.adaptadorPaginas.getMeteoIdAt(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

/*
 * Wraps the indicator's moveToPosition call with a fixed position so it can run later as a
 * Runnable.
 */
package utiles;

class BubblePositionRunnable implements Runnable {

    final BubblePageIndicator indicator;
    final int position;

    BubblePositionRunnable(BubblePageIndicator indicator, int position){
        this.indicator = indicator;
        this.position = position;
    }

    @Override
    public void run() {
        indicator.moveToPosition(position);
    }
}

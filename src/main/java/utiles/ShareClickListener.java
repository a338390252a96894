/*
 * Click listener that asks the given Share to dismiss its overlay for the stored view and group,
 * but only while the static Share.sharing flag is set.
 */
package utiles;

import android.view.View;
import android.view.ViewGroup;

class ShareClickListener implements View.OnClickListener {

    final Share share;
    final View view;
    final ViewGroup group;

    ShareClickListener(Share share, View view, ViewGroup group) {
        this.share = share;
        this.view = view;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        if (Share.sharing) share.dismissOverlay(view, group);
    }
}

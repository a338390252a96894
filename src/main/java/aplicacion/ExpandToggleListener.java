/*
 * Toggles a daily row between collapsed and expanded, using the arrow's selected state to record
 * which one it is in. Collapsing hides the group and the three probability views; expanding shows
 * the group and shows those views only when probabilityValue is at least 5.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class ExpandToggleListener implements View.OnClickListener {

    final HourlyForecastAdapter.DailyViewHolder holder;
    final HourlyForecastAdapter owner;
    final View view;

    ExpandToggleListener(HourlyForecastAdapter.DailyViewHolder holder, HourlyForecastAdapter owner, View parentView) {

        this.holder = holder;
        this.owner = owner;
        this.view = parentView;
    }

    @Override
    public void onClick(View view) {

        // The group is looked up in the row view given at construction, not in the clicked view.
        View group = this.view.findViewById(R.id.group);

        if (this.holder.arrowView.isSelected()) {

            this.holder.arrowView.setSelected(false);

            group.setVisibility(View.GONE);
            this.holder.probabilityText.setVisibility(View.GONE);
            this.holder.toggleView.setVisibility(View.GONE);
            this.holder.labelView.setVisibility(View.GONE);
        } else {
            this.holder.arrowView.setSelected(true);
            group.setVisibility(View.VISIBLE);

            // For example, a probability of 4 keeps the probability text, toggle and label hidden,
            // while 5 shows all three.
            if (this.holder.probabilityValue >= 5) {
                this.holder.probabilityText.setVisibility(View.VISIBLE);
                this.holder.toggleView.setVisibility(View.VISIBLE);
                this.holder.labelView.setVisibility(View.VISIBLE);
            } else {
                this.holder.probabilityText.setVisibility(View.GONE);
                this.holder.toggleView.setVisibility(View.GONE);
                this.holder.labelView.setVisibility(View.GONE);
            }
        }
    }
}

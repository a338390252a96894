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

        View group = this.view.findViewById(R.id.group);

        // The arrow's selected state doubles as the expanded flag.
        if (this.holder.arrowView.isSelected()) {

            this.holder.arrowView.setSelected(false);

            // 8 is View.GONE and 0 is View.VISIBLE.
            group.setVisibility(8);
            this.holder.probabilityText.setVisibility(8);
            this.holder.toggleView.setVisibility(8);
            this.holder.labelView.setVisibility(8);
        } else {
            this.holder.arrowView.setSelected(true);
            group.setVisibility(0);

            // The probability rows appear only from value 5 upward. A value of 4 keeps them hidden
            // even when the row is expanded.
            if (this.holder.probabilityValue >= 5) {
                this.holder.probabilityText.setVisibility(0);
                this.holder.toggleView.setVisibility(0);
                this.holder.labelView.setVisibility(0);
            } else {
                this.holder.probabilityText.setVisibility(8);
                this.holder.toggleView.setVisibility(8);
                this.holder.labelView.setVisibility(8);
            }
        }
    }
}

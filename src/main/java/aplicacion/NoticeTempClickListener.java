/*
 * Click handler for a forecast alert card that opens the hourly screen on day 1 and logs an event
 * named after the notice type.
 */
package aplicacion;

import android.view.View;

import forecast.DayForecast;
import notificaciones.NoticeTemp;
import notificaciones.NoticeType;

/**
 * noticeTemp is compared against NoticeTemp values and noticeType is read as a NoticeType.
 * Early, tomorrow and weekend open day 1.
 */
class NoticeTempClickListener implements View.OnClickListener
    {
        final ForecastAdapter.AlertHolder holder;
        final ForecastAdapter adapter;

        NoticeTempClickListener(ForecastAdapter.AlertHolder holder, ForecastAdapter adapter) {
            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            if (holder.noticeTemp == NoticeTemp.EARLY.getValue() || holder.noticeTemp == NoticeTemp.TOMORROW.getValue() || holder.noticeTemp == NoticeTemp.WEEKEND.getValue()) {
                adapter.activity.abrirHorasPosicion(1);
            } else if (holder.noticeTemp == NoticeTemp.MORNING.getValue()) {
                // Morning, afternoon and night read adapter item 2. If it is a day with a full 24
                // hours they start at hour 6, 12 or 16; otherwise they start at 0.
                Object itemVisible = adapter.items.get(2);
                int hour = itemVisible instanceof DayForecast && ((DayForecast) itemVisible).getHours().size() == 24 ? 6 : 0;
                adapter.activity.abrirHoras(1, hour);
            } else if (holder.noticeTemp == NoticeTemp.AFTERNOON.getValue()) {
                Object itemVisible = adapter.items.get(2);
                int hour = itemVisible instanceof DayForecast && ((DayForecast) itemVisible).getHours().size() == 24 ? 12 : 0;
                adapter.activity.abrirHoras(1, hour);
            } else if (holder.noticeTemp == NoticeTemp.NIGHT.getValue()) {
                Object itemVisible = adapter.items.get(2);
                int hour = itemVisible instanceof DayForecast && ((DayForecast) itemVisible).getHours().size() == 24 ? 16 : 0;
                adapter.activity.abrirHoras(1, hour);
            }
            // The label is ASIST_ plus the lowercased NoticeType name; it is logged for any notice
            // value, even one matching no branch above.
            adapter.analytics.logEvent("mutator_section", "ASIST_" + NoticeType.fromValue(holder.noticeType).toString().toLowerCase());
        }
    }

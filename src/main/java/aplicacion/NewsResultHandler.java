package aplicacion;

import android.view.View;

import java.util.ArrayList;

import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRequestType;

class NewsResultHandler implements NewsListener {

    final ForecastAdapter owner;
    final ForecastAdapter.NewsHolder holder;

    NewsResultHandler(ForecastAdapter forecastAdapter, ForecastAdapter.NewsHolder newsHolder) {
        owner = forecastAdapter;
        holder = newsHolder;
    }

    @Override
    public void deliver(NewsRequestType requestType, ArrayList<NewsItem> results, boolean cancelled) {
        // Any one failing condition hides the section. This covers finishing, cancelled,
        // no news for the country, and null or empty results.
        if (!owner.activity.isFinishing() && !cancelled && owner.countryHasNews && results != null && !results.isEmpty()) {
            // Only the first result is kept, and it is stored before bindNewsSection runs.
            owner.news = results.get(0);
            holder.includeView.setVisibility(View.VISIBLE);
            owner.bindNewsSection(holder);
        } else {
            holder.includeView.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows one reporter's profile and pages through their articles in a RecyclerView. onCreate reads
 * the reporter from the intent, builds an item list of that reporter plus a header marker, and
 * requests page 1 from the news repository. Results arrive in deliver, which appends articles to
 * the adapter and decides whether paging continues, while binding the trailing progress row asks
 * for the next page. The loading and hasMorePages flags are shared by deliver and the adapter and
 * stop the adapter from sending a page request while one is outstanding.
 */
package aplicacion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;

import aplicacion.tiempo.R;

import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRepository;
import welraRen.NewsRequestType;
import welraRen.RedactorRObject;

import requests.RequestManager;
import requests.RequestTag;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

// Pantalla con la información de un redactor y todos sus artículos
public class RedactorActivity extends AppCompatActivity implements NewsListener {
    /**
     * Set false by deliver once the shown articles reach the repository's total hit count; after
     * that the progress row is hidden and no more pages are requested.
     */
    private boolean hasMorePages = true;
    /**
     * One-based page number sent to the repository; loadNextPage increments it before each further
     * request.
     */
    private int currentPage = 1;
    /**
     * True while a page request has been sent and deliver has not yet run for it.
     */
    private boolean loading = false;
    /**
     * Shared request manager; both the reporter photo and the article images go through it under
     * the NEWS_IMG tag.
     */
    private RequestManager requestQueue;
    private RecyclerView
            recyclerView;
    private NewsRepository newsLoader;
    /**
     * Read from the redactor extra; loadFirstPage, the adapter and the reporter row all
     * dereference it, so the intent must carry it.
     */
    RedactorRObject reporter;
    /**
     * From the viene_de_equipo extra; when true the profile row hides its link to all reporters.
     */
    private boolean fromTeam = false;

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(DateTimeUtils.applyLocale(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the theme before inflating the layout.
        ThemeManager themeManager = ThemeManager.getInstance(this);
        setTheme(themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redactor_page);

        requestQueue = RequestManager.getInstance(this);

        Bundle bunde = getIntent().getExtras();

        if (bunde != null) {
            reporter = (RedactorRObject) bunde.getSerializable("redactor");
            fromTeam = bunde.getBoolean("viene_de_equipo", false);
        }

        recyclerView = findViewById(R.id.recycler);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationIcon(R.drawable.atras);
        toolbar.setTitle(R.string.redactor);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new BackPressListener(this));

        // The adapter must exist before the first page is requested, since deliver casts
        // recyclerView's adapter to RedactorAdapter and appends to it.
        setupRecycler();
        loadFirstPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).trackScreen(this, "redactor");
    }
    private void loadFirstPage() {
        // Kept in a field because deliver later reads the total hit count from this same
        // repository.
        newsLoader = NewsRepository.getInstance(this);
        // Set before the request so that binding the progress row meanwhile does not send a second
        // request for the same page.
        loading = true;
        newsLoader.loadRedactorArticles(reporter.getId(), currentPage, this);
    }

    /**
     * Called from onBindViewHolder when the progress row is bound while more pages remain and no
     * request is in flight.
     */
    private void loadNextPage() {
        loading = true;
        // Incremented before the call, so the first call here asks for page 2.
        currentPage++;
        newsLoader.loadRedactorArticles(reporter.getId(), currentPage, this);
    }

    private void setupRecycler() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Initial items are the reporter at index 0 and a String marker at index 1, which
        // getItemViewType maps to the header type because it is neither a reporter nor a NewsItem.
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(reporter);
        objects.add("cabecera");

        // With these two items the adapter reports three rows, the third being the progress row.
        recyclerView.setAdapter(new RedactorAdapter(objects));
    }

    class RedactorAdapter extends RecyclerView.Adapter<RedactorAdapter.LoadingViewHolder>
    {
        /**
         * View type of the extra row past the end of items; onCreateViewHolder treats any type
         * other than 0, 1 and 2 as this progress row.
         */
        private final int VIEW_PROG = 3;

        ArrayList<Object> items;
        final RedactorActivity activity = RedactorActivity.this;

        public RedactorAdapter(ArrayList<Object> items) {
            this.items = items;
        }

        /**
         * Appends at the end of items and notifies that index, which is where the progress row
         * stood, so the progress row shifts down by one.
         */
        public void addItem(Object object) {
            int ins = items.size();
            items.add(object);
            notifyItemInserted(ins);
        }
        @Override
        public LoadingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // Type 0 is the reporter profile, 1 the header and 2 an article card; any other type
            // gets a progress bar built in code.
            if (i == 0) {
                View view = layoutInflater.inflate(R.layout.redactor_info, viewGroup, false);
                return new ReporterViewHolder(view);
            }
            else if (i == 1) {
                View v = layoutInflater.inflate(R.layout.redactor_cabecera, viewGroup, false);
                return new HeaderViewHolder(v);
            }
            else if (i == 2) {
                View v = layoutInflater.inflate(R.layout.card_noticia_alternativa, viewGroup, false);
                return new ArticleViewHolder(v);
            } else {
                ProgressBar progressBar = new ProgressBar(RedactorActivity.this);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                // Tints the indeterminate spinner with a fixed colour using MULTIPLY.
                progressBar.getIndeterminateDrawable().setColorFilter(0xFF00ABEB, PorterDuff.Mode.MULTIPLY);

                return new LoadingViewHolder(progressBar);
            }
        }

        @Override
        public void onBindViewHolder(LoadingViewHolder holder, final int position) {
            // The position tag is what ArticleViewHolder.onClick reads to find its NewsItem; it is
            // reset on every bind because holders are recycled.
            holder.itemView.setTag(position);
            if (holder instanceof ReporterViewHolder) {
                RedactorRObject object = (RedactorRObject) items.get(position);
                ReporterViewHolder reporterVH = (ReporterViewHolder) holder;
                reporterVH.name.setText(object.getName());
                reporterVH.description.setText(object.getDescription());
                // The photo URL comes from the reporter field, the same object placed at index 0
                // in setupRecycler; a maximum size of 0 by 0 asks Volley not to downscale.
                ImageRequest imageRequest2 = new ImageRequest(reporter.getImageUrl(),
                        new ImageLoadListener(this, holder), 0, 0,
                        ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new RedactorPhotoErrorListener(this));
                requestQueue.add(imageRequest2, RequestTag.NEWS_IMG);
            }
            else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder vh = (HeaderViewHolder) holder;
                // Fills the header template with the reporter's name.
                vh.title.setText(String.format(getResources().getString(R.string.articulos_de_plantilla), reporter.getName()));
            }
            else if (holder instanceof ArticleViewHolder) {
                NewsItem newsItem = (NewsItem) items.get(position);
                ArticleViewHolder practicalHolder = (ArticleViewHolder) holder;
                practicalHolder.category.setText(newsItem.getCategory().getLabel());
                practicalHolder.headline.setText(newsItem.getTitle());
                // La descripción no existe en todos los layouts
                if (practicalHolder.description != null)
                    practicalHolder.description.setText(newsItem.getDescription());
                practicalHolder.publishedTime.setText(newsItem.getTimeAgo(getResources()));
                if (newsItem.hasVideo()) practicalHolder.videoIcon.setVisibility(View.VISIBLE);
                else practicalHolder.videoIcon.setVisibility(View.GONE);

                // Clears the old bitmap first so a recycled card does not show the previous
                // article's image while the new one loads.
                practicalHolder.image.setImageBitmap(null);

                ImageRequest imageRequest = new ImageRequest(newsItem.getImageUrl(),
                        new ImageResponseListener(this, practicalHolder), 0, 0,
                        ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new IgnoreErrorListener(this));
                requestQueue.add(imageRequest, RequestTag.NEWS_IMG);


                // On tablets the headline is cut to one line with a 4 dp top margin and the
                // description is shown; the cast assumes the headline's parent is a
                // ConstraintLayout.
                if (AppUtils.isTabletScreen(RedactorActivity.this)) {
                    practicalHolder.headline.setMaxLines(1);
                    ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) practicalHolder.headline.getLayoutParams();
                    params.topMargin = (int) AppUtils.dpToPx(4, RedactorActivity.this);
                    practicalHolder.headline.setLayoutParams(params);

                    if (practicalHolder.description != null) {
                        practicalHolder.description.setVisibility(View.VISIBLE);
                    }
                }

            }
            // Code to ask repository for more articles, which will then add the new items to
            // the adapter
            else {
                // Binding this row is what triggers the next page. A bind while hasMorePages
                // is true sends another request unless one is already in flight.
                if (hasMorePages) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    // Pedir la nueva página
                    if (!loading) loadNextPage();
                } else {
                    // Once paging ends the row is still counted by getItemCount but is hidden.
                    holder.itemView.setVisibility(View.GONE);
                    // Ocultar la barra de progreso
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position lies past items, given getItemCount, and that row is the
            // progress row.
            if (position < items.size()) {
                if (items.get(position) instanceof RedactorRObject) return 0;
                else if (items.get(position) instanceof NewsItem) return 2;
                else return 1;
            } else return VIEW_PROG;
        }

        @Override
        public int getItemCount() {
            // Adds one row for the progress bar; an empty list shows nothing, not even that row.
            // The reporter and header give 2 items and a count of 3.
            return (items.size() > 0) ? items.size() + 1 : 0;
        }

        /**
         * Base holder for every row type; it is used directly only for the progress row.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder
        {
            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ArticleViewHolder extends LoadingViewHolder implements View.OnClickListener {
            final TextView category;
            final TextView headline;
            final ImageView image;
            final TextView description;
            final TextView publishedTime;
            final ImageView videoIcon;

            public ArticleViewHolder(View itemView) {
                super(itemView);
                category = itemView.findViewById(R.id.categoria);
                headline = itemView.findViewById(R.id.noticia_titular);
                image = itemView.findViewById(R.id.imagen1);
                description = itemView.findViewById(R.id.noticia_descripcion);
                publishedTime = itemView.findViewById(R.id.tiempo_publicado);
                videoIcon = itemView.findViewById(R.id.video);

                // The holder handles its own clicks and finds its item through the view tag set in
                // onBindViewHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();

                NewsItem newsItem = (NewsItem) items.get(position);

                Intent newsIntent = new Intent(RedactorActivity.this, ArticuloActivity.class);
                // Opens the article with CLEAR_TOP under request code 27, passing its id, category
                // id and URL.
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newsIntent.putExtra("ID", newsItem.getId());
                newsIntent.putExtra("CATEGORIA", newsItem.getCategory().getId());
                newsIntent.putExtra("URL", newsItem.getUrl());
                startActivityForResult(newsIntent, 27);
            }
        }

        public class HeaderViewHolder extends LoadingViewHolder {
            final TextView title;
            public HeaderViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.textView);
            }
        }

        public class ReporterViewHolder extends LoadingViewHolder {
            final TextView name;
            final TextView description;
            final ImageView photo;
            final View instagramLink;
            final View allReportersLink;
            final View facebookLink;
            final View twitterLink;
            final RedactorAdapter adapter = RedactorAdapter.this;

            public ReporterViewHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.imagen_redactor);
                name = itemView.findViewById(R.id.nombre_redactor);
                description = itemView.findViewById(R.id.descripcion_redactor);
                facebookLink = itemView.findViewById(R.id.enlace_fb);
                twitterLink = itemView.findViewById(R.id.enlace_tw);
                instagramLink = itemView.findViewById(R.id.enlace_ig);
                allReportersLink = itemView.findViewById(R.id.enlace_redactores);
                // Links are wired once, when the holder is created, from the activity's reporter;
                // a social link with a null or empty handle is hidden instead of getting a
                // listener.
                if (fromTeam) allReportersLink.setVisibility(View.GONE);
                else allReportersLink.setOnClickListener(new RedactorEquipoClickListener(this, RedactorAdapter.this));
                if (reporter.getFacebook() != null && !reporter.getFacebook().isEmpty())
                    facebookLink.setOnClickListener(new RedactorMapClickListener(this, RedactorAdapter.this));
                else facebookLink.setVisibility(View.GONE);
                if (reporter.getTwitter() != null && !reporter.getTwitter().isEmpty())
                    twitterLink.setOnClickListener(new RedactorWebsiteClickListener(this, RedactorAdapter.this));
                else twitterLink.setVisibility(View.GONE);
                if (reporter.getInstagram() != null && !reporter.getInstagram().isEmpty())
                    instagramLink.setOnClickListener(new RedactorWebClickListener(this, RedactorAdapter.this));
                else instagramLink.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void deliver(NewsRequestType tag, ArrayList<NewsItem> news, boolean forceReload) {
        // Runs for each page result; clearing loading first lets the next bind of the progress row
        // request again.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        loading = false;
        int totalHits = newsLoader.getTotalHits();

        // Show the total number of articles the reporter has
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View cabecera;
        // Position 0 is the reporter row; the article count is written into it only while that row
        // is laid out and has a num_articulos view.
        if (manager != null && (cabecera = manager.findViewByPosition(0)) != null) {
            TextView hits = cabecera.findViewById(R.id.num_articulos);
            if (hits != null)
            hits.setText(String.format(getResources().getString(R.string.num_articulos_plantilla), totalHits));
        }

        if (adapter != null && news != null) {
            // The count includes the reporter, the header and the progress row, so minus 3 leaves
            // the articles shown. First page example: count 3 with 10 news and totalHits 25
            // gives 3+10-3 = 10 < 25, so paging continues.
            if ((adapter.getItemCount() + news.size() -3) >= totalHits) {
                hasMorePages = false;
                // Rebinds the progress row while it is still last, so its bind sees hasMorePages
                // false and hides it.
                adapter.notifyItemChanged(adapter.getItemCount() -1);
            }

            // Each article is inserted just before the progress row.
            for (NewsItem item : news) ((RedactorAdapter)adapter).addItem(item);
            // Rebinding the progress row after the append lets its bind call loadNextPage, since
            // loading is now false, so pages keep loading while that row is on screen.
            if (hasMorePages) adapter.notifyItemChanged(adapter.getItemCount() -1);
        }
    }
}

package aplicacion;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import aplicacion.tiempo.R;

import ads.AdManager;

import analytics.AnalyticsTracker;

import com.android.volley.toolbox.ImageRequest;
import com.google.android.material.tabs.TabLayout;

import config.AppSettings;
import config.PaisesControlador;

import deepLink.ResultDeepLink;
import deepLink.TypeDeepLink;

import java.util.ArrayList;

import welraRen.NewsCategory;
import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRepository;
import welraRen.NewsRequestType;

import requests.RequestManager;
import requests.RequestTag;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

/** Activity para el listado de noticias */

public class NoticiasActivity extends AppCompatActivity implements NewsListener {

    // Número de columnas para la cuadrícula
    private static final int GRID_COLUMNS_COUNT = 2;
    // Máximo número de ítems que se cargan con cada llamada de paginación
    static final int PAGE_ITEMS = 10;
    // ID de la categoría "todas las temáticas"
    static final int CATEGORY_ID_TODAS = 0;
    private RecyclerView newsList; // Listado de noticias
    NewsAdapter newsAdapter;
    NewsRepository newsRepository;
    private Toolbar toolbar;
    private AppSettings settings; // Gestor de ajustes de la aplicación
    private AnalyticsTracker analytics;
    private GridLayoutManager gridLayoutManager;
    DrawerLayout drawerLayout; // Menú lateral izquierdo
    boolean isTablet; // Indica si el dispositivo es una tableta o no
    int page = 1; // Número de página para la paginación de carga de noticias
    boolean loadingPage = false; // Indica si hay una página siguiente pendiente de recibir
    int category = CATEGORY_ID_TODAS; // ID de categoría seleccionada actualmente
    /**
     * Stays true until a delivered page is empty, shorter than PAGE_ITEMS or null. While true, the
     * trailing loader row requests the next page.
     */
    boolean hasMoreNews = true; // Indica si la paginación ha llegado al final del listado, es decir, no hay más noticias
    boolean gridView = true; // Vista en mosaico (true) o lista (false)

    /** Carga la siguiente página de noticias de la categoría actual */
    private void loadNextPage() {
        // Increments before requesting, so after the initial page 1 this asks for 2, 3, and so on.
        // It is called from the loader row binding.
        if (loadingPage) return;
        loadingPage = true;
        page++;
        newsRepository.loadCategory(category, page, this);
    }

    /** {@inheritDoc} */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale before any resource is resolved.
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    /**
     * Gestión de eventos al pulsar el botón menú para desplegar la barra lateral
     * @param event Pulsación de tecla física
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The MENU key toggles the drawer, but the event still goes to super for default handling.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            if (drawerLayout != null)
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.openDrawer(GravityCompat.START);
                else drawerLayout.closeDrawer(GravityCompat.START);
        }
        return super.dispatchKeyEvent(event);
    }

    /** Cierra el menú lateral si está abierto; si no, cierra la activity */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and consumes the press. Only with the drawer closed
        // does the activity end.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so inflated views pick it
        // up.
        int theme = ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId();
        setTheme(theme);

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_noticias);
        toolbar = findViewById(R.id.cabecera_noticias);
        drawerLayout = findViewById(R.id.drawerLayout);

        analytics = AnalyticsTracker.getInstance(this);

        TabLayout tabLayout = findViewById(R.id.tab_noticias);
        // The tab layout may be absent from the layout, so the listener is attached only when it
        // is found.
        if (tabLayout!=null) tabLayout.addOnTabSelectedListener(new NoticiasTabListener(this));

        // Gestión de preferencias y ajustes
        settings = AppSettings.getInstance(this);
        // gridView must be read here, before the menu and the adapter rely on it.
        gridView = settings.isVistaMosaico();

        // Diseño de la cabecera
        toolbar.setTitle(R.string.noticias);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        isTablet = AppUtils.isTabletScreen(this);
        // Landscape tablets show a back arrow instead of the hamburger. The click listener
        // receives the same flag.
        boolean arrowDrawer = isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (arrowDrawer) toolbar.setNavigationIcon(R.drawable.atras);
        else toolbar.setNavigationIcon(R.drawable.hamburguesa);
        toolbar.setNavigationOnClickListener(new NoticiasDrawerClickListener(this, arrowDrawer));

        // Cargar listado de noticias
        newsList = findViewById(R.id.listado_noticias);
        newsList.setHasFixedSize(true);
        newsAdapter = new NewsAdapter();
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) newsList.getItemAnimator();
        // Disabling change animations stops rebound items from cross-fading.
        if (itemAnimator != null) itemAnimator.setSupportsChangeAnimations(false);
        gridLayoutManager = new GridLayoutManager(this, GRID_COLUMNS_COUNT,
                RecyclerView.VERTICAL, false);
        // The span lookup decides how many of the 2 columns each position takes.
        gridLayoutManager.setSpanSizeLookup(new NoticiasSpanSizeLookup(this));
        newsList.setLayoutManager(gridLayoutManager);
        newsList.setAdapter(newsAdapter);
        newsRepository = NewsRepository.getInstance(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ResultDeepLink resultDeepLink = (ResultDeepLink) bundle.getSerializable("result_dl");
            // Si hay un deeplink, se utiliza su información
            if (resultDeepLink!=null && resultDeepLink.getType()== TypeDeepLink.NOTICIAS) {

                Integer newsId = resultDeepLink.getNewsId();
                String newsUrlCode = resultDeepLink.getUrlCode();
                String newsUrl = resultDeepLink.getUrl();
                NewsCategory newsCategory = resultDeepLink.getCategory();
                Integer intCountryCode = resultDeepLink.getCountryCode();

                // Si hay conexión abrir directamente la noticia del deep link almacenado
                if (AppUtils.isNetworkConnected(this) && (newsId !=null || newsUrlCode!=null)) {
                    Intent intent = new Intent(this, ArticuloActivity.class);
                    if (newsId != null) intent.putExtra("ID", newsId.intValue());
                    if (newsUrlCode!=null) intent.putExtra("URL_CODE", newsUrlCode);
                    if (newsUrl!=null) intent.putExtra("URL", newsUrl);
                    if (newsCategory!=null) intent.putExtra("CATEGORIA", newsCategory.getId());
                    if (intCountryCode !=null) intent.putExtra("COUNTRY_CODE", intCountryCode);
                    // The list behind the opened article stays on all categories.
                    category = CATEGORY_ID_TODAS;
                    startActivityForResult(intent, 27);
                // En caso contrario cargar el listado de noticias de la categoría indicada
                } else {
                    if (newsCategory !=null) {
                        // If getId throws IllegalArgumentException, the list falls back to all
                        // categories and keeps the default title.
                        try {
                            category = newsCategory.getId();
                            toolbar.setTitle(newsCategory.getLabel());
                        } catch (IllegalArgumentException e) {
                            category = CATEGORY_ID_TODAS;
                        }
                    }
                }
            } else if (bundle.getInt("id_noticia", 0) != 0) {
                Intent intent = new Intent(this, ArticuloActivity.class);
                intent.putExtra("ID",
                        bundle.getInt("id_noticia"));
                startActivityForResult(intent, 27);
            }
        }

        //Carga la primera página de resultados
        newsRepository.loadCategory(category, page, this);

        // Refrescar página (actualizar)
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refresh);
        // The refresh listener receives the layout so it can stop the spinner itself.
        swipeRefreshLayout.setOnRefreshListener(new NoticiasRefreshListener(this, swipeRefreshLayout));

        // Rebuilds the options menu now that isTablet and gridView are known.
        invalidateOptionsMenu();
    }

    /**
     * The facebook, twitter, equipo and vista items must exist in both menu resources. Otherwise
     * findItem returns null and the calls below throw.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();

        // Tableta
        if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            menuInflater.inflate(R.menu.noticias_menu_red, menu);
        // Otros
        else menuInflater.inflate(R.menu.noticias_menu, menu);

        // In mosaic mode the toggle shows the list icon, the mode it switches to.
        if (gridView) menu.findItem(R.id.vista).setIcon(AnimatedVectorDrawableCompat.create(this, R.drawable.list));

        // Aplicar color texto títulos menú
        MenuItem item;
        SpannableString spanString;
        // The titles are recoloured with a span so they read #444444 whatever the theme text
        // colour is.
        int color = Color.parseColor("#444444");
        item = menu.findItem(R.id.facebook);
        spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
        item.setTitle(spanString);
        item = menu.findItem(R.id.twitter);
        spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
        item.setTitle(spanString);
        item = menu.findItem(R.id.equipo);
        spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
        item.setTitle(spanString);

        return true;
    }

    /** Gestión de la selección de ítems en el menú superior */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filtro:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.categoria);
                // currentCategories is indexed by category id. filtros_activos holds the entries
                // the dialog offers.
                String[] currentCategories = getResources().getStringArray(R.array.filtros);
                String[] defaultCategories = getResources().getStringArray(R.array.filtros_activos);
                int currentCategoryIndex = category;
                String[] categories;
                // For country id 18, one extra "revista" entry is appended after the active
                // filters.
                if (PaisesControlador.getInstance(this).getSelectedCountry().getLocalityId() ==18) {
                    categories = new String[defaultCategories.length + 1];
                    categories[defaultCategories.length] = getResources().getString(R.string.revista);
                }
                else  categories = new String[defaultCategories.length];
                System.arraycopy(defaultCategories, 0, categories, 0, defaultCategories.length);
                // The dialog position is found by matching labels, e.g. category 3 whose label
                // sits at dialog index 1 gives 1. With no match, the category id itself is used as
                // the index.
                String selectedCategory = currentCategories[category];
                for(int i = 0; i<categories.length; i++) {
                    if (categories[i].equals(selectedCategory)) {
                        currentCategoryIndex = i;
                    }
                }
                // The listener gets both arrays so a picked label can be mapped back to its
                // category id.
                builder.setSingleChoiceItems(categories, currentCategoryIndex,
                        new NoticiasLanguageDialogListener(this, categories, currentCategories));
                builder.create().show();
                return true;
            case R.id.vista:
                // The icon and the analytics event both name the mode being switched to.
                if (gridView) {
                    item.setIcon(AnimatedVectorDrawableCompat.create(this, R.drawable.list));
                    ((AnimatedVectorDrawableCompat)item.getIcon()).start();
                    analytics.trackEvent("noticias", "vista_lista");
                }
                else {
                    item.setIcon(AnimatedVectorDrawableCompat.create(this, R.drawable.vista_mosaico_icon));
                    ((AnimatedVectorDrawableCompat)item.getIcon()).start();
                    analytics.trackEvent("noticias", "vista_mosaico");
                }
                gridView = !gridView;
                settings.setVistaMosaico(gridView);
                // Detaching and reattaching the adapter and layout manager makes every holder be
                // recreated with the new view types.
                newsList.setAdapter(null);
                newsList.setLayoutManager(null);
                newsList.setAdapter(newsAdapter);
                newsList.setLayoutManager(gridLayoutManager);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.fall_down_layout);
                newsList.setLayoutAnimation(controller);
                newsAdapter.notifyDataSetChanged();
                return true;
            case R.id.facebook:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.facebook.com/example/"));
                startActivity(i);
                return true;
            case R.id.twitter:
                Intent t = new Intent(Intent.ACTION_VIEW);
                // The Twitter URL depends on the selected country.
                t.setData(Uri.parse(PaisesControlador.getInstance(this).getSelectedCountry().getTwitterUrl()));
                startActivity(t);
                return true;
            case R.id.equipo:
                startActivity(new Intent(this, EquipoActivity.class));
                return true;
            // Unhandled items are still reported as consumed.
            default:
                return true;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this).onActivityResumed(this);

        // Se marca como usada la aplicación
        settings.markLastTimeOpen();

        // Carga anuncio
        if(isTablet) AdManager.getInstance(this).loadBanner(this);
    }

    @Override
    protected void onStart() {
        analytics.trackScreen(this, "noticias");
        super.onStart();
    }

    /** Aplica filtro de categoría a las noticias
     * @param c ID de la categoría
     * @param updateTitle Flag para indicar que se debe actualizar el título del área superior
     */
    void applyCategory (int c, boolean updateTitle) {

        // Resets paging to page 1 with more news expected. c greater than 0 is a specific category
        // and 0 means all.
        NewsCategory category = NewsCategory.fromId(c);

        this.category = c;
        hasMoreNews =true;
        page = 1;
        loadingPage = false;

        if(this.category > CATEGORY_ID_TODAS) {
            if (updateTitle) toolbar.setTitle(category.getLabel());
            // The event name is built from the enum constant name, e.g. "FILTRO_" plus that name.
            analytics.trackEvent("noticias", "FILTRO_"+ NewsCategory.fromId(this.category).name());
        }
        else {
            if (updateTitle) toolbar.setTitle(R.string.noticias);
            analytics.trackEvent("noticias", "filtro_todas");
        }

        // Clearing before loading makes the new page replace the old list instead of being
        // appended to it.
        newsAdapter.clearItems();

        newsRepository.loadCategory(this.category, page, this);
    }

    /**
     * Gestión de noticias recibidas desde {@link NewsRepository}
     * @param requestType ID del tipo de solicitud: {@link NewsRequestType}
     * @param listNews Lista de noticias cargadas
     * @param error Indica si ocurrió un error en la llamada/conexión
     */
    @Override
    public void deliver(NewsRequestType requestType, ArrayList<NewsItem> listNews, boolean error) {
        // Only LAST and CATEGORY results are shown. An empty page or one shorter than PAGE_ITEMS
        // (e.g. 7 of 10) ends paging, as does a null list. On error a toast tells a missing
        // network apart from an unavailable service, unless the activity is finishing.
        if (loadingPage) {
            loadingPage = false;
            if (error) page--;
        }
        if (!error) if (listNews!=null) switch (requestType) {
            case LAST:
            case CATEGORY:
                if(listNews.isEmpty() || (listNews.size()<PAGE_ITEMS)) hasMoreNews = false;
                // Posted to the list, so the append runs later on the UI thread.
                newsList.post(new NoticiasListUpdater(this, listNews));
                break;
        } else hasMoreNews = false;
        else if (!isFinishing())
            Toast.makeText(this, !AppUtils.isNetworkConnected(this)?
                    getResources().getString(R.string.ups):
                    getResources().getString(R.string.servicio_no_disponible),
                    Toast.LENGTH_LONG).show();
    }

    /** Adaptador del listado principal de noticias */
    class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.LoadingViewHolder> {

        /**
         * TYPE_HEADER is the trailing loader row. The other types are news layouts.
         */
        private final int TYPE_ALTERNATIVE = 0;
        private final int TYPE_HEADER = 1;
        private final int TYPE_CARD = 2;
        private final int TYPE_LIST = 3;
        private RequestManager requestQueue;

        /** Listado de noticias */
        ArrayList<NewsItem> items;

        NewsAdapter() {
            super();
            items = new ArrayList<>();
            requestQueue = RequestManager.getInstance(NoticiasActivity.this);
        }

        /** Añadir mas items y notificar los cambios en la vista
         * @param list Listado de noticias con el que se quiere ampliar el listado actual
         */
        void appendItems(ArrayList<NewsItem> list){
            // The inserted range starts at the old size, e.g. 10 items plus 10 new ones inserts at
            // 10 to 19, and the loader row moves to 20.
            int index = items.size();
            items.addAll(list);
            notifyItemRangeInserted(index, list.size());
        }

        /** Elimina todas las noticias del listado y actualiza la vista*/
        public void clearItems(){
            items.clear();
            notifyDataSetChanged();
        }

        /** {@inheritDoc} */
        @Override
        public LoadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than the three news layouts gets a bare progress bar.
            if (viewType == TYPE_ALTERNATIVE) {
                View view = LayoutInflater.from(NoticiasActivity.this).inflate(R.layout.card_noticia_alternativa, parent, false);
                return new NewsViewHolder(view);
            } else if (viewType == TYPE_CARD) {
                View view = LayoutInflater.from(NoticiasActivity.this).inflate(R.layout.card_noticia, parent, false);
                return new NewsViewHolder(view);
            } else if (viewType == TYPE_LIST) {
                View view = LayoutInflater.from(NoticiasActivity.this).inflate(R.layout.card_noticia_listado, parent, false);
                return new NewsViewHolder(view);
            } else {
                ProgressBar progressBar = new ProgressBar(NoticiasActivity.this);
                progressBar.getIndeterminateDrawable().setColorFilter(0xFF00ABEB, PorterDuff.Mode.MULTIPLY);
                return new LoadingViewHolder(progressBar);
            }
        }

        /** Gestión del contenido para cada ítem del listado */
        @Override
        public void onBindViewHolder(LoadingViewHolder holder, final int position) {
            // Binding the loader row triggers the next page while hasMoreNews is true. Otherwise
            // the row is hidden.
            if (!(holder instanceof NewsViewHolder)) {
                if (hasMoreNews) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    loadNextPage();
                }
                else holder.itemView.setVisibility(View.GONE);
                return;
            }

            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) newsViewHolder.itemView.getLayoutParams();

            // Si es la primera noticia del listado o es la portada (la segunda) en tableta
            if (position == 0 || (position == 1 && isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !gridView)) {
                // Se aplica el margen superior editable
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = (int) AppUtils.dpToPx(16, NoticiasActivity.this);
                // Aplica márgenes exteriores para la portada en tableta
                if (isTablet
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && !gridView) {
                    // Position 0 gets 16dp left and 8dp right, and position 1 gets the mirror.
                    if (position == 0) {
                        ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = (int) AppUtils.dpToPx(16, NoticiasActivity.this);
                        ((ViewGroup.MarginLayoutParams)layoutParams).rightMargin = (int) AppUtils.dpToPx(8, NoticiasActivity.this);
                    } else{
                        ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = (int) AppUtils.dpToPx(8, NoticiasActivity.this);
                        ((ViewGroup.MarginLayoutParams)layoutParams).rightMargin = (int) AppUtils.dpToPx(16, NoticiasActivity.this);
                    }
                    // Aplica margen inferior para la portada en tableta
                    ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = (int) AppUtils.dpToPx(16, NoticiasActivity.this);
                }
                newsViewHolder.itemView.setLayoutParams(layoutParams);
                // On phones in mosaic mode, the first card gets a larger title and video icon.
                if (gridView && !isTablet) {
                    newsViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    newsViewHolder.videoIcon.getLayoutParams().width = (int) AppUtils.dpToPx(76, NoticiasActivity.this);
                    newsViewHolder.videoIcon.getLayoutParams().height = (int) AppUtils.dpToPx(70, NoticiasActivity.this);
                }
            }
            // En otras noticias que no son la portada eliminar el margen
            else {
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = 0;
                newsViewHolder.itemView.setLayoutParams(layoutParams);
                if (gridView && !isTablet) {
                    newsViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    newsViewHolder.videoIcon.getLayoutParams().width = -2;
                    newsViewHolder.videoIcon.getLayoutParams().height = -2;
                }
            }

            // The position is stored as a tag for the click handler.
            newsViewHolder.itemView.setTag(position);
            NewsItem newsItem = items.get(position);
            // Ocultra el enlace a la categoría si el usuario está en una vista filtrada por dicha categoría
            if (category != newsItem.getCategory().getId()) {
                newsViewHolder.categoryView.setText(newsItem.getCategory().getLabel());
                newsViewHolder.categoryView.setVisibility(View.VISIBLE);
            }
            else newsViewHolder.categoryView.setVisibility(View.INVISIBLE);

            newsViewHolder.titleView.setText(newsItem.getTitle());
            // Mostrar descripción
            if (newsViewHolder.descriptionView != null)
                newsViewHolder.descriptionView.setText(newsItem.getDescription());
            // Mostrar icono si el artículo del ítem contiene vídeo
            if (newsItem.hasVideo()) newsViewHolder.videoIcon.setVisibility(View.VISIBLE);
            else newsViewHolder.videoIcon.setVisibility(View.GONE);
            newsViewHolder.timeView.setText(newsItem.getTimeAgo(getResources()));
            // Clears the recycled holder's old image until the new request completes.
            newsViewHolder.imageView.setImageBitmap(null);

            // A max size of 0 by 0 means Volley does not downscale the image.
            ImageRequest request = new ImageRequest(
                    newsItem.getImageUrl(), new NoticiaImageLoadListener(this, newsViewHolder),
                    0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new NoticiasErrorListener(this));
            requestQueue.addToQueue(request, RequestTag.NEWS_IMG);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the items are the loader row. In mosaic mode every item is a card. In
            // list mode the first item, and the second on landscape tablets, use the list layout.
            if(position < items.size()) {
                if (gridView) return TYPE_CARD;
                else if (position == 0) return TYPE_LIST;
                else if (position == 1 && isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !gridView)
                    return TYPE_LIST;
                else return TYPE_ALTERNATIVE;
            }
            else return TYPE_HEADER;
        }

        /** Devuelve el recuento de noticias mostradas en el listado principal*/
        @Override
        public int getItemCount() {
            // Adds one row for the loader, e.g. 10 items gives 11. An empty list shows no loader,
            // so no next page is requested from it.
            if (items.size() > 0) return items.size() + 1;
            return 0;
        }

        /** ViewHolder reciclable de las "cards" de noticia */
        public class NewsViewHolder extends LoadingViewHolder implements View.OnClickListener {

            /** Categoría temática de la noticia */
            final TextView categoryView;
            /** Título de la noticia */
            final TextView titleView;
            /** Descripción de la noticia */
            final TextView descriptionView;
            /** Imagen miniatura de la noticia */
            final ImageView imageView;
            /** Icono de vídeo, para noticias con vídeo */
            final ImageView videoIcon;
            /** Tiempo transcurrido desde la publicación de la noticia*/
            final TextView timeView;

            /**
             * @param itemView Vista del ítem
             */
            NewsViewHolder(View itemView) {
                // The description view is null for layouts that lack it.
                super(itemView);
                categoryView = itemView.findViewById(R.id.categoria);
                titleView = itemView.findViewById(R.id.noticia_titular);
                imageView = itemView.findViewById(R.id.imagen1);
                videoIcon = itemView.findViewById(R.id.video);
                descriptionView = itemView.findViewById(R.id.noticia_descripcion);
                timeView = itemView.findViewById(R.id.tiempo_publicado);
                itemView.setOnClickListener(this);
            }

            /**
             * Acción de pulsar en item
             * @param v Itemview
             */
            @Override
            public void onClick(View v) {
                // The tag holds the index set at bind time in onBindViewHolder.
                int position = (int) v.getTag();
                NewsItem newsItem = items.get(position);

                // Abre la noticia seleccionada en una nueva activity
                Intent i = new Intent(NoticiasActivity.this, ArticuloActivity.class);
                i.putExtra("ID", newsItem.getId());
                i.putExtra("CATEGORIA", newsItem.getCategory().getId());
                i.putExtra("URL", newsItem.getUrl());
                startActivityForResult(i, 27);
            }
        }

        /** ViewHolder para los layouts de ítems que contienen la barra de progreso */
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

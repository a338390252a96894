package aplicacion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;

import aplicacion.tiempo.R;

import com.android.volley.toolbox.ImageRequest;

import config.PaisesControlador;

import java.util.ArrayList;

import requests.RequestManager;
import requests.RequestTag;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.ClickableWebView;
import utiles.DateTimeUtils;

import welraRen.NewsArticle;
import welraRen.NewsCategory;
import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRepository;
import welraRen.NewsRequestType;
import welraRen.RedactorRObject;

/**
 * Pantalla de un artículo. Extras: "ID" (int) o "URL_CODE" (String) del artículo, "COUNTRY_CODE"
 * (int, por defecto el país seleccionado), "URL" (String) y "CATEGORIA" (int, id de categoría,
 * título de la cabecera mientras carga). Muestra el artículo, su redactor, sus relacionados y el
 * enlace a los comentarios.
 */
public class ArticuloActivity extends AppCompatActivity implements NewsListener {

    AnalyticsTracker tracker;
    Activity activity;
    /** Dirección web del artículo (la de la noticia cargada, o el extra "URL" mientras carga) */
    String url;
    /** Foto del redactor */
    ImageView profileImage;

    private Toolbar toolbar;
    private ProgressBar loading;
    private RequestManager requestQueue;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articulo);

        activity = this;
        tracker = AnalyticsTracker.getInstance(this);
        requestQueue = RequestManager.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.atras);
        toolbar.setTitle(R.string.noticias);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ArticuloBackClickListener(this));

        loading = findViewById(R.id.loading);
        profileImage = findViewById(R.id.articulo_redactor_imagen);
        ((ClickableWebView) findViewById(R.id.articulo_contenido)).setOnWebViewClickListener(new ImageDialogListener(this));
        findViewById(R.id.articulo_comentarios).setOnClickListener(new CommentsClickListener(this));

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        url = extras.getString("URL");
        int category = extras.getInt("CATEGORIA", NoticiasActivity.CATEGORY_ID_TODAS);
        if (category > NoticiasActivity.CATEGORY_ID_TODAS) toolbar.setTitle(NewsCategory.fromId(category).getLabel());

        // Un artículo relacionado reescribe "ID" en este mismo intent, así que el id va antes que
        // el código de url.
        NewsRepository repository = NewsRepository.getInstance(this);
        if (extras.containsKey("ID")) {
            if (extras.containsKey("COUNTRY_CODE"))
                repository.loadArticleForCountry(extras.getInt("ID"), this, extras.getInt("COUNTRY_CODE"));
            else repository.loadArticle(extras.getInt("ID"), this);
        } else {
            int countryCode = extras.getInt("COUNTRY_CODE", PaisesControlador.getInstance(this).getSelectedCountry().getLocalityId());
            repository.loadArticleByKey(extras.getString("URL_CODE"), countryCode, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.trackScreen(this, "articulo");
    }

    /** Recibe el artículo pedido por id o por código de url */
    @Override
    public void deliver(NewsRequestType requestType, ArrayList<NewsItem> articles, boolean error) {
        if (isFinishing()) return;
        loading.setVisibility(View.GONE);
        if (error || articles == null || articles.isEmpty()) {
            Toast.makeText(this, !AppUtils.isNetworkConnected(this) ?
                            getResources().getString(R.string.ups) :
                            getResources().getString(R.string.servicio_no_disponible),
                    Toast.LENGTH_LONG).show();
            return;
        }
        showArticle((NewsArticle) articles.get(0));
    }

    private void showArticle(NewsArticle article) {
        if (article.getUrl() != null) url = article.getUrl();
        toolbar.setTitle(article.getCategory().getLabel());

        ((TextView) findViewById(R.id.articulo_titulo)).setText(article.getTitle());
        ((TextView) findViewById(R.id.articulo_entradilla)).setText(article.getDescription());
        ((TextView) findViewById(R.id.articulo_fecha)).setText(article.getTimeAgo(getResources()));

        ImageView image = findViewById(R.id.articulo_imagen);
        requestQueue.add(new ImageRequest(article.getImageUrl(), new ArticuloImageListener(this, image), 0, 0,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new ImageErrorListener(this, image)), RequestTag.NEWS_IMG);

        RedactorRObject redactor = article.getSource();
        View redactorView = findViewById(R.id.articulo_redactor);
        if (redactor != null && redactor.getId() != 0) {
            ((TextView) findViewById(R.id.articulo_redactor_nombre)).setText(redactor.getName());
            redactorView.setOnClickListener(new RedactorClickListener(this, redactor));
            redactorView.setVisibility(View.VISIBLE);
            requestQueue.add(new ImageRequest(redactor.getImageUrl(), new ArticleImageListener(this), 0, 0,
                    ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new ArticleErrorListener(this)), RequestTag.NEWS_IMG);
        } else {
            redactorView.setVisibility(View.GONE);
        }

        ClickableWebView content = findViewById(R.id.articulo_contenido);
        content.loadDataWithBaseURL(url, article.getContent(), "text/html", "UTF-8", null);

        LinearLayout related = findViewById(R.id.articulo_relacionados);
        related.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (NewsItem item : article.getRelated()) {
            View card = inflater.inflate(R.layout.card_noticia_alternativa, related, false);
            ((TextView) card.findViewById(R.id.categoria)).setText(item.getCategory().getLabel());
            ((TextView) card.findViewById(R.id.noticia_titular)).setText(item.getTitle());
            ((TextView) card.findViewById(R.id.tiempo_publicado)).setText(item.getTimeAgo(getResources()));
            card.findViewById(R.id.video).setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
            ImageView cardImage = card.findViewById(R.id.imagen1);
            requestQueue.add(new ImageRequest(item.getImageUrl(), new ArticuloImageListener(this, cardImage), 0, 0,
                    ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new ImageErrorListener(this, cardImage)), RequestTag.NEWS_IMG);
            card.setOnClickListener(new RelatedArticleClickListener(this, item));
            related.addView(card);
        }
        findViewById(R.id.articulo_relacionados_titulo).setVisibility(article.getRelated().isEmpty() ? View.GONE : View.VISIBLE);
    }
}

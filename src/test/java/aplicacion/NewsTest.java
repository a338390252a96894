package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aplicacion.tiempo.R;
import config.AppSettings;
import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRepository;
import welraRen.NewsRequestType;

/** The news list, an article and its related ones, the editors (Spain: 48 articles on the stand-in, 21 by each writer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class NewsTest extends StandInAppTest {

    /** The news list the drawer's news entry opens from the forecast screen. */
    private static NoticiasActivity newsFromDrawer() throws Exception {
        return openFromDrawer(toForecast(), -9, NoticiasActivity.class);
    }

    /** Scrolls down as a user would until the list says there is no more (the loader row asks for the next page). */
    private static List<NewsItem> scrollToEnd(NoticiasActivity noticias) throws InterruptedException {
        RecyclerView list = noticias.findViewById(R.id.listado_noticias);
        while (true) {
            int before = noticias.newsAdapter.items.size();
            while (list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            if (!noticias.hasMoreNews) {
                return new ArrayList<>(noticias.newsAdapter.items);
            }
            await("next page", () -> noticias.newsAdapter.items.size() > before || !noticias.hasMoreNews);
        }
    }

    @Test
    public void drawerNewsListPagesToTheTotalAndRefreshStartsOver() throws Exception {
        NoticiasActivity noticias = newsFromDrawer();
        await("first page", () -> noticias.newsAdapter.items.size() == 10);
        RecyclerView list = noticias.findViewById(R.id.listado_noticias);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.noticia_titular);
        assertEquals("Temporal de viento en el norte (1)", first.getText().toString());

        // pages of 10 up to the total of 48: paging stops there
        List<NewsItem> all = scrollToEnd(noticias);
        assertEquals(48, all.size());
        assertEquals(58048, all.get(47).getId());
        assertFalse(noticias.hasMoreNews);

        // pull to refresh: page 1 again, and paging works again after the end was reached
        SwipeRefreshLayout refresh = noticias.findViewById(R.id.refresh);
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the pull gesture's listener
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        await("page 1 again", () -> noticias.newsAdapter.items.size() == 10);
        assertEquals(48, scrollToEnd(noticias).size());
    }

    @Test
    public void categoryFilterAndListView() throws Exception {
        NoticiasActivity noticias = newsFromDrawer();
        await("first page", () -> noticias.newsAdapter.items.size() == 10);

        // "all" again: page 1 comes from the cache while its Expires date is ahead, with no request
        int asked = standin.NewsStandIn.newsAsked().size();
        shadowOf(noticias).clickMenuItem(R.id.filtro);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        await("page 1 again", () -> noticias.newsAdapter.items.size() == 10);
        assertEquals(asked, standin.NewsStandIn.newsAsked().size());

        shadowOf(noticias).clickMenuItem(R.id.filtro);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2); // Ciencia
        await("science page", () -> noticias.newsAdapter.items.size() == 10);
        List<NewsItem> science = scrollToEnd(noticias);
        assertEquals(12, science.size());
        assertTrue(standin.NewsStandIn.newsAsked().contains("/app/search/news/v1/last/58/es/c2/p2/"));
        for (NewsItem item : science) {
            assertEquals(2, item.getCategory().getId());
        }
        assertEquals("Ciencia", ((androidx.appcompat.widget.Toolbar) noticias.findViewById(R.id.cabecera_noticias)).getTitle().toString());

        // list view: remembered, and the list rows change to the list layouts
        shadowOf(noticias).clickMenuItem(R.id.vista);
        assertFalse(AppSettings.getInstance(noticias).isVistaMosaico());
        assertTrue(noticias.newsAdapter.getItemViewType(1) != noticias.newsAdapter.getItemViewType(0));
    }

    @Test
    public void forecastNewsCardOpensArticleRelatedAndWriter() throws Exception {
        TiempoActivity tiempo = toForecastTall();
        await("news card", () -> {
            TextView t = tiempo.findViewById(R.id.noticia_titular);
            return t != null && t.isShown() && t.getText().length() > 0;
        });
        assertEquals("Temporal de viento en el norte (1)", ((TextView) tiempo.findViewById(R.id.noticia_titular)).getText().toString());
        tiempo.findViewById(R.id.imagen1).performClick();
        NoticiasActivity noticias = (NoticiasActivity) open(shadowOf(tiempo).getNextStartedActivity());
        Intent article = shadowOf(noticias).getNextStartedActivity();
        assertEquals(58001, article.getIntExtra("ID", 0));
        ArticuloActivity articulo = (ArticuloActivity) open(article);

        TextView title = articulo.findViewById(R.id.articulo_titulo);
        await("article", () -> title.getText().length() > 0);
        assertEquals("Temporal de viento en el norte (1)", title.getText().toString());
        // its photo is the stand-in's picture for the id (640 wide), not the 24-pixel fallback of a failed load
        ImageView photo = articulo.findViewById(R.id.articulo_imagen);
        await("article photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals("Ana Robles", ((TextView) articulo.findViewById(R.id.articulo_redactor_nombre)).getText().toString());
        LinearLayout related = articulo.findViewById(R.id.articulo_relacionados);
        assertTrue(related.getChildCount() >= 2);
        assertEquals("Temporal de viento en el norte (5)",
                ((TextView) related.getChildAt(0).findViewById(R.id.noticia_titular)).getText().toString());

        // a related article reopens the screen on it
        related.getChildAt(0).performClick();
        assertEquals(58005, articulo.getIntent().getIntExtra("ID", 0));

        // the writer opens the writer's page
        articulo.findViewById(R.id.articulo_redactor).performClick();
        Intent writer = shadowOf(articulo).getNextStartedActivity();
        assertEquals(RedactorActivity.class.getName(), writer.getComponent().getClassName());
    }

    /** An Expires header that is no date ("0" means already expired) still delivers the list, and the next load asks again. */
    @Test
    public void expiresThatIsNoDateCountsAsExpired() throws Exception {
        NewsRepository news = NewsRepository.getInstance(newsFromDrawer());
        JSONObject article = new JSONObject().put("id", 7).put("categoria", 1).put("tipo", 1).put("articulo", new JSONObject()
                .put("idioma", "es").put("destacado", false).put("url", "a").put("foto", "f.jpg").put("titulo", "T")
                .put("publicado", 0).put("expiracion", 0));
        JSONObject body = new JSONObject().put("ok", true).put("total", 1).put("hits", new JSONArray().put(article));
        List<NewsItem> delivered = new ArrayList<>();
        java.lang.reflect.Method handle = NewsRepository.class.getDeclaredMethod("handleResponse",
                NewsRequestType.class, Pair.class, int.class, NewsListener.class);
        handle.setAccessible(true);
        handle.invoke(news, NewsRequestType.TODAY, new Pair<>(Collections.singletonMap("Expires", "0"), body), 0,
                (NewsListener) (type, articles, error) -> delivered.addAll(articles));
        assertEquals(1, delivered.size());

        int asked = standin.NewsStandIn.newsAsked().size();
        news.loadToday((type, articles, error) -> { });
        await("today asked again", () -> standin.NewsStandIn.newsAsked().size() > asked);
    }

    /**
     * On a screen tall enough for a page and the loader row: each page that arrives writes the total
     * only while the writer's card is laid out, and the first can arrive before the first layout.
     */
    @Test
    @Config(qualifiers = "+h4000dp")
    public void teamPageOpensWriterWithAllTheirArticles() throws Exception {
        NoticiasActivity noticias = newsFromDrawer();
        shadowOf(noticias).clickMenuItem(R.id.equipo);
        EquipoActivity equipo = (EquipoActivity) open(shadowOf(noticias).getNextStartedActivity());
        RecyclerView team = equipo.findViewById(R.id.recycler);
        await("writers", () -> team.getAdapter().getItemCount() == 3); // header + 2 writers
        View ana = team.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ana Robles", ((TextView) ana.findViewById(R.id.nombre_redactor)).getText().toString());
        assertEquals(View.GONE, ana.findViewById(R.id.enlace_ig).getVisibility());
        ana.performClick();

        Activity page = open(shadowOf(equipo).getNextStartedActivity());
        RecyclerView rows = page.findViewById(R.id.recycler);
        await("writer's first page", () -> articles(rows) >= 10 && rows.findViewHolderForAdapterPosition(0) != null
                && ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num_articulos)).getText().toString().contains("21"));
        View card = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, card.findViewById(R.id.enlace_redactores).getVisibility());
        // 21 articles in pages of 10, each asked for as the list reaches its end: paging used to stop one article early, at 20
        await("writer's last article", () -> {
            rows.scrollBy(0, rows.getHeight() / 2);
            return articles(rows) == 21;
        });
    }

    private static int articles(RecyclerView rows) {
        int n = 0;
        for (Object o : ((RedactorActivity.RedactorAdapter) rows.getAdapter()).items) {
            if (o instanceof NewsItem) {
                n++;
            }
        }
        return n;
    }
}

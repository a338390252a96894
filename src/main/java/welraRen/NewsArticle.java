package welraRen;

import java.util.ArrayList;

/**
 * A full article as the news API gives it for one id or url code: the list fields plus its HTML
 * content, photo gallery, tags, related items and resources.
 */
public class NewsArticle extends NewsItem {
    private final String contenido;
    private final ArrayList<NewsItem> relacionados;

    public NewsArticle(int id, int categoria, int tipo, String idioma, boolean destacado, String url, String foto,
                       String titulo, String entradilla, long publicado, long expiracion, String contenido,
                       RedactorRObject redactor, ArrayList<String> fotos, ArrayList<String> tags, long modificado,
                       ArrayList<NewsItem> relacionados, ArrayList<String> resources) {
        super(id, categoria, tipo, idioma, destacado, url, foto, titulo, entradilla, publicado, expiracion, redactor);
        this.contenido = contenido;
        this.relacionados = relacionados;
    }

    /** Body of the article as HTML. */
    public String getContent() {
        return contenido;
    }

    /** At most four related items. */
    public ArrayList<NewsItem> getRelated() {
        return relacionados;
    }
}

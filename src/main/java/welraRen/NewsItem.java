package welraRen;

import android.content.res.Resources;

import aplicacion.tiempo.R;

/**
 * One news item as the list pages of the news API give it (a "hit" without its full content).
 * Times are epoch seconds, as the API sends them.
 */
public class NewsItem {
    /** "tipo" of an item whose article is a video. */
    static final int TIPO_VIDEO = 1;

    private final int id;
    private final int categoria;
    private final int tipo;
    private final String url;
    private final String foto;
    private final String titulo;
    private final String entradilla;
    private final long publicado;
    private final RedactorRObject redactor;

    public NewsItem(int id, int categoria, int tipo, String idioma, boolean destacado, String url, String foto,
                    String titulo, String entradilla, long publicado, long expiracion, RedactorRObject redactor) {
        this.id = id;
        this.categoria = categoria;
        this.tipo = tipo;
        this.url = url;
        this.foto = foto;
        this.titulo = titulo;
        this.entradilla = entradilla;
        this.publicado = publicado;
        this.redactor = redactor;
    }

    public int getId() {
        return id;
    }

    public NewsCategory getCategory() {
        return NewsCategory.fromId(categoria);
    }

    public String getTitle() {
        return titulo;
    }

    /** Lead text ("entradilla"), empty when the API sends none. */
    public String getDescription() {
        return entradilla;
    }

    public boolean hasVideo() {
        return tipo == TIPO_VIDEO;
    }

    /** Web address of the article. */
    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return foto;
    }

    /** Writer of the item. */
    public RedactorRObject getSource() {
        return redactor;
    }

    /** Time since publication: "now" under a minute, then minutes, hours and days. */
    public String getTimeAgo(Resources resources) {
        long minutes = (System.currentTimeMillis() / 1000 - publicado) / 60;
        if (minutes < 1) {
            return resources.getString(R.string.noticia_ahora);
        } else if (minutes < 60) {
            return resources.getQuantityString(R.plurals.noticia_hace_minutos, (int) minutes, (int) minutes);
        } else if (minutes < 24 * 60) {
            int hours = (int) (minutes / 60);
            return resources.getQuantityString(R.plurals.noticia_hace_horas, hours, hours);
        }
        int days = (int) (minutes / (24 * 60));
        return resources.getQuantityString(R.plurals.noticia_hace_dias, days, days);
    }
}

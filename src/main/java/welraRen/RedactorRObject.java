package welraRen;

import java.io.Serializable;

/**
 * A news writer as the news API describes it. It travels between screens as a Serializable extra
 * ("redactor").
 */
public class RedactorRObject implements Serializable {
    private final int id;
    private final String nombre;
    private final String avatar;
    private final String descripcion;
    private final String facebook;
    private final String twitter;
    private final String instagram;

    public RedactorRObject(int id, String nombre, String avatar, String url, Integer pais, String descripcion,
                           String facebook, String twitter, String instagram, String google) {
        this.id = id;
        this.nombre = nombre;
        this.avatar = avatar;
        this.descripcion = descripcion;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public String getDescription() {
        return descripcion;
    }

    /** URL of the writer's photo (avatar). */
    public String getImageUrl() {
        return avatar;
    }

    /** Facebook link, null or empty when the writer has none. */
    public String getFacebook() {
        return facebook;
    }

    /** Twitter link, null or empty when the writer has none. */
    public String getTwitter() {
        return twitter;
    }

    /** Instagram link, null or empty when the writer has none. */
    public String getInstagram() {
        return instagram;
    }
}

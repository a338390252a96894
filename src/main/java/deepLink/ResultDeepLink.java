package deepLink;

import java.io.Serializable;

import localidad.MeteoID;

import welraRen.NewsCategory;

/**
 * A parsed deep link, handed between activities as the extra "result_dl". Only the fields its
 * type needs are set; the rest are null.
 */
public class ResultDeepLink implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TypeDeepLink type;
    /** Location of a LOCALIDAD link given by id. */
    private final MeteoID meteoId;
    /** Id of a news article opened from the app. */
    private final Integer newsId;
    /** The link itself, opened in WebActivity when no screen of the app takes it. */
    private final String url;
    /** Map type of a MAPAS link. */
    private final String mapType;
    private final NewsCategory category;
    /** News article slug, or location slug of a LOCALIDAD link given by name. */
    private final String urlCode;
    private final Integer countryCode;

    public ResultDeepLink(TypeDeepLink type, MeteoID meteoId, Integer newsId, String url, String mapType,
                          NewsCategory category, String urlCode, Integer countryCode) {
        this.type = type;
        this.meteoId = meteoId;
        this.newsId = newsId;
        this.url = url;
        this.mapType = mapType;
        this.category = category;
        this.urlCode = urlCode;
        this.countryCode = countryCode;
    }

    public TypeDeepLink getType() {
        return type;
    }

    public MeteoID getMeteoId() {
        return meteoId;
    }

    public Integer getNewsId() {
        return newsId;
    }

    public String getUrl() {
        return url;
    }

    public String getMapType() {
        return mapType;
    }

    public NewsCategory getCategory() {
        return category;
    }

    public String getUrlCode() {
        return urlCode;
    }

    public Integer getCountryCode() {
        return countryCode;
    }
}

/*
 * Maps a deep-link URL to a ResultDeepLink by testing its path, plus any query string, against an
 * ordered chain of regular expressions, where the first match decides the TypeDeepLink and which
 * captured value is passed on. Site sections (alerts, satellites, maps, radar, FAQ) are tested
 * first, then news articles, RAM items and news sections, then the forecast forms that carry a
 * locality name or a numeric id, and finally catch-all rules. Because several patterns overlap,
 * the order of the checks is part of the behaviour. The method keeps no state between calls: every
 * pattern is compiled again on each call. An input that is not a valid URL yields null, and a
 * valid URL that no rule recognises yields OTROS.
 */
package deepLink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localidad.MeteoID;

import mapas.TipoMapa;

import welraRen.NewsCategory;

/**
 * Encargada de parsear y buscar coincidencias en un DeepLink.
 */
public class DeepLinkResolver {
    /**
     * Lista de patrones válidos para noticias sobre articulos.
     */
    private static final List<String> newsArticlePatterns = Arrays.asList(
            "^(noticias|nachrichten|notizie|actualites|news)/(actualidad|trending|aktuelles|attualita|actualidade|actualite)/(.*)_amp.html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(actualidad|trending|aktuelles|attualita|actualidade|actualite)/(.*).html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(ciencia|science|wissenschaft|scienza|science)/(.*)_amp.html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(ciencia|science|wissenschaft|scienza|science)/(.*).html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(prediccion|forecasts|vorhersage|previsioni|previsions|previsao)/(.*)_amp.html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(prediccion|forecasts|vorhersage|previsioni|previsions|previsao)/(.*).html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(divulgacion|divulgation|magazin|divulgazione|divulgation|divulgacao)/(.*)_amp.html$",
            "^(noticias|nachrichten|notizie|actualites|news)/(divulgacion|divulgation|magazin|divulgazione|divulgation|divulgacao)/(.*).html$"
    );
    /**
     * Lista de patrones válidos para noticias sobre categorías.
     */
    private static final List<String> newsSectionPatterns = Arrays.asList(
            "^(noticias|nachrichten|notizie|actualites|news)/(ciencia|science|wissenschaft|scienza|science)/$",
            "^(noticias|nachrichten|notizie|actualites|news)/(ciencia|science|wissenschaft|scienza|science)/([0-9]+)$",
            "^(noticias|nachrichten|notizie|actualites|news)/(actualidad|trending|aktuelles|attualita|actualidade|actualite)/$",
            "^(noticias|nachrichten|notizie|actualites|news)/(actualidad|trending|aktuelles|attualita|actualidade|actualite)/([0-9]+)$",
            "^(noticias|nachrichten|notizie|actualites|news)/(prediccion|forecasts|vorhersage|previsioni|previsions|previsao)/$",
            "^(noticias|nachrichten|notizie|actualites|news)/(prediccion|forecasts|vorhersage|previsioni|previsions|previsao)/([0-9]+)$",
            "^(noticias|nachrichten|notizie|actualites|news)/(divulgacion|divulgation|magazin|divulgazione|divulgation|divulgacao)/$",
            "^(noticias|nachrichten|notizie|actualites|news)/(divulgacion|divulgation|magazin|divulgazione|divulgation|divulgacao)/([0-9]+)$"
    );
    /**
     * Lista de patrones válidos para secciones y páginas de RAM.
     */
    private static final List<String> ramPagePatterns = Arrays.asList(
            "^ram/$",
            "^ram/page/([0-9]+)/$",
            "^ram/actualidad/$",
            "^ram/actualidad/page/([0-9]+)/$",
            "^ram/carta-a-la-ram/$",
            "^ram/carta-a-la-ram/page/([0-9]+)/$",
            "^ram/entrevistas/$",
            "^ram/entrevistas/page/([0-9]+)/$",
            "^ram/fotos/$",
            "^ram/fotos/page/([0-9]+)/$",
            "^ram/indice-ram/$",
            "^ram/indice-ram/page/([0-9]+)/$",
            "^ram/libros-revistas/$",
            "^ram/libros-revistas/page/([0-9]+)/$",
            "^ram/noticias/$",
            "^ram/noticias/page/([0-9]+)/$",
            "^ram/reportajes/$",
            "^ram/reportajes/page/([0-9]+)/$",
            "^ram/tablon-anuncios/$",
            "^ram/tablon-anuncios/page/([0-9]+)/$",
            "^ram/videos/$",
            "^ram/videos/page/([0-9]+)/$"
    );
    /**
     * Lista de patrones válidos para localidades en la predicción diaria
     */
    private static final List<String> dayForecastPatterns = Arrays.asList(
            "^(.*)/(today|hoy|heute|oggi|aujourdhui|hoje)$",
            "^(.*)/(tomorrow|manana|morgen|domani|demain|amanha)$",
            "^(.*)/(weekend|fin-de-semana|wochenende|week-end|fim-de-semana)$",
            "^(.*)/(peruur|hourly|stuendlich|por-horas|por-hora|heure-par-heure)$",
            "^(.*)/(proxima-semana|naechste-woche|next-week|semaine-prochaine|prossima-settimana|volgende-week)$",
            "^(.*)\\.htm\\?d=(today|hoy|heute|oggi|aujourdhui|hoje)$",
            "^(.*)\\.htm\\?d=(weekend|fin-de-semana|wochenende|week-end|fim-de-semana)$",
            "^(.*)\\.htm\\?d=(segunda-semana|tweede-week|second-week|naechste-woche|proxima-semana)$",
            "^(.*)-(proxima-semana|naechste-woche|next-week|semaine-prochaine|prossima-settimana|volgende-week).htm$",
            "^(.*)\\.htm\\?d=(xhoras|peruur|hourly|stuendlich|por-horas)$",
            "^(.*)-(xhoras)\\.htm$"
    );
    /**
     * Lista de patrones válidos para localidades en la predicción diaria
     */
    private static final List<String> dayPathPatterns = Arrays.asList(
            "^(today|hoy|heute|oggi|aujourdhui|hoje)/(.*)\\.htm$",
            "^(tomorrow|manana|morgen|domani|demain|amanha)/(.*)\\.htm$",
            "^(weekend|fin-de-semana|wochenende|week-end|fim-de-semana)/(.*)\\.htm$",
            "^(segunda-semana|tweede-week|second-week|naechste-woche|proxima-semana)/(.*)\\.htm$",
            "^(xhoras|peruur|hourly|stuendlich|por-horas)/(.*)\\.htm$"
    );
    /**
     * Lista de patrones válidos para localidades en la predicción semanal
     */
    private static final List<String> weekdayForecastPatterns = Arrays.asList(
            "^(.*)-1-([0-9]+)\\.html\\?d=(prossima-settimana|segunda-semana|second-week|naechste-woche|semaine-suivante)$",
            "^(.*)-nxw-([0-9]+)\\.html$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(xora|xhoras|hourly|stuendlich|heures-par-heures)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-lunes|folgende-montag|next-monday|apres-lundi|seguente-lunedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-martes|folgende-dienstag|next-tuesday|apres-mardi|seguente-martedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-miercoles|folgende-mittwoch|next-wednesday|apres-mercredi|seguente-mercoledi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-jueves|folgende-donnerstag|next-thursday|apres-jeudi|seguente-giovedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-viernes|folgende-freitag|next-friday|apres-vendredi|seguente-venerdi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-sabado|folgende-samstag|next-saturday|apres-samedi|seguente-sabato)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(proximo-domingo|folgende-sonntag|next-sunday|apres-dimanche|seguente-domenica)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(manana|manha|morgen|tomorrow|demain|domani)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(lunes|montag|monday|lundi|lunedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(martes|dienstag|tuesday|mardi|martedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(miercoles|mittwoch|wednesday|mercredi|mercoledi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(jueves|donnerstag|thursday|jeudi|giovedi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(viernes|freitag|friday|vendredi|venerdi)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(sabado|samstag|saturday|samedi|sabato)$",
            "^(.*)-1-([0-9]+)\\.html\\?d=(domingo|sonntag|sunday|dimanche|domenica)$"
    );
    /**
     * Lista de patrones válidos para localidades en la predicción semanal
     */
    private static final List<String> weekdayPathPatterns = Arrays.asList(
            "^(today|hoy|heute|oggi|aujourdhui|hoje)/(.*)-1-([0-9]+)\\.html$",
            "^(tomorrow|manana|morgen|domani|demain|amanha)/(.*)-1-([0-9]+)\\.html$",
            "^(weekend|fin-de-semana|wochenende|week-end|fim-de-semana)/(.*)-1-([0-9]+)\\.html$",
            "^(prossima-settimana|segunda-semana|second-week|naechste-woche|semaine-suivante)/(.*)-1-([0-9]+)\\.html$",
            "^(xora|xhoras|hourly|stuendlich|heures-par-heures)/(.*)-1-([0-9]+)\\.html$",
            "^(.*)-(horas)-([0-9]+)\\.html$"
    );
    /**
     * Lista de patrones con coincidencias numéricas que se tratan como otros enlaces.
     */
    private static final List<String> numericPagePatterns = Arrays.asList(
            "^(.*)-([0-9]+)-([0-9]+)-([0-9]+)-([0-9]+)-([0-9]+)\\.html$",
            "^(.*)-([0-9]+)-([0-9]+)-([0-9]+)\\.html$"
    );

    /**
     * Metodo encargado de parsear y buscar coincidencias en un DeepLink.
     * @param deepLink Deeplink a evaluar
     * @return ResultDeepLink con el link parseado.
     */
    public static ResultDeepLink parseDeepLink(String deepLink) {
        // Only MalformedURLException from the URL constructor is caught, so a null result means
        // the text could not be read as a URL at all, while OTROS means it was read but not
        // recognised.
        try {
            URL url = new URL(deepLink);
            String urlPath = url.getFile();

            if (!(urlPath == null || urlPath.isEmpty()) && urlPath.charAt(0) == '/') {
                // The leading slash is removed so that each pattern can anchor its first segment
                // with "^" and no slash.
                urlPath = urlPath.substring(1);

                Pattern pattern;
                Matcher matcher;

                /*Alertas*/
                pattern = Pattern.compile("^(avisos-meteorologicos|vigilance-meteo|wetterwarnungen|meteorological-warnings|avvisi-meteorologici|weer-waarschuwingen)");
                // These first checks use find() with "^" but no "$", so any path that merely
                // starts with one of the listed words matches, deeper sub-pages included, and no
                // later rule ever sees such paths.
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.ALERTAS, null, null, deepLink, null, null, null, null);
                }
                /*Satelites*/
                pattern = Pattern.compile("^(satelites|satellites|satelliten|satelliti|satelite|satellieten)");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.SATELITES, null, null, deepLink, null, null, null, null);
                }
                /*Mapas, inicio*/
                pattern = Pattern.compile("^(mapas-meteorologicos|cartes-meteorologiques|mapas-do-tempo|mappe-meteorologiche|weather-maps|wetterkarten|weerkaarten)/$");
                // The trailing "/$" limits this rule to the maps landing page itself;
                // "mapas-meteorologicos" without the slash does not match here or in the two map
                // rules below.
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.MAPAS, null, null, deepLink, null, null, null, null);
                }
                /*Mapas, oleaje*/
                pattern = Pattern.compile("^(mapas-meteorologicos|cartes-meteorologiques|mapas-do-tempo|mappe-meteorologiche|weather-maps|wetterkarten|weerkaarten)/(mar|mare|marine|meer|zee)/$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    // The fifth constructor argument carries a map type string; here it is fixed
                    // to the type of OLEAJE_TOTAL, while the generic map rule below fills the same
                    // slot with text taken from the URL.
                    return new ResultDeepLink(TypeDeepLink.MAPAS, null, null, deepLink, TipoMapa.OLEAJE_TOTAL.getType(), null, null, null);
                }
                /*Mapas*/
                pattern = Pattern.compile("^(mapas-meteorologicos|cartes-meteorologiques|mapas-do-tempo|mappe-meteorologiche|weather-maps|wetterkarten|weerkaarten)/(.*)-(.*)\\.html$");
                // Group 2 is greedy, so it takes everything between the first slash and the last
                // hyphen before ".html". For example, "weather-maps/wind-europe.html" gives
                // "wind", and "weather-maps/a-b-c.html" gives "a-b".
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    String mapURL = matcher.group(2);
                    return new ResultDeepLink(TypeDeepLink.MAPAS, null, null, deepLink, mapURL, null, null, null);
                }
                /*Mapas, radar*/
                pattern = Pattern.compile("^radar-");
                // Like the alert and satellite rules, this matches on the prefix alone, so any
                // first segment beginning with "radar-" is reported as RADAR.
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.RADAR, null, null, deepLink, null, null, null, null);
                }
                /*FAQ*/
                pattern = Pattern.compile("^faq\\.html$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.FAQ, null, null, deepLink, null, null, null, null);
                }
                /*Noticias*/
                for (String pat : newsArticlePatterns) {
                    // The patterns are tried in list order and the first match returns. Each
                    // "_amp" form comes before its plain form so the suffix is removed from the
                    // id: "noticias/actualidad/foo_amp.html" gives "foo", whereas the plain
                    // pattern alone would give "foo_amp".
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        try {
                            String newsId = matcher.group(3);
                            NewsCategory category;

                            try {
                                String categoryName = matcher.group(2);
                                // The category text from group 2 is handed to
                                // NewsCategory.fromName. If that call throws
                                // IllegalArgumentException, the article is still returned as
                                // NOTICIAS, with a null category.
                                category = NewsCategory.fromName(categoryName);
                            } catch (IllegalArgumentException iae) {
                                category = null;
                            }

                            // The seventh argument holds the article id. The locality-name rules
                            // further down reuse this same slot for the name.
                            return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, category, newsId, null);
                        } catch (NumberFormatException nfe) {
                            return null;
                        }
                    }
                }
                /*Noticias, RAM*/
                pattern = Pattern.compile("^ram/([0-9]+)/(.*)/$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    try {
                        String newsId = "/" + matcher.group(1) + "/" + matcher.group(2) + "/";

                        return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, NewsCategory.RAM, newsId, null);
                    } catch (NumberFormatException nfe) {
                        return null;
                    }
                }

                // Matches a RAM page ending in ".html" and passes on everything between "ram/" and
                // that ending. For example, "ram/carta.html" gives the id "carta".
                pattern = Pattern.compile("^ram/(.*).html$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    try {
                        String newsId = matcher.group(1);

                        return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, NewsCategory.RAM, newsId, null);
                    } catch (NumberFormatException nfe) {
                        return null;
                    }
                }
                /*Noticias, Section*/
                for (String pat : newsSectionPatterns) {
                    // The section patterns need a trailing slash or a trailing page number, never
                    // ".html", so they cannot take paths meant for the article rules above. The
                    // page number in group 3 is matched but not passed on.
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        NewsCategory category;

                        try {
                            String categoryName = matcher.group(2);
                            category = NewsCategory.fromName(categoryName);
                        } catch (IllegalArgumentException iae) {
                            category = null;
                        }

                        return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, category, null, null);
                    }
                }
                /*Noticias, RAM page*/
                for (String pat : ramPagePatterns) {
                    // Every RAM listing page, with or without a "page/N/" part, gives the same
                    // result: category RAM, with no id and no page number.
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, NewsCategory.RAM, null, null);
                    }
                }
                /*Noticias, inicio*/
                pattern = Pattern.compile("^(noticias|nachrichten|notizie|actualites|news)/$");
                matcher = pattern.matcher(urlPath);
                // The same prefixes as the other news rules are accepted, including "news/".
                if (matcher.find()) {
                    return new ResultDeepLink(TypeDeepLink.NOTICIAS, null, null, deepLink, null, null, null, null);
                }
                /*Predicción*/
                for (String pat : dayForecastPatterns) {
                    // Group 1 is greedy and may contain slashes; it is passed on as the locality
                    // name. For example, "madrid/hoy" and "madrid.htm?d=hoy" both give "madrid".
                    // The query forms only match ".htm?", so ".html?d=" links go on to the weekly
                    // rules below.
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        String mLocalidad = matcher.group(1);

                        return new ResultDeepLink(TypeDeepLink.LOCALIDAD, null, null, deepLink, null, null, mLocalidad, null);
                    }
                }
                /*Predicción 2*/
                for (String pat : dayPathPatterns) {
                    // These forms put the day word first. For example, "hoy/madrid.htm" gives the
                    // name "madrid" from group 2.
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        String mLocalidad = matcher.group(2);

                        return new ResultDeepLink(TypeDeepLink.LOCALIDAD, null, null, deepLink, null, null, mLocalidad, null);
                    }
                }
                /*Predicción semanal*/
                for (String pat : weekdayForecastPatterns) {
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        // Group 2 is the number after "-1-" and becomes the first MeteoID
                        // argument. For example, "roma-1-5821.html?d=domani" gives 5821. A digit
                        // run beyond int range makes Integer.valueOf throw NumberFormatException,
                        // and this block does not catch it, so it reaches the caller.
                        Integer localidad = Integer.valueOf(matcher.group(2));

                        return new ResultDeepLink(TypeDeepLink.LOCALIDAD, new MeteoID(localidad, 0), null, deepLink, null, null, null, null);
                    }
                }
                /*Predicción semanal 2*/
                for (String pat : weekdayPathPatterns) {
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        // Group 3 is the trailing number. For example, "hoy/madrid-1-28079.html"
                        // gives 28079, and the "-horas-" form "foo-horas-77.html" gives 77.
                        Integer localidad = Integer.valueOf(matcher.group(3));

                        return new ResultDeepLink(TypeDeepLink.LOCALIDAD, new MeteoID(localidad, 0), null, deepLink, null, null, null, null);
                    }
                }
                /*Numérico*/
                for (String pat : numericPagePatterns) {
                    pattern = Pattern.compile(pat);
                    matcher = pattern.matcher(urlPath);
                    if (matcher.find()) {
                        return new ResultDeepLink(TypeDeepLink.OTROS, null, null, deepLink, null, null, null, null);
                    }
                }
                /*Predicción sin continuar*/
                pattern = Pattern.compile("^(.*)-([0-9]+)-([0-9]+)\\.html$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    Integer localidad = Integer.valueOf(matcher.group(3));

                    return new ResultDeepLink(TypeDeepLink.LOCALIDAD, new MeteoID(localidad, 0), null, deepLink, null, null, null, null);
                }

                /*Localidad*/
                pattern = Pattern.compile("^([a-zA-Z0-9]+[a-zA-Z0-9\\-_]+)\\.htm$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    String mLocalidad = matcher.group(1);

                    return new ResultDeepLink(TypeDeepLink.LOCALIDAD, null, null, deepLink, null, null, mLocalidad, null);
                }
                /*Localidad ID*/
                pattern = Pattern.compile("^gn/(.*)\\.htm$");
                matcher = pattern.matcher(urlPath);
                if (matcher.find()) {
                    // Group 1 may hold any text, so "gn/abc.htm" returns null. Here the number goes
                    // in the second MeteoID argument, whereas the other locality rules put it in
                    // the first.
                    try {
                        Integer localidad = Integer.valueOf(matcher.group(1));

                        return new ResultDeepLink(TypeDeepLink.LOCALIDAD, new MeteoID(0, localidad), null, deepLink, null, null, null, null);
                    } catch (NumberFormatException nfe) {
                        return null;
                    }
                }

                // A non-empty path that no rule matched is reported as OTROS, carrying only the
                // original link.
                return new ResultDeepLink(TypeDeepLink.OTROS, null, null, deepLink, null, null, null, null);
            }

            // Reached only when the path from getFile is empty or does not start with a slash.
            return new ResultDeepLink(TypeDeepLink.OTROS, null, null, deepLink, null, null, null, null);
        } catch (MalformedURLException mue) {
            return null;
        }
    }
}

/*
 * Checks DeepLinkResolver.parseDeepLink on links built from one site root. Each path form must
 * give its TypeDeepLink and item fields, and where forms overlap the earlier rule must win. Bare
 * text and a custom scheme must give null. Every link goes through parse, which also checks that
 * the result keeps the full URL and passes the path as the assertion message, so a failure names
 * the link.
 */
package deepLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import localidad.MeteoID;
import welraRen.NewsCategory;

/** The rules of DeepLinkResolver.parseDeepLink: each link form, their order, and what is not a link. */
public class DeepLinkResolverTest {

    /**
     * Ends in a slash so SITE + path is a full link; the bare root without a slash is tested on
     * its own below.
     */
    private static final String SITE = "https://www.forecast.example/";

    /**
     * Returns the result for further checks; a null result fails with a NullPointerException at
     * getType rather than with an assertion message.
     */
    private static ResultDeepLink parse(String path, TypeDeepLink type) {
        ResultDeepLink result = DeepLinkResolver.parseDeepLink(SITE + path);
        assertEquals(path, type, result.getType());
        assertEquals(path, SITE + path, result.getUrl());
        return result;
    }

    @Test
    public void eachLinkFormGivesItsTypeAndItem() {
        parse("avisos-meteorologicos/madrid", TypeDeepLink.ALERTAS);
        parse("satellites/europe", TypeDeepLink.SATELITES);
        // A maps folder with nothing after it gives no map type, a sea folder gives oleajetotal,
        // and a file name gives the part before the region, as in precip-europa.html giving
        // precip.
        assertNull(parse("weather-maps/", TypeDeepLink.MAPAS).getMapType());
        assertEquals("oleajetotal", parse("wetterkarten/meer/", TypeDeepLink.MAPAS).getMapType());
        assertEquals("precip", parse("mapas-meteorologicos/precip-europa.html", TypeDeepLink.MAPAS).getMapType());
        parse("radar-espana.html", TypeDeepLink.RADAR);
        parse("faq.html", TypeDeepLink.FAQ);

        ResultDeepLink article = parse("nachrichten/vorhersage/sturm.html", TypeDeepLink.NOTICIAS);
        assertEquals(NewsCategory.PREDICCION, article.getCategory());
        assertEquals("sturm", article.getUrlCode());
        ResultDeepLink ram = parse("ram/2019/entrevista/", TypeDeepLink.NOTICIAS);
        assertEquals(NewsCategory.RAM, ram.getCategory());
        // The ram form keeps everything after ram as the code, leading and trailing slashes
        // included.
        assertEquals("/2019/entrevista/", ram.getUrlCode());
        ResultDeepLink section = parse("news/science/2", TypeDeepLink.NOTICIAS);
        assertEquals(NewsCategory.CIENCIA, section.getCategory());
        // A section link with a page number gives the category but no article code.
        assertNull(section.getUrlCode());
        assertNull(parse("noticias/", TypeDeepLink.NOTICIAS).getCategory());

        assertEquals("madrid", parse("madrid/hoy", TypeDeepLink.LOCALIDAD).getUrlCode());
        assertEquals("madrid", parse("manana/madrid.htm", TypeDeepLink.LOCALIDAD).getUrlCode());
        assertEquals("madrid", parse("madrid.htm", TypeDeepLink.LOCALIDAD).getUrlCode());
        // In name-1-number.html the number becomes the first MeteoID field with 0 in the second,
        // and a query string after .html does not stop the match; gn links fill the second field
        // instead and leave the first at 0.
        assertEquals(new MeteoID(1001, 0), parse("madrid-1-1001.html?d=lunes", TypeDeepLink.LOCALIDAD).getMeteoId());
        assertEquals(new MeteoID(1001, 0), parse("hoy/madrid-1-1001.html", TypeDeepLink.LOCALIDAD).getMeteoId());
        assertEquals(new MeteoID(1001, 0), parse("madrid-1-1001.html", TypeDeepLink.LOCALIDAD).getMeteoId());
        assertEquals(new MeteoID(0, 3117735), parse("gn/3117735.htm", TypeDeepLink.LOCALIDAD).getMeteoId());

        parse("contacto", TypeDeepLink.OTROS);
    }

    @Test
    public void theFirstRuleThatMatchesWins() {
        // the hourly-page rule comes before the plain page name
        assertEquals("madrid", parse("madrid-xhoras.htm", TypeDeepLink.LOCALIDAD).getUrlCode());
        // the _amp article form comes before the plain one
        assertEquals("eclipse", parse("noticias/ciencia/eclipse_amp.html", TypeDeepLink.NOTICIAS).getUrlCode());
        // pages with three or five numbers are other pages, not a location's number
        parse("especial-1-2-3.html", TypeDeepLink.OTROS);
        // a radar page is radar even when it reads like a location page
        parse("radar-madrid-1-1001.html", TypeDeepLink.RADAR);
    }

    @Test
    public void textThatIsNotALinkGivesNullAndALinkWithNoRuleOtros() {
        assertNull(DeepLinkResolver.parseDeepLink("madrid"));
        // A custom scheme is not taken as a link, even though its path would match the location
        // page form.
        assertNull(DeepLinkResolver.parseDeepLink("tiempo://madrid.htm"));
        assertEquals(TypeDeepLink.OTROS, DeepLinkResolver.parseDeepLink("https://www.forecast.example").getType());
    }
}

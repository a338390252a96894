package deepLink;

/**
 * The kinds of link DeepLinkResolver recognises; TiempoActivity opens the matching screen.
 */
public enum TypeDeepLink {
    ALERTAS,
    SATELITES,
    MAPAS,
    RADAR,
    FAQ,
    NOTICIAS,
    LOCALIDAD,
    OTROS
}

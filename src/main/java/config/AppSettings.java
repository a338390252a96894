/*
 * Wraps one private SharedPreferences file behind typed getters and setters, one preference key
 * per setting, plus one in-memory flag that is never persisted. Callers get the shared instance
 * through getInstance. Its first construction loads the language code table from resources. If no
 * language has been stored yet, it picks one from the device locale and saves it. Each getter
 * supplies its own default for a missing key, so a fresh install, or a key removed by ResetFlags,
 * reads as that default until a setter writes it. RatingRepository reads the language and country
 * from here to seed its stored rating.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import aplicacion.tiempo.R;

import java.util.Locale;

import localidad.MeteoID;

/**
 * Single holder of the app's settings, all kept in the "weltefen.com" preference file. Setters use
 * apply(), so the value is visible to later reads at once and is written to disk in the
 * background.
 */
public class AppSettings {
    /**
     * Created on the first getInstance call and reused after that, so later context arguments are
     * ignored.
     */
    private static AppSettings singleton;

    private SharedPreferences prefs;
    /**
     * Held only in memory: it starts false for every new instance and is never written to the
     * preference file, so it is lost when the instance is recreated.
     */
    private boolean sessionReady;

    /**
     * Language codes loaded from the idiomas_code resource array; initLanguage takes the first
     * entry that contains the detected code.
     */
    private String[] languageCodes;

    /**
     * prefs and languageCodes must both be set before initLanguage runs, because it reads the
     * stored language and scans the code table.
     */
    private AppSettings(Context context) {
        sessionReady = false;
        prefs = context.getSharedPreferences("weltefen.com", Context.MODE_PRIVATE);

        languageCodes = context.getResources().getStringArray(R.array.idiomas_code);

        initLanguage();
    }

    /**
     * Only the first caller's context is used to open the file and read resources; every later
     * call returns that same object.
     */
    public static AppSettings getInstance(Context context) {
        if (singleton == null) {
            singleton = new AppSettings(context);
        }

        return singleton;
    }

    /**
     * Runs only when idioma_id is empty, so a language stored by an earlier run, or chosen through
     * setIdiomaId, is never overwritten here.
     */
    private void initLanguage() {
        String idioma = getIdiomaId();
        if (idioma.isEmpty()) {
            Locale loc = Locale.getDefault();
            idioma = loc.getLanguage();
            // Brazil and the United Kingdom get a region suffix, so a Portuguese locale in Brazil
            // becomes pt_BR and an English one in the United Kingdom becomes en_GB; every other
            // country keeps the bare language code.
            if (loc.getISO3Country().equals("BRA")) {
                idioma += "_BR";
            }
            if (loc.getISO3Country().equals("GBR")) {
                idioma += "_GB";
            }
            boolean encontrado = false;
            // Substring match in array order: a code such as pt matches the first entry containing
            // pt, so the order of the resource array decides which variant wins, and the loop
            // stops at that first hit.
            for (int i = 0; i < languageCodes.length && !encontrado; i++) {
                if (languageCodes[i].contains(idioma)) {
                    setIdiomaId(languageCodes[i]);
                    encontrado = true;
                }
            }
            // No entry contained the code, so en is stored; from then on idioma_id is non-empty
            // and detection is skipped on later constructions.
            if (!encontrado) {
                setIdiomaId("en");
            }
        }
    }

    // region Setters
    public void setAlertLastDay(int day) {
        // Stored as an int; getAlertLastDay reads it back with getInt and widens it to long,
        // returning 0 while it has never been written.
        prefs.edit().putInt("alertLastDay", day).apply();
    }

    public void setAlertLastUpdate(long millis) {
        prefs.edit().putLong("alertLastUpdate", millis).apply();
    }

    public void setAnalytics(boolean habilitar) {
        prefs.edit().putBoolean("analytics", habilitar).apply();
    }

    public void setAvisoAsistente(boolean habilitar) {
        prefs.edit().putBoolean("aviso_asistente", habilitar).apply();
    }

    public void setAvisoProximasHoras(boolean habilitar) {
        prefs.edit().putBoolean("aviso_proximas_horas", habilitar).apply();
    }

    public void setCheckVersion(long millis) {
        prefs.edit().putLong("checkVersion", millis).apply();
    }

    public void setColorTheme(int index) {
        prefs.edit().putInt("colorTheme", index).apply();
    }

    public void setConoces(int value) {
        prefs.edit().putInt("conoces", value).apply();
    }

    public void setConsentStatus(int consentStatus) {
        prefs.edit().putInt("consentStatus", consentStatus).apply();
    }

    public void setContadorValoracionRestante(int contador) {
        prefs.edit().putInt("contador_valoracion_restante", contador).apply();
    }

    public void setCustomSessionFA(long startTime) {
        prefs.edit().putLong("customSessionFA", startTime).apply();
    }

    public void setDestacadoBuscador(boolean destacado) {
        prefs.edit().putBoolean("destacadoBuscador", destacado).apply();
    }

    public void setFeedbackGeoTime(long startTime) {
        prefs.edit().putLong("feedbackGeoTime", startTime).apply();
    }

    public void setFeedbackOption(int option) {
        prefs.edit().putInt("feedbackOption", option).apply();
    }

    public void setFeedbackTime(long startTime) {
        prefs.edit().putLong("feedbackTime", startTime).apply();
    }

    /**
     * The key is the given name plus _first, so setFirstRun("mapa", true) writes mapa_first;
     * isFirstRun must be called with the same name to read it back.
     */
    public void setFirstRun(String clave, boolean firstRun) {
        prefs.edit().putBoolean(clave + "_first", firstRun).apply();
    }

    /**
     * Writing an empty string makes initLanguage detect the language again the next time an
     * instance is constructed.
     */
    public void setIdiomaId(String idioma) {
        prefs.edit().putString("idioma_id", idioma).apply();
    }

    public void setIdPaisPerfil(int valor) {
        prefs.edit().putInt("id_pais_perfil", valor).apply();
    }

    public void setLanzaTutorial2(boolean muestra) {
        prefs.edit().putBoolean("lanzaTutorial2", muestra).apply();
    }

    public void setLiveActivo(boolean muestra) {
        prefs.edit().putBoolean("live_activo", muestra).apply();
    }

    public void setLogro02Detalle(boolean muestra) {
        prefs.edit().putBoolean("logro02Detalle", muestra).apply();
    }

    public void setLogro02Mapas(boolean muestra) {
        prefs.edit().putBoolean("logro02Mapas", muestra).apply();
    }

    public void setLogro02Radares(boolean muestra) {
        prefs.edit().putBoolean("logro02Radares", muestra).apply();
    }

    public void setLogro02Satelites(boolean muestra) {
        prefs.edit().putBoolean("logro02Satelites", muestra).apply();
    }

    public void setLogro02Temas(boolean muestra) {
        prefs.edit().putBoolean("logro02Temas", muestra).apply();
    }

    public void setLogro04Start(long time) {
        prefs.edit().putLong("logro04Start", time).apply();
    }

    public void setMenuAlertBadge(int numero) {
        prefs.edit().putInt("menuAlertBadge", numero).apply();
    }

    public void setNotificacionAlertas(boolean muestra) {
        prefs.edit().putBoolean("notificacion_alertas", muestra).apply();
    }

    public void setNotificarLive(boolean muestra) {
        prefs.edit().putBoolean("notificarLive", muestra).apply();
    }

    public void setNumVisitas(int visitas) {
        prefs.edit().putInt("num_visitas", visitas).apply();
    }

    public void setOldVersion(int version) {
        prefs.edit().putInt("oldVersion", version).apply();
    }

    /**
     * Stored under its own key, separate from idioma_id; getPosIdioma returns -1 while this has
     * never been written.
     */
    @Deprecated
    public void setPosIdioma(int posicion) {
        prefs.edit().putInt("pos_idioma", posicion).apply();
    }

    public void setPostUpdate(boolean muestra) {
        prefs.edit().putBoolean("post_update", muestra).apply();
    }

    public void setRadarHoras(int id) {
        prefs.edit().putInt("radarHoras", id).apply();
    }

    public void setRadarSat(int id) {
        prefs.edit().putInt("radarSat", id).apply();
    }

    public void setResolutionCancelled(boolean cancelado) {
        prefs.edit().putBoolean("resolutionCancelled", cancelado).apply();
    }

    public void setSatSel(int sel) {
        prefs.edit().putInt("satSel", sel).apply();
    }

    public void setSessionReady(boolean sessionReady) {
        this.sessionReady = sessionReady;
    }

    public void setSonidoNotif(boolean muestra) {
        prefs.edit().putBoolean("sonido_notif", muestra).apply();
    }

    public void setTbarraActivo(boolean mostrar) {
        prefs.edit().putBoolean("tbarra_activo", mostrar).apply();
    }

    /**
     * A MeteoID is split into its obvavia and geoname parts under two keys, each written by its
     * own edit; getTbarraId joins them again.
     */
    public void setTbarraId(MeteoID id) {
        prefs.edit().putInt("tbarra_obvavia", id.getObvavia()).apply();
        prefs.edit().putInt("tbarra_geoname", id.getGeoname()).apply();
    }

    public void setTbarraLive(boolean mostrar) {
        prefs.edit().putBoolean("tbarra_live", mostrar).apply();
    }

    public void setTieneFacebook(boolean tiene) {
        prefs.edit().putBoolean("tieneFacebook", tiene).apply();
    }

    public void setTiempoActualizacion(long millis) {
        prefs.edit().putLong("tiempoActualizacion", millis).apply();
    }

    public void setTipoMapa(int id) {
        prefs.edit().putInt("tipoMapa", id).apply();
    }

    /**
     * Same two-key layout as setTbarraId, under ultimoIdVisto and ultimoIdVistoGeoname;
     * getUltimoIdVisto rebuilds the pair.
     */
    public void setUltimoIdVisto(MeteoID station) {
        prefs.edit().putInt("ultimoIdVisto", station.getObvavia()).apply();
        prefs.edit().putInt("ultimoIdVistoGeoname", station.getGeoname()).apply();
    }

    public void setUnidadLongitud(int id) {
        prefs.edit().putInt("unidad_longitud", id).apply();
    }

    public void setUnidadPrecipitacion(int id) {
        prefs.edit().putInt("unidad_precipitacion", id).apply();
    }

    public void setUnidadPresion(int id) {
        prefs.edit().putInt("unidad_presion", id).apply();
    }

    public void setUnidadTemperatura(int id) {
        prefs.edit().putInt("unidad_temperatura", id).apply();
    }

    public void setUnidadVelocidad(int id) {
        prefs.edit().putInt("unidad_velocidad", id).apply();
    }

    public void setUpdateMapTime(long millis) {
        prefs.edit().putLong("updateMapTime", millis).apply();
    }

    public void setUpdateScreen(boolean update) {
        prefs.edit().putBoolean("update_screen", update).apply();
    }

    public void setValoracionPopUpCounter(int contador) {
        prefs.edit().putInt("valoracionPopUpCounter", contador).apply();
    }

    public void setVersionProduccion(int version) {
        prefs.edit().putInt("versionProduccion", version).apply();
    }

    public void setVibracionNotif(boolean muestra) {
        prefs.edit().putBoolean("vibracion_notif", muestra).apply();
    }

    public void setVisitaAlertas(boolean visitado) {
        prefs.edit().putBoolean("visitaAlertas", visitado).apply();
    }

    public void setVisitaHoras(boolean visitado) {
        prefs.edit().putBoolean("visitaHoras", visitado).apply();
    }

    public void setVisitaMapa(boolean visitado) {
        prefs.edit().putBoolean("visitaMapa", visitado).apply();
    }

    public void setVistaMosaico(boolean mosaico) {
        prefs.edit().putBoolean("vistaMosaico", mosaico).apply();
    }

    public void setVistaSatelite(boolean satelite) {
        prefs.edit().putBoolean("vistaSatelite", satelite).apply();
    }

    /**
     * Stores the current wall-clock time in milliseconds; getLastTimeOpen returns 0 until this has
     * run once.
     */
    public void markLastTimeOpen() {
        prefs.edit().putLong("lastTimeOpen", System.currentTimeMillis()).apply();
    }

    /**
     * Same 15 that getContadorValoracionRestante returns while contador_valoracion_restante has
     * never been written.
     */
    public int getDefaultRatingCounter() {
        return 15;
    }

    // endregion

    // region Getters
    public long getAlertLastDay() {
        return prefs.getInt("alertLastDay", 0);
    }

    public long getAlertLastUpdate() {
        return prefs.getLong("alertLastUpdate", 0);
    }

    public long getCheckVersion() {
        return prefs.getLong("checkVersion", 0);
    }

    public int getColorTheme() {
        return prefs.getInt("colorTheme", 0);
    }

    public int getConoces() {
        return prefs.getInt("conoces", 1);
    }

    public int getConsentStatus() {
        // Returns 2 until setConsentStatus stores a value.
        return prefs.getInt("consentStatus", 2);
    }

    public int getContadorValoracionRestante() {
        return prefs.getInt("contador_valoracion_restante", 15);
    }

    public long getCustomSessionFA() {
        return prefs.getLong("customSessionFA", 0);
    }

    public long getFeedbackGeoTime() {
        return prefs.getLong("feedbackGeoTime", 0);
    }

    public int getFeedbackOption() {
        return prefs.getInt("feedbackOption", 0);
    }

    public long getFeedbackTime() {
        return prefs.getLong("feedbackTime", 0);
    }

    public String getIdiomaId() {
        // Empty means no language has been stored; initLanguage relies on this to decide whether
        // to detect one.
        return prefs.getString("idioma_id", "");
    }

    public int getIdPaisPerfil() {
        // Returns 58 until setIdPaisPerfil runs; RatingRepository copies this value into the
        // rating row it creates when none exists.
        return prefs.getInt("id_pais_perfil", 58);
    }

    public long getLastTimeOpen() {
        return prefs.getLong("lastTimeOpen", 0);
    }

    public long getLogro04Start() {
        return prefs.getLong("logro04Start", 0L);
    }

    public int getMenuAlertBadge() {
        return prefs.getInt("menuAlertBadge", 0);
    }

    public int getNumVisitas() {
        return prefs.getInt("num_visitas", 0);
    }

    public int getOldVersion() {
        // The default 288 is the same as in getVersionProduccion and the version RatingRepository
        // stores in a newly created rating row.
        return prefs.getInt("oldVersion", 288);
    }

    @Deprecated
    public int getPosIdioma() {
        return prefs.getInt("pos_idioma", -1);
    }

    public int getRadarHoras() {
        return prefs.getInt("radarHoras", 0);
    }

    public int getRadarSat() {
        return prefs.getInt("radarSat", 1);
    }

    public int getSatSel() {
        return prefs.getInt("satSel", 0);
    }

    /**
     * Builds a new MeteoID on each call; with neither key stored, both parts are 0.
     */
    public MeteoID getTbarraId() {
        return new MeteoID(prefs.getInt("tbarra_obvavia", 0), prefs.getInt("tbarra_geoname", 0));
    }

    public long getTiempoActualizacion() {
        return prefs.getLong("tiempoActualizacion", 3600000L); // 1h
    }

    public int getTipoMapa() {
        return prefs.getInt("tipoMapa", 0);
    }

    public MeteoID getUltimoIdVisto() {
        return new MeteoID(prefs.getInt("ultimoIdVisto", 0), prefs.getInt("ultimoIdVistoGeoname", 0));
    }

    public int getUnidadLongitud() {
        return prefs.getInt("unidad_longitud", 0);
    }

    public int getUnidadPrecipitacion() {
        return prefs.getInt("unidad_precipitacion", 0);
    }

    public int getUnidadPresion() {
        return prefs.getInt("unidad_presion", 0);
    }

    public int getUnidadTemperatura() {
        return prefs.getInt("unidad_temperatura", 0);
    }

    public int getUnidadVelocidad() {
        return prefs.getInt("unidad_velocidad", 0);
    }

    public long getUpdateMapTime() {
        return prefs.getLong("updateMapTime", 0);
    }

    public int getValoracionPopUpCounter() {
        return prefs.getInt("valoracionPopUpCounter", 0);
    }

    public int getVersionProduccion() {
        return prefs.getInt("versionProduccion", 288);
    }

    /**
     * Reads true until setAnalytics(false) is called; the other boolean getters whose default is
     * true behave the same way.
     */
    public boolean isAnalytics() {
        return prefs.getBoolean("analytics", true);
    }

    public boolean isAvisoAsistente() {
        return prefs.getBoolean("aviso_asistente", true);
    }

    /**
     * ResetFlags.clearDestacadoBuscador removes this key, after which this reads false again.
     */
    public boolean getDestacadoBuscador() {
        return prefs.getBoolean("destacadoBuscador", false);
    }

    public boolean isAvisoProximasHoras() {
        return prefs.getBoolean("aviso_proximas_horas", true);
    }

    /**
     * A missing key reads false, so any name never passed to setFirstRun reads false here.
     */
    public boolean isFirstRun(String clave) {
        return prefs.getBoolean(clave + "_first", false);
    }

    public boolean isLanzaTutorial2() {
        return prefs.getBoolean("lanzaTutorial2", false);
    }

    public boolean isLiveActivo() {
        return prefs.getBoolean("live_activo", false);
    }

    public boolean isLogro02Detalle() {
        return prefs.getBoolean("logro02Detalle", false);
    }

    public boolean isLogro02Mapas() {
        return prefs.getBoolean("logro02Mapas", false);
    }

    public boolean isLogro02Radares() {
        return prefs.getBoolean("logro02Radares", false);
    }

    public boolean isLogro02Satelites() {
        return prefs.getBoolean("logro02Satelites", false);
    }

    public boolean isLogro02Temas() {
        return prefs.getBoolean("logro02Temas", false);
    }

    public boolean isNotificacionAlertas() {
        return prefs.getBoolean("notificacion_alertas", true);
    }

    public boolean isNotificarLive() {
        return prefs.getBoolean("notificarLive", true);
    }

    public boolean isPostUpdate() {
        return prefs.getBoolean("post_update", false);
    }

    public boolean isResolutionCancelled() {
        return prefs.getBoolean("resolutionCancelled", false);
    }

    public boolean isSessionReady() {
        return sessionReady;
    }

    /**
     * This class has no setter for show_news_module, show_share_module or show_sun_module, so
     * these three getters return true unless the file already holds the keys.
     */
    public boolean isShowNewsModule() {
        return prefs.getBoolean("show_news_module", true);
    }

    public boolean isShowShareModule() {
        return prefs.getBoolean("show_share_module", true);
    }

    public boolean isShowSunModule() {
        return prefs.getBoolean("show_sun_module", true);
    }

    public boolean isSonidoNotif() {
        return prefs.getBoolean("sonido_notif", true);
    }

    public boolean isTbarraActivo() {
        return prefs.getBoolean("tbarra_activo", true);
    }

    public boolean isTbarraLive() {
        return prefs.getBoolean("tbarra_live", true);
    }

    public boolean isTieneFacebook() {
        return prefs.getBoolean("tieneFacebook", false);
    }

    public boolean isUpdateScreen() {
        return prefs.getBoolean("update_screen", false);
    }

    public boolean isVibracionNotif() {
        return prefs.getBoolean("vibracion_notif", true);
    }

    public boolean isVisitaAlertas() {
        return prefs.getBoolean("visitaAlertas", false);
    }

    public boolean isVisitaHoras() {
        return prefs.getBoolean("visitaHoras", false);
    }

    public boolean isVisitaMapa() {
        return prefs.getBoolean("visitaMapa", false);
    }

    /**
     * Unlike vistaSatelite, this view flag reads true when it has never been set.
     */
    public boolean isVistaMosaico() {
        return prefs.getBoolean("vistaMosaico", true);
    }

    public boolean isVistaSatelite() {
        return prefs.getBoolean("vistaSatelite", false);
    }

    // endregion
}

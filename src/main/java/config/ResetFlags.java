/*
 * Each method deletes one fixed key with remove() and apply(), and the object holds no state
 * beyond the opened preference file.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Works on the same "weltefen.com" file as AppSettings. Each clear removes one key, so any later
 * read of it returns that reader's default.
 */
public class ResetFlags {
    private SharedPreferences prefs;

    /**
     * Opens the file by the same name AppSettings uses, so both work on the same stored keys and a
     * removal here is seen by AppSettings reads.
     */
    public ResetFlags(Context context) {
        prefs = context.getSharedPreferences("weltefen.com", Context.MODE_PRIVATE);
    }

    public void clearDestacadoBuscador() {
        // After this, AppSettings.getDestacadoBuscador reads its default false until
        // setDestacadoBuscador writes the key again.
        prefs.edit().remove("destacadoBuscador").apply();
    }

    public void clearDestacadoCompartir() {
        // Removing a key that is not in the file leaves the file unchanged, so calling any of
        // these methods twice is harmless.
        prefs.edit().remove("destacadoCompartir").apply();
    }

    public void clearDestacadoMapa() {
        prefs.edit().remove("destacadoMapa").apply();
    }

    public void clearFirstAlert() {
        prefs.edit().remove("firstAlert").apply();
    }

    public void clearFirstTile() {
        prefs.edit().remove("firstTile").apply();
    }

    public void clearHintMapa() {
        prefs.edit().remove("hintMapa").apply();
    }

    public void clearHintRadar() {
        prefs.edit().remove("hintRadar").apply();
    }

    public void clearHintSatelite() {
        prefs.edit().remove("hintSatelite").apply();
    }

    public void clearMenuPosAlerta() {
        prefs.edit().remove("menuPosAlerta").apply();
    }

    public void clearMenuPosMapa() {
        prefs.edit().remove("menuPosMapa").apply();
    }

    public void clearMostrarBadge() {
        prefs.edit().remove("mostrarBadge").apply();
    }

    public void clearMostrarMapaProbabilidad() {
        prefs.edit().remove("mostrarMapaProbabilidad").apply();
    }

    public void clearNumRun() {
        prefs.edit().remove("numRun").apply();
    }

    /**
     * The key name must match the stored spelling exactly, including the underscore in
     * opinion_usuario, or the remove does nothing.
     */
    public void clearOpinionUsuario() {
        prefs.edit().remove("opinion_usuario").apply();
    }

    public void clearPosAlerta() {
        prefs.edit().remove("posAlerta").apply();
    }

    public void clearPosMapa() {
        prefs.edit().remove("posMapa").apply();
    }

    public void clearPosRadar() {
        prefs.edit().remove("posRadar").apply();
    }

    /**
     * Like opinion_usuario, this key is written with an underscore, posicion_barra, unlike the
     * camel-case keys around it.
     */
    public void clearPosicionBarra() {
        prefs.edit().remove("posicion_barra").apply();
    }

    public void clearRadarMapa() {
        prefs.edit().remove("radarMapa").apply();
    }

    public void clearShowMenuAlert() {
        prefs.edit().remove("showMenuAlert").apply();
    }

    public void clearTieMapa() {
        prefs.edit().remove("tieMapa").apply();
    }

    public void clearTieRadar() {
        prefs.edit().remove("tieRadar").apply();
    }

    public void clearValorada() {
        prefs.edit().remove("valorada").apply();
    }

    public void clearVisualizadaGrafica() {
        prefs.edit().remove("visualizadaGrafica").apply();
    }

    public void clearZonaMapa() {
        prefs.edit().remove("zonaMapa").apply();
    }
}

package widgets;

/**
 * Se ejecuta cuando termina la carga de la imagen de noticias para los widgets
 */
public interface DoneCallback {

    /**
     * Runs once per load, whether the image loaded, failed or was skipped.
     */
    void onDone();

}

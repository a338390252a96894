package app.radar;

import mapas.MapImage;

/**
 * Fotograma de radar, identificado por su TimeStamp.
 */
public class TimestampFrame extends MapImage {

    /**
     * setFrames passes milliseconds as timeStamp and the seconds value as text for url.
     */
    public TimestampFrame(long timeStamp, String url) {
        super(timeStamp, url);
    }
}

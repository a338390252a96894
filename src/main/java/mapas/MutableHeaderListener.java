/*
 * Tells ImageDecoder during header decoding to produce a mutable bitmap instead of its default
 * immutable one; fetchBitmap attaches it to each decode.
 */
package mapas;

class MutableHeaderListener implements android.graphics.ImageDecoder.OnHeaderDecodedListener {
    MutableHeaderListener(MapTileProvider provider) {
        this.provider = provider;
    }

    final MapTileProvider provider;

    @Override
    public void onHeaderDecoded(android.graphics.ImageDecoder decoder, android.graphics.ImageDecoder.ImageInfo info, android.graphics.ImageDecoder.Source source) {
        decoder.setMutableRequired(true);
    }
}

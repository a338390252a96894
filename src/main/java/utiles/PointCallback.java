/*
 * Callback receiving a point as two, three or four float coordinates.
 */
package utiles;

public interface PointCallback {
    void onPoint2D(float x, float y);
    void onPoint3D(float x, float y, float z);
    void onPoint4D(float x, float y, float z, float w);
}

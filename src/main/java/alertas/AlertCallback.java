/*
 * Callback interface with one completion hook for asynchronous alert fetches.
 */
package alertas;

public interface AlertCallback {
    void onComplete();
}

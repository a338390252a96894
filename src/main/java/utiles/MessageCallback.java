/*
 * Callback that hands one String to the implementer through onMessage.
 */
package utiles;

public interface MessageCallback {
    void onMessage(String text);
}

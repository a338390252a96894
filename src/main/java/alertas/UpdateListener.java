/*
 * Signals that an UPDATE AlertTask has finished refreshing the cache.
 */
package alertas;

public interface UpdateListener
{
	void onUpdated();
}

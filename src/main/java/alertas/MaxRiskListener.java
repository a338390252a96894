/*
 * Receives the highest risk found by a MENU AlertTask, or 0 when there is none.
 */
package alertas;

public interface MaxRiskListener
{
	void onMaxRisk(int risk);
}

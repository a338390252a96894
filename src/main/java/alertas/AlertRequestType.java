/*
 * Selects which endpoint AlertTask queries and which callback receives its result.
 */
package alertas;

enum AlertRequestType
{
	NOTIFICATION,
	MENU,
	DETAIL,
	MODULE,
	UPDATE
}

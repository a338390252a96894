/*
 * Declares an empty package-private class with no fields or methods.
 */
package notificaciones;

class UnusedPlaceholder {}

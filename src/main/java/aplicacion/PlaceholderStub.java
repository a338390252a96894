/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package aplicacion;

class PlaceholderStub {
}

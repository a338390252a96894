/*
 * Empty package-private class with no fields or methods, so it holds no state or behaviour.
 */
package widgets;

class WidgetPlaceholder {
}

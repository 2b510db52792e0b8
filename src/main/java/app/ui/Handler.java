/*
 * Callback that takes a single untyped value.
 */
package app.ui;

public interface Handler {
   void handle(Object value);
}

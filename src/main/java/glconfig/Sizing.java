/*
 * Computes a width and height from two integer inputs and returns them as an immutable Size.
 */
package glconfig;

public interface Sizing {
    Size measure(int width, int height);
    class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

/*
 * Measures with an exact width of 480 and an at-most height of 320, and gets both sizes back
 * unchanged.
 */
package glconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import android.view.View.MeasureSpec;
import org.junit.jupiter.api.Test;

class ViewSizingTest {
  @Test
  void fillsTheSizesOfTheSpecs() {
    Sizing.Size size = new ViewSizing().measure(MeasureSpec.EXACTLY | 480, MeasureSpec.AT_MOST | 320);
    assertEquals(480, size.width);
    assertEquals(320, size.height);
  }
}

/*
 * Checks that Ray normalises its direction, so (0,3,4) and (0,6,8) both become (0,0.6,0.8), which
 * gives equal rays with equal hash codes and identical text.
 */
package app.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.math.Vector3;
import org.junit.jupiter.api.Test;

class RayTest {
  @Test
  void storesAUnitDirectionAndComparesByValue() {
    Ray ray = new Ray(new Vector3(1, 2, 3), new Vector3(0, 3, 4));
    Ray longer = new Ray(new Vector3(1, 2, 3), new Vector3(0, 6, 8));
    assertEquals(1, ray.direction.len(), 1e-6);
    assertEquals(ray, longer);
    assertEquals(ray.hashCode(), longer.hashCode());
    assertEquals("ray [(1.0,2.0,3.0):(0.0,0.6,0.8)]", ray.toString());
  }
}

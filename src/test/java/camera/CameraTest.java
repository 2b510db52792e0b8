/*
 * Gives the camera an update that builds a 67-degree perspective for an 800x600 screen, then
 * checks that project and unproject agree with it.
 */
package camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.math.Vector3;
import org.junit.jupiter.api.Test;

class CameraTest {
  @Test
  void projectsAndUnprojectsThroughAPerspective() {
    Gdx.graphics = new MockGraphics() {
      @Override public int getWidth() { return 800; }
      @Override public int getHeight() { return 600; }
    };
    Camera camera = new Camera() {
      @Override public void update() {
        projection.setToProjection(near, far, 67, 800f / 600f);
        view.setToLookAt(position, new Vector3(position).add(direction), up);
        combined.set(projection).mul(view);
        // combined is projection times view, and invCombined is refreshed with it for the way
        // back.
        invCombined.set(combined).inv();
      }
    };
    camera.update();
    // The point (0, 0, -10) lands in the middle of the 800x600 viewport, at (400, 300).
    Vector3 centre = camera.project(new Vector3(0, 0, -10), 0, 0, 800, 600);
    assertEquals(400, centre.x, 1e-3);
    assertEquals(300, centre.y, 1e-3);
    // project gives y up; unproject takes screen y down.
    Vector3 screen = camera.project(new Vector3(1, 2, -10), 0, 0, 800, 600);
    // Flipping y with 600 - screen.y lets the round trip come back within 0.01 of the original
    // point.
    Vector3 world = camera.unproject(new Vector3(screen.x, 600 - screen.y, screen.z));
    assertTrue(world.epsilonEquals(new Vector3(1, 2, -10), 1e-2f), world.toString());
  }
}

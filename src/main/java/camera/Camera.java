/*
 * Base class for cameras that keep position, orientation, clip range and the matrices used to
 * convert between world and screen coordinates. Subclasses supply update; project reads combined
 * and unproject reads invCombined, neither of which is computed here. Both conversions overwrite
 * and return the vector passed in.
 */
package camera;

import app.geometry.Ray;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Vector3;

public abstract class Camera {

  public final Vector3 position = new Vector3();
  public final Vector3 direction = new Vector3(0, 0, -1);
  public final Vector3 up = new Vector3(0, 1, 0);
  public final Matrix4 view = new Matrix4();
  public final Matrix4 projection = new Matrix4();
  public final Matrix4 combined = new Matrix4();
  public final Matrix4 invCombined = new Matrix4();
  public float near = 1f;
  public float far = 100f;
  public float viewportX = 0f;
  public float viewportY = 0f;
  public final Frustum frustum = new Frustum();
  private final Vector3 temp = new Vector3();
  private final Ray ray = new Ray(new Vector3(), new Vector3());

  public Vector3 unproject(Vector3 screenCoords) {
    // Uses the whole window as viewport, not the viewportX and viewportY fields.
    unproject(screenCoords, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    return screenCoords;
  }

  // Maps screen coordinates (y pointing down) through normalized device space back into world space.
  public Vector3 unproject(Vector3 screenCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
    // Flips y with the window height, so screen y 0 in a 600-high window gives 600 minus
    // viewportY.
    float x = screenCoords.x - viewportX, y = Gdx.graphics.getHeight() - screenCoords.y - viewportY;
    screenCoords.x = (2 * x) / viewportWidth - 1;
    screenCoords.y = (2 * y) / viewportHeight - 1;
    // Depth 0 becomes -1 and depth 1 stays 1.
    screenCoords.z = 2 * screenCoords.z - 1;
    screenCoords.prj(invCombined);
    return screenCoords;
  }

  public abstract void update();

  // Maps world coordinates through the combined matrix into the given viewport; z ends up in [0, 1].
  public Vector3 project(Vector3 worldCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
    worldCoords.prj(this.combined);
    // Example: NDC x 0 in an 800-wide viewport at 0 gives 400.
    worldCoords.x = viewportWidth * (worldCoords.x + 1) / 2 + viewportX;
    worldCoords.y = viewportHeight * (worldCoords.y + 1) / 2 + viewportY;
    worldCoords.z = (worldCoords.z + 1) / 2;
    return worldCoords;
  }
}

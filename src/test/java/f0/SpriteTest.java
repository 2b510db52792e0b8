/*
 * Fits a 100x50 world into a 400x400 screen and checks the letterbox and the centred camera.
 */
package f0;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Scaling;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class SpriteTest {
  @Test
  void letterboxesTheScaledWorldInTheMiddle() {
    GdxNativesLoader.load();
    Gdx.graphics = new MockGraphics();
    // Every GL call gets null back, so the GL calls made during update do nothing.
    Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> null);
    OrthographicCamera camera = new OrthographicCamera();
    Sprite viewport = new Sprite(Scaling.fit, 100, 50, camera);
    viewport.update(400, 400, true);
    assertEquals(0, viewport.getScreenX());
    // Fit scales by min(400 / 100, 400 / 50) = 4, giving 400x200, which leaves (400 - 200) / 2 =
    // 100 above and below.
    assertEquals(100, viewport.getScreenY());
    assertEquals(400, viewport.getScreenWidth());
    assertEquals(200, viewport.getScreenHeight());
    // With true passed to update, the camera ends at the world's centre, (100 / 2, 50 / 2).
    assertEquals(50, camera.position.x);
    assertEquals(25, camera.position.y);
  }
}

/*
 * A viewport that scales the world size to the screen with the given Scaling mode and centres the
 * result.
 */
package f0;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Sprite extends Viewport
{	private Scaling scaling;

	public Sprite(Scaling scaling, float worldWidth, float worldHeight, Camera camera)
	{	this.scaling = scaling;
		
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public void update(int width, int height, boolean centerCamera)
	{	Vector2 scaled = scaling.apply(getWorldWidth(), getWorldHeight(), width, height);
		
		int w = Math.round(scaled.x);
		int h = Math.round(scaled.y);

		// For example, fit scaling of a 16x9 world on an 800x600 screen gives 800x450, so the
		// bounds are (0, 75, 800, 450).
		setScreenBounds((width - w)/2, (height - h)/2, w, h);
		
		apply(centerCamera);
	}
}

package f0;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Sprite extends Viewport
{	private Scaling canvas;

	public Sprite(Scaling canvas, float x, float y, Camera sizing)
	{	this.canvas = canvas;
		
		setWorldSize(x, y);
		setCamera(sizing);
	}

	@Override
	public void update(int width, int height, boolean mirrored)
	{	Vector2 metrics = canvas.apply(getWorldWidth(), getWorldHeight(), width, height);
		
		int w = Math.round(metrics.x);
		int h = Math.round(metrics.y);

		// Centers the rounded size; width 100 with w 61 gives offset 19, integer division dropping
		// the odd pixel.
		setScreenBounds((width - w)/2, (height - h)/2, w, h);
		
		apply(mirrored);
	}
}

package f0;

import app.logging.Canvas;
import camera.Sizing;
import z.Metrics;

public class Sprite extends Drawable
{	private Canvas canvas;

	public Sprite(Canvas canvas, float x, float y, Sizing sizing)
	{	this.canvas = canvas;
		
		setOrigin(x, y);
		setMetrics(sizing);
	}

	@Override
	public void onMeasure(int width, int height, boolean mirrored)
	{	Metrics metrics = canvas.measure(getSource(), getTarget(), width, height);
		
		int w = Math.round(metrics.width);
		int h = Math.round(metrics.height);

		// Centers the rounded size; width 100 with w 61 gives offset 19, integer division dropping
		// the odd pixel.
		place((width - w)/2, (height - h)/2, w, h);
		
		setFlipped(mirrored);
	}
}

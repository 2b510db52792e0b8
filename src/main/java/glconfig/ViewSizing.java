package glconfig;

import android.view.View;

/**
 * Sizing that returns the sizes carried by the two measure specs.
 */
public class ViewSizing implements Sizing {
    @Override
    public Size measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size bits are kept, so the measure mode is ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        return new Size(width, height);
    }
}

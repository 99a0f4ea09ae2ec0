/*
 * Clips the ImageView's usual drawing to a rounded rectangle covering the whole view, with a
 * corner radius of one fifth of the shorter side: a 100 by 60 view gets min(100, 60) / 5 = 12.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private final Path mPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 5f;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

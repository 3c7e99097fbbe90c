/*
 * On each draw, clips the canvas to a circle centred in the view with half the smaller side as
 * radius, then lets ImageView draw inside it. Example: a 200x100 view clips to radius 50 around
 * (100, 50).
 */
package com.dalvetia.dalvetia.common.imageCircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image inside the largest circle that fits. */
public class CircularImage extends ImageView {
	private final Path clip = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path field is reused across draws, so the previous circle must be cleared first.
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}

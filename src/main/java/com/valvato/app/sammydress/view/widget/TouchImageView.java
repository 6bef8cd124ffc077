/*
 * Zooms the whole view with a pinch by setting its scale properties, clamped to 1x–4x. The gesture
 * detector sees every touch event first, and the ordinary touch handling that delivers taps runs
 * only while no pinch is in progress.
 */
package com.valvato.app.sammydress.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that a pinch zooms between 1x and 4x; taps still reach its click listener.
 */
public class TouchImageView extends ImageView {

	private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
			new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Multiplies the current scale by this step's factor and clamps the product,
					// e.g. 3.5 × 1.5 = 5.25 becomes 4.
					float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
					setScaleX(scale);
					setScaleY(scale);
					return true;
				}
			});

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return scaleDetector.isInProgress() || super.onTouchEvent(event);
	}

}

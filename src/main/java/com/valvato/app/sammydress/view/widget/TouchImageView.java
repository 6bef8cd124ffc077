package com.valvato.app.sammydress.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView subclass; both constructors just pass through to ImageView.
 */
public class GoodsImageView extends ImageView {

	public GoodsImageView(Context context) {
		super(context);
	}

	public GoodsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

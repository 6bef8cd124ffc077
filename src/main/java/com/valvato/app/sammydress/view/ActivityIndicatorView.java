/*
 * Spins the image in 30-degree steps. Each rotate() jumps to the next angle with an instant
 * animation, whose end listener queues another rotate() 100 ms later while mIsLooping holds.
 * startAnim() starts the chain and stopAnim() ends it.
 */
package com.valvato.app.sammydress.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ActivityIndicatorView extends ImageView{

	private float mRotationAngle =0;
	private static final float ROTATION_DELTA =45f;
	private boolean mIsLooping;
	private Handler mHandler = new Handler();
	public ActivityIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startAnim();
	}
	
	public ActivityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startAnim();
	}

	public void rotate(){

		// Steps advance from the stored angle, e.g. 60 to 90, so twelve steps make a full turn.
		float toDegree = mRotationAngle + 30f;

		RotateAnimation animation = new RotateAnimation(mRotationAngle, toDegree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		// Zero duration with fill-after makes the view jump and stay at the new angle.
		animation.setDuration(0);
		animation.setAnimationListener(collapseListener);

		startAnimation(animation);
		
		mRotationAngle += 30f;
	}
	
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Ends the chain once stopAnim() clears the flag.
			if(mIsLooping){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rotate();
					}
				}, 100);
				
			}
		}
		

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};
	
	@Override
	public void setVisibility(int visibility) {
		if(visibility==View.VISIBLE){
			startAnim();
		}else{
			stopAnim();
		}
		super.setVisibility(visibility);
	};
	
	public void startAnim(){
		if(!mIsLooping){
			mIsLooping=true;
			if(mHandler==null)
				mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					rotate();
				}
			}, 50);
		}
	}
	
	public void stopAnim(){
		mIsLooping=false;
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
	}
}

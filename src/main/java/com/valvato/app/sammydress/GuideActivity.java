/*
 * Shows a sign-in guide screen with one of two backgrounds picked at random, and closes with a
 * result code that tells the caller what the user chose. The sign-in button opens LoginActivity
 * and returns 111, and the "sign in later" link returns 112. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, so a login that succeeds elsewhere also
 * closes the guide with 111.
 */
package com.valvato.app.sammydress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.library.util.log.Logger;

import java.util.Random;

public class GuideActivity extends FragmentActivity {
	public static final String TAG = "GuideActivity";
	Context context = this;
	
	/**登录成功后关闭引导页
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d(TAG, "接收到广播,action:"+action);
			// Only the login-success action is acted on, and it returns 111, the same code the
			// sign-in button returns, so the caller cannot tell which path closed the guide.
			if (action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")) {
				GuideActivity.this.setResult(111);
				GuideActivity.this.finish();				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide);

		LinearLayout guide_layout = (LinearLayout) this.findViewById(R.id.guide_layout);
		int layoutIds[] = { R.drawable.sing_bga, R.drawable.sing_bgb };

		Random rnd = new Random();
		// nextInt(2) yields 0 or 1, so each of the two drawables has an equal chance; adding a
		// drawable to the array widens the choice with no other change.
		int radomIndex = rnd.nextInt(layoutIds.length);
		guide_layout.setBackgroundResource(layoutIds[radomIndex]);
		
		Button sign_in_button = (Button) this.findViewById(R.id.signin_button);
		sign_in_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            Intent intent = new Intent(context,
	                    LoginActivity.class);
	            // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
	            // it are cleared and that instance is reused instead of a second one being
	            // stacked.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				startActivity(intent);
				GuideActivity.this.setResult(111);
				GuideActivity.this.finish();
				
			}
		});

		TextView signin_later_textview = (TextView) this.findViewById(R.id.signin_later_textview);
		signin_later_textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		signin_later_textview.getPaint().setAntiAlias(true); //抗锯齿
		signin_later_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// 112 is the only code that means the user skipped signing in.
				GuideActivity.this.setResult(112);
				GuideActivity.this.finish();
			}
		});
		
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
		// This registration is paired with the unregister in onDestroy; removing either one breaks
		// the pairing.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);		
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-down animation is set in finish, so every way of closing (button, link or
		// broadcast) uses it.
		overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}

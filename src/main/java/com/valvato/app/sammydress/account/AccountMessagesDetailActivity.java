/*
 * Shows one message passed in through the launching intent's extras: its title, formatted issue
 * time and content as text, plus an optional picture. It reads the same bundle keys that
 * AccountMessagesActivity fills before starting it.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountMessagesDetailActivity extends Activity {

	private ImageView mImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_message_detail);
		
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		
		((TextView) findViewById(R.id.message_detail_title)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.message_detail_issue_time)).setText(bundle.getString("issue_time"));
		((TextView) findViewById(R.id.message_detail_content)).setText(bundle.getString("content"));
		mImageView = (ImageView) findViewById(R.id.message_detail_icon);
		
		findViewById(R.id.topbar_left_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			} });
		
		DisplayImageOptions defaultOptions =
				new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
		
		String picurl = bundle.getString("picture");
		// The picture is loaded only for a usable URL; null, empty or the literal text "null" hide
		// the image view instead of leaving an empty slot.
		if(picurl != null && !picurl.equals("") && !picurl.equals("null")){
		    ImageLoader.getInstance().displayImage(picurl, mImageView, defaultOptions);
		}else{
		    mImageView.setVisibility(View.GONE);
		}
	}
}

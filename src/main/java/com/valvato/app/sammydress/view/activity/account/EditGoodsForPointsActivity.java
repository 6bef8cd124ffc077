/*
 * Shows a product image with three tap targets: upload a photo, upload a video, or open the
 * product detail. onCreate reads the goods data from intent extras and loads goods_img with
 * Picasso. onClick starts WriteReviewActivity with "upload_type" set to "photo" or "video" plus
 * the goods id, or starts GoodsDetailActivity with "GOODS_ID". Every branch then finishes this
 * activity.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.WriteReviewActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.squareup.picasso.Picasso;

public class EditGoodsForPointsActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "EditGoodsForPointsActivity";
	Context context = this;
	String image_size_jsonobject_str = "";
	String goods_img = "";
	String goods_grid = "";
	String goods_id = "";
	
	ImageView mGoodsBackgroundImageView;
	ImageView mPhotoImageView;
	ImageView mVideoImageView;
	ImageView mGoodsDetailImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_goods_for_points);
		
		// Any exception during setup is printed, and the screen stays up with whatever views were
		// bound before it.
		try {
			mGoodsBackgroundImageView = (ImageView)findViewById(R.id.goods_background_imageview);
			
			mPhotoImageView = (ImageView) findViewById(R.id.photo_imageview);						
			mPhotoImageView.setOnClickListener(this);
			
			mVideoImageView = (ImageView) findViewById(R.id.video_imageview);
			mVideoImageView.setOnClickListener(this);
			
			mGoodsDetailImageView = (ImageView) findViewById(R.id.goods_detail_imageview);
			mGoodsDetailImageView.setOnClickListener(this);
					
			Intent intent = getIntent();
			// getStringExtra returns null for a missing extra, so any of these fields can be null
			// rather than their empty-string defaults.
			image_size_jsonobject_str = intent.getStringExtra("image_size_jsonobject_str");
			goods_img = intent.getStringExtra("goods_img");
			goods_grid = intent.getStringExtra("goods_grid");
			goods_id = intent.getStringExtra("goods_id");
			
			// The placeholder shows while the image loads.
			Picasso.with(context).load(goods_img).placeholder(R.drawable.ic_sammydress_big).into(mGoodsBackgroundImageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.photo_imageview:
			intent = new Intent(this,WriteReviewActivity.class);
			// The upload type and goods id are what WriteReviewActivity receives to know which
			// media to upload and for which product.
			intent.putExtra("upload_type", "photo");
			intent.putExtra("upload_goodsId", goods_id);
			startActivity(intent);
			// Finishing after starting the next screen means back skips this screen and returns to
			// the one before it.
			finish();
			break;
		case R.id.video_imageview:
			intent = new Intent(this,WriteReviewActivity.class);
			intent.putExtra("upload_type", "video");
			intent.putExtra("upload_goodsId", goods_id);
			startActivity(intent);
			finish();
			break;
		case R.id.goods_detail_imageview:
			startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("GOODS_ID", goods_id));
			finish();
			break;
		}
	}
	
}

/*
 * Shows a set of image URLs in a swipeable pager with a page counter, caption, like count and like
 * button, and lets the user like or unlike the item. onCreate sets the layout and calls
 * setupControlers, which reads everything from the launching Intent's extras, builds a
 * UrlPagerAdapter and wires its page-change and tap listeners. A tap on the like icon goes through
 * onClick to do_like, which either opens LoginActivity or sends the request through
 * CommonBusinessUtil; the callback then updates goods_is_like, goods_like_num, the icon and the
 * count, and broadcasts the new state.
 */
package com.valvato.app.sammydress.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.view.CustomToast;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PictureBrowseActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener {

	public static final String TAG = "PictureBrowseFragment";
	public static final String TAG_CACHE = "image_sdcard_cache";

	private ViewPager mViewPager;
	private TextView pageTextView;
	private TextView likeNumTextView;
	private ImageView goodsLikeImageView;
	private TextView goodsContentTextView;
	private LinearLayout mGoodsTop, mGoodsBottm,mGoodsLikeRoot;
	private MainActivity main;
	private CustomToast mToast;
	private Context context;
	private String review_id, goods_is_like, goods_content, goods_like_num,
			current_module,is_pass;
	/**
	 * Chosen in do_like from goods_is_like before each request; if goods_is_like is neither "0"
	 * nor "1", the value from the previous request (initially "1") is sent again.
	 */
	private String type = "1";// 1-like 2-cancellike

	public static final int REQUEST_CODE_LOGIN = 0;// login
	/**
	 * Read from the extras and passed unchanged, together with current_module, in the like
	 * broadcast.
	 */
	private int listview_postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because CustomToast and the animation loads below all use it.
		context = this;
		mToast = new CustomToast(context);
		setContentView(R.layout.picture_browse_fragment);
		setupControlers();
	}

	private void setupControlers() {
		mViewPager = (ViewPager) findViewById(R.id.viewer);
		pageTextView = (TextView) findViewById(R.id.page_textview);
		likeNumTextView = (TextView) findViewById(R.id.goods_like_num);
		goodsLikeImageView = (ImageView) findViewById(R.id.goods_like);
		goodsContentTextView = (TextView) findViewById(R.id.goods_content);
		mGoodsTop = (LinearLayout) findViewById(R.id.goods_detail_top);
		mGoodsBottm = (LinearLayout) findViewById(R.id.goods_detail_bottom);
		mGoodsLikeRoot=(LinearLayout) findViewById(R.id.goods_like_root);

		Bundle arguments = getIntent().getExtras();

		// The Intent must carry an "images" string array; its length fixes the total shown in the
		// page counter.
		String[] images = arguments.getStringArray("images");

		int pos = arguments.getInt("position", 0);

		goods_is_like = arguments.getString("is_like");
		
		goods_content = arguments.getString("goods_content");

		goods_like_num = arguments.getString("like_number");

		review_id = arguments.getString("review_id");

		current_module=arguments.getString("current_module");
		
		listview_postion=arguments.getInt("listview_position", 0);
		
		is_pass=arguments.getString("is_pass");
		
		final int imgLength = images.length;

		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, images);

		final UrlPagerAdapter adapter = new UrlPagerAdapter(this,
				LayoutInflater.from(this));
		adapter.setArrayList(list);
		
		// The like row is shown only for is_pass "1", "5" or "-1"; any other value, and a missing
		// extra (null), hides it.
		if("1".equals(is_pass)||"5".equals(is_pass)){
			mGoodsLikeRoot.setVisibility(View.VISIBLE);
		}else if("-1".equals(is_pass)){
			mGoodsLikeRoot.setVisibility(View.VISIBLE);
		}else{
			mGoodsLikeRoot.setVisibility(View.GONE);
		}
		

		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt when swiping back.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);
		likeNumTextView.setText(goods_like_num);
		goodsContentTextView.setText(goods_content);

		// Only the exact string "0" shows the plain icon; "1" or any other value shows like_hover.
		if (goods_is_like.equals("0")) {
			goodsLikeImageView.setImageResource(R.drawable.like);
		} else {
			goodsLikeImageView.setImageResource(R.drawable.like_hover);
		}

		goodsLikeImageView.setOnClickListener(this);
		adapter.setOnItemChangeListener(new UrlPagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				// Positions are zero-based, so the first of four images passes 1 and 4 to the
				// goods_number_tip format.
				pageTextView.setText(String.format(getResources().getString(R.string.goods_number_tip),
						currentPosition + 1, imgLength));
			}
		});

		adapter.setOnListener(new UrlPagerAdapter.onTouchImageViewListener() {
			// toggle top and bottom bars on image tap
			@Override
			public void click() {
				// Each bar toggles from its own visibility, so the two stay in step only as long
				// as they start in the same state.
				if (mGoodsTop.getVisibility() == View.VISIBLE) {
					mGoodsTop.setVisibility(View.GONE);
					mGoodsTop.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.top_push_out));
				} else {
					mGoodsTop.setVisibility(View.VISIBLE);
					mGoodsTop.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.top_push_in));
				}

				if (mGoodsBottm.getVisibility() == View.VISIBLE) {
					mGoodsBottm.setVisibility(View.GONE);
					mGoodsBottm.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.bottom_push_out));

				} else {
					mGoodsBottm.setVisibility(View.VISIBLE);
					mGoodsBottm.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.bottom_push_in));
				}
			}
		});

		// Called after setAdapter because the pager ignores setCurrentItem while it has no
		// adapter.
		mViewPager.setCurrentItem(pos);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event on any view this listener is attached to.
		return true;
	}

	@Override
	public void onClick(View view) {
		// onClick is registered only on goodsLikeImageView; the bounce plays on every tap, even
		// when do_like then opens the login screen or does nothing while offline.
		Animation am = AnimationUtils
				.loadAnimation(context, R.anim.bounce_scale);
		goodsLikeImageView.startAnimation(am);
		do_like();
	}

	private void do_like() {
		LogUtils.d(TAG, "onclick!" + goods_is_like);
		if (!UserInformation.getInstance().isLogin(context)) {
			// 未登录
			Intent intent = new Intent(context, LoginActivity.class);
			// Not logged in: no like is sent; LoginActivity opens with REQUEST_CODE_LOGIN instead.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else if (HttpUtils.isConnected(context)) {
			// 已登录
			goodsLikeImageView.setClickable(false);
			goodsLikeImageView.setEnabled(false);

			String user_id = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");

			// A current state of "0" asks to like (type "1"), and "1" asks to cancel (type "2").
			if ("0".equals(goods_is_like)) {
				type = "1";
			} else if ("1".equals(goods_is_like)) {
				type = "2";
			}

			try {
				CommonBusinessUtil.getInstance().do_like(context, type,
						review_id, user_id, new DoLikeOrCancelCallback() {

							@Override
							public void onDoLikeResult(String result) {
								try {
									JSONObject result_jsonobject = new JSONObject(
											result);

									String status = result_jsonobject
											.getString("status");

									// On success, goods_is_like flips between "0" and "1" together
									// with its icon, and the server's like_count replaces the
									// shown count.
									if ("success".equals(status)) {
										String like_count = result_jsonobject
												.getString("like_count");

										// update btn status
										if ("0".equals(goods_is_like)) {
											goods_is_like = "1";
											goodsLikeImageView
													.setImageResource(R.drawable.like_hover);
										} else if ("1".equals(goods_is_like)) {
											goods_is_like = "0";
											goodsLikeImageView
													.setImageResource(R.drawable.like);
										}

										// Updated before the broadcast so the broadcast carries
										// the new count.
										goods_like_num = like_count;
										likeNumTextView.setText(like_count);
										
										//sync all activity like
										BroadcastUtils.getInstance().sendUpdateLike(context, listview_postion, goods_like_num, goods_is_like, current_module);

									} else if ("failed".equals(status)) {
										String msg = result_jsonobject
												.getString("msg");
										// The value is discarded, but getString throws when
										// review_id is absent, so such a reply lands in the catch
										// and shows like_review_tip_two instead of msg.
										result_jsonobject
												.getString("review_id");

										// A failed reply resets goods_is_like to "0" while the
										// icon and count keep what they showed.
										goods_is_like = "0";

										mToast.show(msg, Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									e.printStackTrace();

									// Any parse error, including a missing status or like_count
									// key, resets the state to "0" and shows the generic tip.
									goods_is_like = "0";

									mToast.show(R.string.like_review_tip_two, Toast.LENGTH_SHORT);
								} finally {
									// Runs after every callback outcome, so the button is usable
									// again whether the request succeeded, failed or returned bad
									// JSON.
									goodsLikeImageView.setClickable(true);
									goodsLikeImageView.setEnabled(true);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows one buyer's-show post, built entirely from the fragment's argument Bundle: the author's
 * avatar and nickname, the relative post time, the text, the like and reply counts, and either a
 * photo gallery or a video reference. setupControlers parses the JSON strings in the arguments
 * once, from onCreateView. Clicks then go through onClick to one of three actions: toggle a like
 * through CommonBusinessUtil, open GoodsDetailFragment, or pop the back stack. A successful like
 * updates the shared fields mIs_like and review_like_num and pushes the new count to
 * CommunityFragment and GoodsDetailReviewFragment when they are in the same FragmentManager. A
 * receiver registered in onCreateView and unregistered in onDetach dismisses the progress dialog
 * on network errors and leaves the screen on logout.
 */
package com.valvato.app.sammydress.community;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.home.GoodsDetailReviewFragment;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CircleImageView;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.SlideOnePageGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that onTouch can consume every touch on the root view set in
 * onViewCreated.
 */
public class BuyerShowFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	public static final String TAG = "BuyerShowFragment";
	private static final String YOUTUBE_FRAGMENT_TAG = "youtube";

	/**
	 * Request code passed to startActivityForResult when a user who is not logged in taps the like
	 * area.
	 */
	public static final int REQUEST_CODE_LOGIN = 0;

	/**
	 * Message codes handed to showProgressDialog, dismissProgressDialog and mHandler; the dialog
	 * methods themselves do not branch on the value.
	 */
	public static final int MSG_DO_LIKE = 0;
	public static final int MSG_DO_LIKE_SUCCEED = 1;
	public static final int MSG_DO_LIKE_FAILED = 2;
	
	/**image 适配器*/
    private ImageAdapter adapter;
    /**帖子在列表中的位置*/
	private int postsPosition;
	private TextView mLikedNumTextView;
	/**
	 * Like count kept as a string, taken first from the arguments and later from the server's
	 * like_count; it is forwarded to PictureBrowseActivity as like_number.
	 */
	private String review_like_num;
	private String content;
	private String mGoods_id;
	private ImageView mLikedImageView;
	
	private String mReview_id;
	/**
	 * "0" draws the like icon and "1" draws like_hover; any other value leaves the icon as laid
	 * out, and do_like then keeps the previous type.
	 */
	private String mIs_like;
	/**查看区**/
	private LinearLayout mViewLayout;
	/**like区**/
	private LinearLayout mLikedLinearLayout;
	/**reply个数**/
	private TextView mReplyNumTextView;
	
	private Context context;
	private MainActivity mainActivity;
	
	private CustomToast mToast;
	private String[] allowedContentTypes;
	private RelativeLayout.LayoutParams imageViewParams;
	private ProgressDialogFragment mProgressDialog;
	private String currentModule;
	/**
	 * Read with a default of "-1", which Bundle also returns when the key is present but null; it
	 * alone decides whether the like area starts visible.
	 */
	private String is_pass;
	/**
	 * Kept in a field rather than a local so that the callback can work out, from the type that
	 * was sent, which like state to restore after a failure.
	 */
	private String type = "1";
	private boolean mIsFullScreen = false;
	/**
	 * Taken from "bottom_hide"; when true, onDestroyView calls setTabGroupVisiable(false, false)
	 * on the way out.
	 */
	private boolean isBottomHide = false;
	/**
	 * Holds the "url" string of the video JSON; it is set only when the post has no pictures.
	 */
	private String videoId;
	DisplayImageOptions defaultOptions;
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host must be a MainActivity, or this cast throws; onCreateView and onDestroyView
    	// both rely on mainActivity.
    	mainActivity = (MainActivity) activity;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SammydressUtil.googleAnalytics(getActivity(), getString(R.string.screen_name_community_detail));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LogUtils.d(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.buyer_show_fragment, null, false);
		
		// Reads getArguments without a null check, so the fragment must be created with arguments;
		// the bundle reads come before the try block, so a missing Bundle fails here rather than
		// being caught.
		setupControlers(view);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
		// Paired with unregisterReceiver in onDetach.
		getActivity().registerReceiver(mReceiver, intentFilter);
		
		// Runs on every view creation; the opposite call happens only in onDestroyView, and only
		// when isBottomHide is set.
		mainActivity.setTabGroupVisiable(true, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onTouch returns true, so the root view consumes every touch and taps on empty areas do
		// not reach views stacked beneath this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isBottomHide) {
        	mainActivity.setTabGroupVisiable(false, false);
        }
    }
	
	@Override
    public void onDetach() {
    	super.onDetach();
    	getActivity().unregisterReceiver(mReceiver);
    }
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The action is never null here, because only the two filtered actions are delivered;
			// -1 is not one of the message codes.
			if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")) {
				// Guards against a null manager before popping this screen on logout.
				if (getFragmentManager() != null) {
					getFragmentManager().popBackStack();
				}
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void setupControlers(View view) {
		
		context = getActivity();
		mToast = new CustomToast(context);
		// Cached in memory and on disk, with EXIF orientation applied; used for the avatar.
		// ImageAdapter builds its own copy of the same options.
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		/**后退区**/
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		/**module name 区**/
		TextView topbar_module_name_textview = (TextView) view.findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setText("Buyer's Show");
		/**right imageview区**/
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.topbar_right_layout);
		layout.setVisibility(View.INVISIBLE);
		
		Bundle bundle = getArguments();
		
		bundle.getString("subject");
		content = bundle.getString("content");
		/**帖子在列表中的位置*/
		postsPosition = bundle.getInt("position", 0);
		
		currentModule = bundle.getString("currentModule", "All Posts");
		
		String date = bundle.getString("date");
		String goods_id = bundle.getString("goods_id");
		mGoods_id = goods_id;
		
		String review_id = bundle.getString("review_id");
		mReview_id = review_id;
		
		String is_like = bundle.getString("is_like");
		mIs_like = is_like;
		
		String review_reply_num = bundle.getString("review_reply_num");
		String pic_jsonarray_str = bundle.getString("pic");
		String video_jsonobject_str = bundle.getString("video");
		String user_jsonobject_str = bundle.getString("user");
		String image_size_jsonobject_str = bundle.getString("image_size");
		/**是否显示查看区**/
		boolean is_show = bundle.getBoolean("is_show", true);
		/**隐藏bottom bar**/
		isBottomHide = bundle.getBoolean("bottom_hide", false);
		is_pass = bundle.getString("is_pass", "-1");
		/**点赞个数**/
		review_like_num = bundle.getString("review_like_num");
		
		LogUtils.d(TAG, "video str:" + video_jsonobject_str + "=pic_jsonarray_str=" + pic_jsonarray_str);
		allowedContentTypes = new String[] { "image/png", "image/jpeg" };
		
		// A square of 200dp per side, converted to pixels, centred in its RelativeLayout parent.
		int width = SammydressUtil.dip2px(context, 200);
		int height = SammydressUtil.dip2px(context, 200);
		imageViewParams = new RelativeLayout.LayoutParams(width, height);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Every view bound in this block depends on parsing succeeding: a missing key such as
		// "avatar" or a non-numeric date stops the remaining bindings, and the exception is only
		// printed. The view-area code after the block still runs.
		try {
			/**头像**/
			CircleImageView mAvatarImageView = (CircleImageView) view.findViewById(R.id.posts_auther_avatar_imageview);
			String imageUrl = new JSONObject(user_jsonobject_str).getString("avatar");
			LogUtils.d(TAG, "imageUrl:" + imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, mAvatarImageView, defaultOptions);

			/**nick name**/
			TextView mNickNameTextView = (TextView) view.findViewById(R.id.posts_auther_nickname_textview);
			mNickNameTextView.setText(new JSONObject(user_jsonobject_str).getString("nickname"));
			
			/**date**/
			TextView mDateTextView = (TextView) view.findViewById(R.id.posts_date_textview);
			StringBuilder builder = new StringBuilder();
			// date is in seconds since the epoch, so it is scaled to milliseconds first. Example:
			// a date 90 seconds old gives 90000 ms for TimeUtils. The " ago" suffix is skipped
			// only when the result is exactly "right now".
			String time = TimeUtils.getFormatedTime(System.currentTimeMillis() - Long.valueOf(date) * 1000);
			builder.append("Wrote ").append(time);
			if (!time.equals("right now")) {
				builder.append(" ago");
			}
			mDateTextView.setText(builder.toString());

			/**content**/
			TextView mContentTextView = (TextView) view.findViewById(R.id.posts_content_textview);
			mContentTextView.setText(content);

			/**like number**/
			mLikedNumTextView = (TextView) view.findViewById(R.id.posts_liked_num_textview);
			mLikedNumTextView.setText(review_like_num);
			
			mLikedImageView = (ImageView) view.findViewById(R.id.liked_imageview);
			// Only "0" and "1" change the icon; other values keep the layout's default image.
			if ("0".equals(mIs_like)) {
				mLikedImageView.setImageResource(R.drawable.like);
			}else if ("1".equals(mIs_like)) {
				mLikedImageView.setImageResource(R.drawable.like_hover);
			}

			/**replay count**/
			mReplyNumTextView = (TextView) view.findViewById(R.id.posts_reply_num_textview);
			mReplyNumTextView.setText(review_reply_num);
			/**view item**/
			ImageView mViewImageView = (ImageView) view.findViewById(R.id.view_imageview);
			TextView mViewItem = (TextView) view.findViewById(R.id.posts_view_item_textview);

			mViewImageView.setOnClickListener(this);
			mViewItem.setOnClickListener(this);

			/**like**/
			mLikedLinearLayout = (LinearLayout) view.findViewById(R.id.liked_linearlayout);
			mLikedLinearLayout.setOnClickListener(this);
			/*is_pass 为 1、5 或 -1 时显示点赞区，其余隐藏*/
			if ("1".equals(is_pass) || "5".equals(is_pass)) {
				mLikedLinearLayout.setVisibility(View.VISIBLE);
			}else if ("-1".equals(is_pass)) {
				mLikedLinearLayout.setVisibility(View.VISIBLE);
			}else {
				mLikedLinearLayout.setVisibility(View.GONE);
			}

			/**reply**/
			LinearLayout mReplyLinearLayout = (LinearLayout) view.findViewById(R.id.reply_linearlayout);
			mReplyLinearLayout.setOnClickListener(this);
			
			/**gallery**/
			SlideOnePageGallery gallery = (SlideOnePageGallery) view.findViewById(R.id.posts_gallery);
			/**定义图片列表**/
			final List<PostsPhoto> postsPhotoList = new ArrayList<PostsPhoto>();
			/**获取图片大小及缩略图大小**/
			String big_img_0 = "";
			String small_img_0 = "";
			if (image_size_jsonobject_str != null) {
				JSONObject image_size_jsonobject = new JSONObject(image_size_jsonobject_str);
				if (image_size_jsonobject.has("big_img_0")) {
					big_img_0 = image_size_jsonobject.getString("big_img_0");
				}
				if (image_size_jsonobject.has("small_img_0")) {
					small_img_0 = image_size_jsonobject.getString("small_img_0");
				}
			}
			
			// An absent or malformed pic string throws here. The exception is caught below, so
			// both the gallery and the video branch are skipped.
			JSONArray pic_jsonarray = new JSONArray(pic_jsonarray_str);
			for (int i = 0; i < pic_jsonarray.length(); i++) {
				// optJSONObject yields null for an entry that is not an object, and the getString
				// on the next line then throws into the same catch.
				JSONObject pic_jsonobject = pic_jsonarray.optJSONObject(i);
				String smallImage = pic_jsonobject.getString("small_img");
				String big_img = pic_jsonobject.getString("big_img");
				// Placeholder shown by ImageAdapter while each big image loads for the first time.
				Drawable defaultDrawable = getResources().getDrawable(R.drawable.ic_sammydress_big);
				postsPhotoList.add(new PostsPhoto(smallImage, big_img, small_img_0, big_img_0, defaultDrawable));
			}
			if (postsPhotoList.size() > 0) {
				// setImageUrlList passes the same list again, so the adapter ends up holding
				// exactly postsPhotoList.
				adapter = new ImageAdapter(getActivity(), postsPhotoList);
				adapter.setImageUrlList(postsPhotoList);
				gallery.setAdapter(adapter);
				gallery.setVisibility(View.VISIBLE);
			}else {
				// With no pictures, the video JSON decides the layout. org.json's getString turns
				// a JSON null into the text "null", so that text means there is no video either
				// and the like area is hidden; any real url hides the gallery instead.
				String videoThumbnailString = new JSONObject(video_jsonobject_str).getString("image");
				String videoUriString = new JSONObject(video_jsonobject_str).getString("url");
				videoId = videoUriString;
				LogUtils.d(TAG, "videoThumbnailString:" + videoThumbnailString + "videoUriString:" + videoUriString);
				if (!videoUriString.equals("null")) {
					gallery.setVisibility(View.GONE);
				}else {
					mLikedLinearLayout.setVisibility(View.GONE);
				}
			}
			
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The big URLs are collected in list order so that arg2, the tapped index,
					// points at the same picture in the browser. The like state, count and
					// review_id travel with it.
					String[] bigImages = new String[postsPhotoList.size()];
					for (int i = 0; i < postsPhotoList.size(); i++) {
						bigImages[i] = postsPhotoList.get(i).getBig_img();
					}
					
					Bundle bundle = new Bundle();
					bundle.putStringArray("images", bigImages);
					bundle.putInt("position", arg2);
					bundle.putInt("listview_position", postsPosition);
					bundle.putString("is_like", mIs_like);
					bundle.putString("like_number", review_like_num);
					bundle.putString("goods_content", content);
					bundle.putString("review_id", mReview_id);
					bundle.putString("current_module", currentModule);
					bundle.putString("is_pass", is_pass);
					
					Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Outside the try block, so the view area is hidden as requested even when parsing above
		// failed.
		mViewLayout = (LinearLayout) view.findViewById(R.id.view_linearlayout);
		if (!is_show) {
			mViewLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.topbar_left_layout:
			case R.id.topbar_left_imageview:
				getFragmentManager().popBackStack();
				break;

			case R.id.liked_linearlayout:
				// The bounce plays on every tap, before do_like checks login or connectivity.
				Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
				mLikedImageView.startAnimation(shakeAnimation);
				do_like();
				break;
				
			case R.id.view_imageview:
			case R.id.posts_view_item_textview:
				get_multiple_goods_info(mGoods_id);
				break;

			default:
				break;
		}
	}

	/**
	 * 点赞
	 */
	private void do_like() {
		LogUtils.d(TAG, "onclick!" + mIs_like);
		// Without a login, the login screen opens with CLEAR_TOP. onActivityResult takes no action
		// for this code, so after returning the user must tap again to like.
		if (!UserInformation.getInstance().isLogin(context)) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else {                             
			// When offline, the tap does nothing beyond the animation: no dialog and no message.
			if (HttpUtils.isConnected(context)) {
				showProgressDialog(MSG_DO_LIKE);
				// The like area stays disabled until the callback's finally block re-enables it,
				// so a second request cannot start while one is pending.
				mLikedLinearLayout.setClickable(false);
				mLikedLinearLayout.setEnabled(false);
				
				final String review_id = this.mReview_id;
				// The user id comes from preferences, defaulting to an empty string.
				String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				/**1：对评论点赞 2：对评论取消点赞*/
				if ("0".equals(this.mIs_like)) {
					type = "1";
				}else if ("1".equals(this.mIs_like)) {
					type = "2";
				}

				try {
					CommonBusinessUtil.getInstance().do_like(context, type, review_id, user_id, new DoLikeOrCancelCallback() {
						
						@Override
						public void onDoLikeResult(String result) {
							try {
								JSONObject result_jsonobject = new JSONObject(result);
								String status = result_jsonobject.getString("status");
								// Only on success are mIs_like, the icon and review_like_num
								// changed, using the server's like_count rather than a local
								// increment.
								if ("success".equals(status)) {
									dismissProgressDialog(MSG_DO_LIKE_SUCCEED);

									// Both peer fragments are looked up in this fragment's
									// FragmentManager, and either may be absent.
									CommunityFragment communityFragment = (CommunityFragment) getFragmentManager().findFragmentById(R.id.community_fragment);
									if (communityFragment != null) {
										communityFragment.get_my_show_count();
									}
									
									String like_count = result_jsonobject.getString("like_count");

									if ("0".equals(mIs_like)) {
										mIs_like = "1";
										mLikedImageView.setImageResource(R.drawable.like_hover);
									}else if ("1".equals(mIs_like)) {
										mIs_like = "0";
										mLikedImageView.setImageResource(R.drawable.like);
									}

									review_like_num = like_count;
									mLikedNumTextView.setText(like_count);

									if (communityFragment != null) {
										// The CommunityFragment receives the row position, the new
										// count, the new state and the module name so it can find
										// and refresh the matching row.
										communityFragment.changeReviewLikedNum(postsPosition, like_count, mIs_like, currentModule);
										mLikedNumTextView.setText(like_count);
									}

									GoodsDetailReviewFragment goodsDetailReviewFragment = (GoodsDetailReviewFragment) getFragmentManager().findFragmentByTag("GoodsDetailReviewFragment");
									if (goodsDetailReviewFragment != null) {
										goodsDetailReviewFragment.changeReviewLikedNum(postsPosition, like_count, mIs_like);
									}

								} else if ("failed".equals(status)) {
									dismissProgressDialog(MSG_DO_LIKE_FAILED);
									// Restores the state the request started from: type "1" was
									// sent from "0", so it goes back to "0", and type "2" goes
									// back to "1".
									mIs_like = "1".equals(type) ? "0" : "1";
									mToast.show(result_jsonobject.getString("msg"), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
								dismissProgressDialog(MSG_DO_LIKE_FAILED);
								mIs_like = "1".equals(type) ? "0" : "1";
								mToast.show(R.string.like_review_tip_two, Toast.LENGTH_SHORT);
							} finally {
								// Runs after either branch and after any exception, so the like
								// area is re-enabled and the dialog dismissed in every case;
								// dismissProgressDialog tolerates a repeated call on the same
								// dialog.
								dismissProgressDialog(MSG_DO_LIKE_FAILED);
								mLikedLinearLayout.setClickable(true);
								mLikedLinearLayout.setEnabled(true);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every event on the root view.
		return true;
	}
	
	/**
	 * One gallery picture: its own small and big URLs, the post-wide image_size values and the
	 * placeholder drawable.
	 */
	class PostsPhoto {
		String smallImage;
		String big_img;
		String small_img_0;
		String big_img_0;
		Drawable defaultDrawable;
		
		public PostsPhoto(String smallImage, String big_img, String small_img_0, String big_img_0,
				Drawable defaultDrawable) {
			this.smallImage = smallImage;
			this.big_img = big_img;
			this.small_img_0 = small_img_0;
			this.big_img_0 = big_img_0;
			this.defaultDrawable = defaultDrawable;
		}
		public String getSmallImage() {
			return smallImage;
		}
		public void setSmallImage(String smallImage) {
			this.smallImage = smallImage;
		}
		public String getBig_img() {
			return big_img;
		}
		public void setBig_img(String big_img) {
			this.big_img = big_img;
		}
		public String getSmall_img_0() {
			return small_img_0;
		}
		public void setSmall_img_0(String small_img_0) {
			this.small_img_0 = small_img_0;
		}
		public String getBig_img_0() {
			return big_img_0;
		}
		public void setBig_img_0(String big_img_0) {
			this.big_img_0 = big_img_0;
		}
		public Drawable getDefaultDrawable() {
			return defaultDrawable;
		}
		public void setDefaultDrawable(Drawable defaultDrawable) {
			this.defaultDrawable = defaultDrawable;
		}
		@Override
		public String toString() {
			return "PostsPhoto [smallImage=" + smallImage + ", big_img="
					+ big_img + ", small_img_0=" + small_img_0 + ", big_img_0="
					+ big_img_0 + ", defaultDrawable=" + defaultDrawable + "]";
		}
	}
	
	/**    
	* 实现ImageAdapter类   Gallery适配器对象    
	*/    
	public class  ImageAdapter extends BaseAdapter{
	
	    private LayoutInflater inflater;
	    private int width;
	    private int height;
	    public List<PostsPhoto> postsPhotoList;
	    
	    public ImageAdapter(Context context, List<PostsPhoto> imagesIntegerAll) {
	    	this.inflater = LayoutInflater.from(context);
	        this.postsPhotoList = imagesIntegerAll;
	        
	        this.width = SammydressUtil.dip2px(context, 50);
	        this.height = SammydressUtil.dip2px(context, 50);
	        
	        // Assigns the adapter's own defaultOptions field, which shadows the fragment field of
	        // the same name; the settings are identical.
	        defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	        
	        // Records URLs whose load has completed; it is shared by every row, so a picture
	        // scrolled back into view skips the placeholder.
	        displayedImages = Collections.synchronizedList(new LinkedList<String>());
	      
	    }
	        
	    public int getCount() {    
	    	return postsPhotoList.size();
	    }    
	        
	    public Object getItem(int position) {    
	    	return postsPhotoList.get(position);
	    }    
	        
	    public long getItemId(int position) {    
	        return position;    
	    }
	    
	    private List<String> displayedImages;
	    
		private DisplayImageOptions defaultOptions;
	    
	    /**    
	     * 通过getView（）将所有图片填入Gallery   
	     */    
	    public View getView(int position, View convertView, ViewGroup parent){    
            
	    	ViewHolder holder = null;
	    	// Recycled rows reuse the ScaleImageView stored in their tag, which avoids another
	    	// findViewById.
	    	if (convertView == null) {
	    		convertView = inflater.inflate(R.layout.buyershow_image_list_item, null);
				holder = new ViewHolder();
				
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.image_list_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	    	
	    	PostsPhoto postsPhoto = (PostsPhoto) getItem(position);
	    	String bigImage = postsPhoto.getBig_img();
	    	
	    	// Every row gets the same 100 by 100 size; the image_size values stored in PostsPhoto
	    	// are not read here.
	    	holder.imageView.setImageHeight(100);
	    	holder.imageView.setImageWidth(100);
	    	
	    	final Drawable drawable = postsPhoto.getDefaultDrawable();
	    	// The gallery loads the big image for each entry, not the small one.
	    	ImageLoader.getInstance().displayImage(bigImage, holder.imageView, defaultOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The placeholder goes in only for a URL that has never completed; an
					// already-shown picture keeps its current content while the cached copy loads.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						ImageView imageView = (ImageView) view;
						imageView.setImageDrawable(drawable);
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        	// Only non-null, completed loads are recorded, so after a failure the
		        	// placeholder appears again on the next display.
		        	if (loadedImage != null) {
		        		//这里DisplayedImages用来存储已经显示过的图片的url，如果url在其中就说明已经显示过了
		        		boolean firstDisplay = !displayedImages.contains(imageUri);  
		        		if(firstDisplay){
		        			displayedImages.add(imageUri); 
		        		}
		        	}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
	    	
	        return convertView;    
	    }
	    
	   
	    
	    /**
		 * 设置图片列表
		 * 
		 * @param postsPhotoList
		 *            图片列表
		 * 
		 */
		public void setImageUrlList(List<PostsPhoto> postsPhotoList) {
			// Replaces the list reference only; it does not call notifyDataSetChanged.
			this.postsPhotoList = postsPhotoList;
		}
		
		/**    
	     * ViewHolder用以存放控件实例   
	     */     
	    class ViewHolder{    
	        ScaleImageView imageView;
	    }    
	}

	/**
	 * 打开商品详情页
	 * @param goods_id 
	 */
	public void get_multiple_goods_info(String goods_id) {
		// Offline taps open nothing.
		if (HttpUtils.isConnected(context)) {

			Fragment goodsDetailFragment = new GoodsDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("goods_id", goods_id);
			bundle.putBoolean("need_get_multiple_goods_info", true);
			goodsDetailFragment.setArguments(bundle);

			// Replaces the content of buyer_show_layout and records the step as
			// "entrance_buyershow", so pressing back returns here. commitAllowingStateLoss lets
			// the commit go through even after the activity state was saved, at the risk of losing
			// it on restore.
			getFragmentManager().beginTransaction()
			.replace(R.id.buyer_show_layout, goodsDetailFragment, "goods_detail_fragment")
			.addToBackStack("entrance_buyershow").commitAllowingStateLoss();

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login result needs no handling here.
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			break;

		default:
			break;
		}
	}

	/**
	 * 显示 dialog
	 */
	private void showProgressDialog(int what) {
		// Not cancelable, so back cannot close it while a like request runs; each call replaces
		// the mProgressDialog reference.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment
				.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading)
				.setCancelable(false).show();
	}

	/**
	 * 停止dialog
	 */
	private void dismissProgressDialog(int what) {
		// The null check covers a network-error broadcast that arrives before any dialog was ever
		// shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Maps MSG_DO_LIKE to showing the dialog and the success and failure codes to dismissing it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_DO_LIKE:
					showProgressDialog(msg.what);
					break;
	
				case MSG_DO_LIKE_SUCCEED:
				case MSG_DO_LIKE_FAILED:
					dismissProgressDialog(msg.what);
					break;
	
				default:
	
					break;
	
			}
		};

	};

	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		// Clears any queued message with the same code first, so at most one message per code is
		// pending.
		mHandler.removeMessages(msg.what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 改变点赞数
	 * @param is_like 是否已点赞
	 * @param like_num 点赞数
	 */
	public void changeReviewLikedNum(String is_like, String like_num) {
		// The new state is stored even while the like area is hidden; the icon and count are
		// refreshed only when the area is visible.
		this.mIs_like = is_like;
		    this.review_like_num = like_num;
        if (mLikedLinearLayout.getVisibility() == View.VISIBLE) {
			if ("0".equals(this.mIs_like)) {
				mLikedImageView.setImageResource(R.drawable.like);
			}else if ("1".equals(this.mIs_like)) {
				mLikedImageView.setImageResource(R.drawable.like_hover);
			}

            mLikedNumTextView.setText(this.review_like_num);
        }
	}
	
	/**
	 * Renders review replies as rows of avatar, nickname, reply text and relative time.
	 */
	public class CustomReviewReplyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<ReviewReply> allReviewReplyList;
		private Context context;
		
		public CustomReviewReplyAdapter(Context context, List<ReviewReply> allReviewReplyList) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.allReviewReplyList = allReviewReplyList;
		}

		@Override
		public int getCount() {
			return allReviewReplyList.size();
		}

		@Override
		public Object getItem(int position) {
			return allReviewReplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.review_reply_item, null);

				viewHolder = new ViewHolder();
				viewHolder.avatar_imageview = (ImageView) convertView.findViewById(R.id.avatar_imageview);
				viewHolder.nick_textview = (TextView) convertView.findViewById(R.id.nickname_textview);
				viewHolder.re_content_textView = (TextView) convertView.findViewById(R.id.re_content_textview);
				viewHolder.date_textView = (TextView) convertView.findViewById(R.id.wrap_adddate_textview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				ReviewReply reviewReply = (ReviewReply) getItem(position);
				reviewReply.getCur_page();
				reviewReply.getTotal_page();

				String reply = reviewReply.getReply();
				String add_time = reviewReply.getAdd_time();
				String user_jsonobject_str = reviewReply.getUser_jsonobject_str();

				// The user JSON must hold user_id, nickname and avatar; a missing key throws, is
				// caught, and leaves a recycled row showing its previous content.
				JSONObject user_jsonobject = new JSONObject(user_jsonobject_str);
				user_jsonobject.getString("user_id");

				String nickname = user_jsonobject.getString("nickname");
				String avatar = user_jsonobject.getString("avatar");

				viewHolder.nick_textview.setText(nickname);
				viewHolder.re_content_textView.setText(reply);
				
				StringBuilder builder = new StringBuilder();
				// Unlike the post header, this always appends " ago", even when TimeUtils returns
				// "right now".
				builder.append("Wrote ").append(TimeUtils.getFormatedTime(System.currentTimeMillis() - Long.valueOf(add_time) * 1000)).append(" ago");
				viewHolder.date_textView.setText(builder.toString());
				ImageLoader.getInstance().displayImage(avatar, viewHolder.avatar_imageview);

				// Even rows get the ic_reply_black background and odd rows have theirs cleared
				// with 0, which is needed because recycled views keep their last background.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.ic_reply_black);
				} else {
					convertView.setBackgroundResource(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			ImageView avatar_imageview;
			TextView nick_textview;
			TextView re_content_textView;
			TextView date_textView;
		}

		/**
		 * Replaces the reply list reference only; callers must refresh the adapter themselves.
		 */
		public void setReviewReplyList(List<ReviewReply> allReviewReplyList) {
			this.allReviewReplyList = allReviewReplyList;
		}
	}
}

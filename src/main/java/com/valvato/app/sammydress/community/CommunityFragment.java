/*
 * Shows two paged lists of community posts: every user's posts and the signed-in user's own posts.
 * A radio group switches between them, and each list is an XListView with pull-to-refresh and
 * load-more. getAllPosts and getMyPosts post to "common.php" with an m_action and a JSON m_param,
 * then parse the reply into Posts objects. A call with type 1 replaces an adapter's list and type
 * 2 appends to it; the page counters are raised before load-more and lowered again when a request
 * fails. setupControlers, run from onCreateView, creates the views, adapters and toast, so
 * load_community, switchToMyPost, switchToAllPost and changeReviewLikedNum depend on it having run
 * first.
 */
package com.valvato.app.sammydress.community;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.ImageUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityFragment extends Fragment implements
		View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Tag passed to every LogUtils.d call in this class.
	 */
	public static final String TAG = "CommunityFragment";

	/**
	 * Request code for every login screen started from here; onActivityResult takes no action for
	 * it.
	 */
	public static final int REQUEST_CODE_LOGIN = 0;

	/**
	 * Set to the hosting activity in setupControlers; both adapters, all requests and the toast
	 * use it.
	 */
	private Context context;

	protected CustomAllPostsAdapter mAllPostsAdapter;

	private CustomMyPostsAdapter mMyPostsAdapter;

	private RadioGroup postsRadioGroup;

	private RadioButton allPostsRadioButton, myPostsRadioButton;

	private FrameLayout mAllPostsLayout, mMyPostsLayout;

	private XListView mAllPostListView, mMyPostsListView;

	private LinearLayout mNoMyPostsDataLayout;

	private TextView m_activity_timeline_count_textview;
	
	/**
	 * Holds exactly "All Posts" or "My Posts". It is forwarded to BuyerShowFragment, and
	 * changeReviewLikedNum compares against the literal "All Posts", so both spellings must stay
	 * in step.
	 */
	private String currentModule = "All Posts";

	/**
	 * One-based page index for the all-posts list. Refresh resets it to 1, load-more raises it
	 * before the request, and a failed load-more lowers it again.
	 */
	private int all_posts_currentPage = 1;
	
	/**
	 * Set true in setupControlers and false in onDetach.
	 */
	private boolean fragmentRunning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		
		// attachToRoot is false because the returned view is attached by the fragment machinery,
		// not by this inflate call.
		View view = inflater.inflate(R.layout.community_fragment, container, false);
		
		setupControlers(view);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d(TAG, "onDetach()");
		
		fragmentRunning = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// consume touches so they do not reach views underneath
        view.setOnTouchListener(this);    
        
		super.onViewCreated(view, savedInstanceState);
	}

	private void setupControlers(View view) {
		
		// getActivity() is only non-null while the fragment is attached, so this setup must run
		// from a lifecycle callback such as onCreateView.
		fragmentRunning = true;
		context = getActivity();

		// Built before any request can run, because the failure and up-to-date toasts in both
		// fetch methods call mToast directly.
		mToast = new CustomToast(context);

		postsRadioGroup = (RadioGroup) view
				.findViewById(R.id.posts_radiogroup);

		// Switching tabs only toggles visibility and redraws existing rows; neither branch starts
		// a fetch.
		postsRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.all_posts_radiobutton) {
							currentModule = "All Posts";
							
							mMyPostsLayout.setVisibility(View.GONE);
							mAllPostsLayout.setVisibility(View.VISIBLE);
							
							// Redraws only when online and the adapter already holds rows; an
							// empty list is left to its empty view.
							if (HttpUtils.isConnected(context)&&mAllPostsAdapter.getCount()>0) {

								mAllPostsAdapter.notifyDataSetChanged();
							}

						} else if (checkedId == R.id.my_posts_radiobutton) {
							// When logged out, the login screen is started and the radio is put
							// back on all posts, so the my-posts layout never becomes visible.
							if (!UserInformation.getInstance().isLogin(context)) {
								Intent loginIntent = new Intent(context,LoginActivity.class);
								loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(loginIntent,REQUEST_CODE_LOGIN);
								
								// This setChecked fires this listener again with the all-posts id,
								// which shows the all-posts layout and sets currentModule back to
								// "All Posts".
								allPostsRadioButton.setChecked(true);

							}else {
								currentModule = "My Posts";

								mMyPostsLayout.setVisibility(View.VISIBLE);
								mAllPostsLayout.setVisibility(View.GONE);
								
								if (HttpUtils.isConnected(context)&&mMyPostsAdapter.getCount()>0) {

									mMyPostsAdapter.notifyDataSetChanged();
								}

							}
						}

					}
				});

		allPostsRadioButton = (RadioButton) view
				.findViewById(R.id.all_posts_radiobutton);

		myPostsRadioButton = (RadioButton) view
				.findViewById(R.id.my_posts_radiobutton);

		ImageView mActivityTimelineImageView = (ImageView) view
				.findViewById(R.id.activity_timeline_imageview);
		
		// Hidden here, but its click listener is still set, and onClick handles this id.
		mActivityTimelineImageView.setVisibility(View.GONE);

		mActivityTimelineImageView.setOnClickListener(this);

		mAllPostsLayout = (FrameLayout) view
				.findViewById(R.id.all_posts_layout);
		mAllPostsLayout.setVisibility(View.VISIBLE);

		mAllPostListView = (XListView) view
				.findViewById(R.id.all_posts_listview);

		// The shared empty view holds both a loading layout and a click-to-refresh layout; the
		// fetch methods and click listeners swap which one is visible.
		View all_posts_emptyview = view.findViewById(R.id.all_posts_empty_view);
		all_posts_loading_data_view = all_posts_emptyview.findViewById(R.id.loading_data_layout);
		all_posts_click_to_refresh_view = all_posts_emptyview.findViewById(R.id.click_to_refresh_layout);
		all_posts_click_to_refresh_button = (Button) all_posts_click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		all_posts_click_to_refresh_button.setOnClickListener(new AllPostsClickToRefreshOnClickListener());
		
		// XListView shows this view while the adapter reports zero rows.
		mAllPostListView.setEmptyView(all_posts_emptyview);
		
		mAllPostListView.setPullLoadEnable(true);
		mAllPostListView.setPullRefreshEnable(true);
		
		XListViewFooter all_posts_footerview = mAllPostListView.getmFooterView();
		if(all_posts_footerview!=null)
			all_posts_footerview.setState(4);
		
		mAllPostListView.setXListViewListener(new AllPostsListViewListener());

		// Starts with an empty list, so getCount is 0 and the loading layout shows until the first
		// response arrives.
		mAllPostsAdapter = new CustomAllPostsAdapter(context);

		mAllPostListView.setAdapter(mAllPostsAdapter);
		
		mMyPostsLayout = (FrameLayout) view.findViewById(R.id.my_posts_layout);
		// Hidden until the radio listener selects my posts for a logged-in user.
		mMyPostsLayout.setVisibility(View.GONE);

		mMyPostsListView = (XListView) view
				.findViewById(R.id.my_posts_listview);

		View my_posts_emptyview = view.findViewById(R.id.my_posts_empty_view);
		my_posts_loading_data_view = my_posts_emptyview.findViewById(R.id.loading_data_layout);
		my_posts_click_to_refresh_view = my_posts_emptyview.findViewById(R.id.click_to_refresh_layout);
		my_posts_click_to_refresh_button = (Button) my_posts_click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		my_posts_click_to_refresh_button.setOnClickListener(new MyPostsClickToRefreshOnClickListener());
		
		mMyPostsListView.setEmptyView(my_posts_emptyview);
		
		mMyPostsListView.setPullLoadEnable(true);
		mMyPostsListView.setPullRefreshEnable(true);
		
		XListViewFooter my_posts_footerview = mMyPostsListView.getmFooterView();
		if(my_posts_footerview!=null)
			my_posts_footerview.setState(4);
		
		mMyPostsListView.setXListViewListener(new MyPostsListViewListener());

		mMyPostsAdapter = new CustomMyPostsAdapter(context);

		mMyPostsListView.setAdapter(mMyPostsAdapter);

		// Shown by getMyPosts only when the server reports total_page "0"; hidden again at the
		// start of each my-posts request.
		mNoMyPostsDataLayout = (LinearLayout) view
				.findViewById(R.id.no_my_posts_data_linearlayout);
		
		m_activity_timeline_count_textview = (TextView) view
				.findViewById(R.id.activity_timeline_count_textview);
		// get_my_show_count only sets this view's text or hides it; no code here makes it visible.
		m_activity_timeline_count_textview.setVisibility(View.GONE);

	}

	
	/**
	 * Fetches the user's "my_show" list through CommonBusinessUtil and writes its length into the
	 * count badge. It returns silently when offline or logged out, and a failed call hides the
	 * badge.
	 */
	public void get_my_show_count(){
		if (!HttpUtils.isConnected(context)) {
			return;
		}
		
		if (!UserInformation.getInstance().isLogin(context)) {
			return;
		}
		
		int cur_page = 1;
		// The count is the length of one returned page, so it covers at most 10000 entries.
		int page_size = 10000;
		
		try {
			CommonBusinessUtil.getInstance().my_show_count(context,cur_page,page_size,new GetMyShowCountCallback() {
				
				@Override
				public void onGetMyShowCountSucceed(String result) {
					try {
						JSONObject result_jsonobject = new JSONObject(result);
						JSONArray my_show_jsonarray = result_jsonobject.getJSONArray("my_show");
						
						int my_show_count = my_show_jsonarray.length();
						
						// An empty array, count 0, hides the badge instead of showing "0".
						if (my_show_count<=0) {
							m_activity_timeline_count_textview.setVisibility(View.GONE);
						}else{
							m_activity_timeline_count_textview.setText(String.valueOf(my_show_count));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onGetMyShowCountFailed(String result) {
					m_activity_timeline_count_textview.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.activity_timeline_imageview:

			if (HttpUtils.isConnected(context)) {
				if (UserInformation.getInstance().isLogin(context)) {
					
					ActivityTimelineFragment activityTimelineFragment = new ActivityTimelineFragment();
					
					// Replacing into community_fragment_layout with back-stack name
					// "entrance_community" lets Back return to this fragment.
					getFragmentManager().beginTransaction().replace(R.id.community_fragment_layout, activityTimelineFragment, "activity_timeline_fragment").addToBackStack("entrance_community").commit();
					
				}else{
					Intent loginIntent = new Intent(context,LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(loginIntent,REQUEST_CODE_LOGIN);
				}
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * type 1 replaces the list (refresh or first load) and type 2 appends the next page. When
	 * offline, the list is emptied and the click-to-refresh layout is shown without sending any
	 * request.
	 */
	public void getAllPosts(int currentPage,final int type) throws Exception {

		LogUtils.d(TAG, "get_all_review");
		
		if (!HttpUtils.isConnected(context)) {
			LogUtils.d(TAG, "All posts 网络不可用");
			// Setting a fresh empty list makes getCount 0, so XListView shows the empty view with
			// its click-to-refresh layout.
			mAllPostsAdapter.setPostsLinkedList(new LinkedList<Posts>());
			mAllPostsAdapter.notifyDataSetChanged();
			all_posts_loading_data_view.setVisibility(View.GONE);
			all_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
			return;
		}

		
		// Set before sending so AllPostsListViewListener.onLoadMore ignores further pulls until a
		// handler clears it in onFailure or in the finally block.
		mHasRequestedMore = true;
		
		// Shows the time saved after the last successful refresh, or an empty string before the
		// first one.
		mAllPostListView.setRefreshTime(UserInformation.getInstance().getStringByPrefsKey(context, "prefs_refresh_all_posts_time",""));
		
		final LinkedList<Posts> postsItems = new LinkedList<Posts>();
		
		String url = "common.php";
		String app = "1";
		String m_action = "get_all_review";
		String param_cur_page = String.valueOf(currentPage);
		String pageSize = "20";
		String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
		// Integer division by 1000 drops the remainder; for example, 5250 becomes 5.
		String time = String.valueOf(TimeUtils.getCurrentTimeInLong()/1000);
		
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		// Each key is added once to a fresh object, so accumulate stores plain values. The object
		// is sent as the m_param string, for example
		// {"user_id":…,"page_size":"20","cur_page":"3","time":…}.
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("page_size", pageSize);
		paramJsonObject.accumulate("cur_page", param_cur_page);
		paramJsonObject.accumulate("time", time);
		
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				
				LogUtils.d(TAG, "get_all_review failed"+",statusCode:"+statusCode+",error:"+responseString+",type:"+type);

				// Load-more raised the counter before the call, so lowering it here lets the next
				// pull retry the same page. For example, page 3 fails, the counter goes back to 2,
				// and the next pull asks for 3 again.
				if (type == 2) {
					all_posts_currentPage--;
				}

				if (type == 1) {
					
					// The failure toast appears only for a refresh started by pull-to-refresh. The
					// flag stays true here, so the next successful reply shows "already up to
					// date" and clears it.
					if (display_get_all_posts_toast) {
						
						mToast.show(context.getString(R.string.got_all_posts_failed),Toast.LENGTH_LONG);
						
					}
					
				}
				
				// Both indicators are stopped whatever the type, since only one of them can be
				// running.
				mAllPostListView.stopRefresh();
				mAllPostListView.stopLoadMore();

				all_posts_loading_data_view.setVisibility(View.GONE);
				all_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
				
				// Clearing the flag lets load-more start a new request after this failure.
				mHasRequestedMore = false;

			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				LogUtils.d(TAG, "get_all_review succeed"+",statusCode:"+statusCode);

				try {

					// Any success after a pull-to-refresh shows the toast once; clearing the flag
					// keeps later pages from repeating it.
					if (display_get_all_posts_toast) {
						
						mToast.show(context.getString(R.string.already_up_to_date),Toast.LENGTH_LONG);
						
						display_get_all_posts_toast = false;
					}

					JSONObject jsonObj = new JSONObject(responseString);

					String pass_review_num;

					// pass_review_num is optional in this reply and becomes "" when absent; every
					// Posts built below carries it.
					if (jsonObj.has("pass_review_num")) {
						// 有pass_review_num
						pass_review_num = jsonObj
								.getString("pass_review_num");

					} else {
						// 没有pass_review_num
						pass_review_num = "";
					}

					// Two reply shapes are accepted: the reviews nested under "Array", or
					// cur_page, total_page and reviews at the top level. With neither, postsItems
					// stays empty, and a type 1 call then replaces the list with that empty list.
					if (jsonObj.has("Array")) {

						JSONObject array_jsonobject = jsonObj
								.getJSONObject("Array");

						String cur_page = array_jsonobject
								.getString("cur_page");

						String total_page = array_jsonobject
								.getString("total_page");

						JSONArray jsonArray = array_jsonobject
								.getJSONArray("reviews");

						for (int i = 0; i < jsonArray.length(); i++) {

							// optJSONObject returns null for a non-object entry, and the getString
							// below then throws. Any missing field likewise throws, and the outer
							// catch discards the whole page.
							JSONObject detail_review_jsonobject = jsonArray
									.optJSONObject(i);

							String subject = detail_review_jsonobject
									.getString("subject");

							String content = detail_review_jsonobject
									.getString("content");
							String date = detail_review_jsonobject
									.getString("date");
							String goods_id = detail_review_jsonobject
									.getString("goods_id");
							String review_id = detail_review_jsonobject
									.getString("review_id");
							String is_like = detail_review_jsonobject
									.getString("is_like");
							String review_reply_num = detail_review_jsonobject
									.getString("review_reply_num");
							String review_like_num = detail_review_jsonobject
									.getString("review_like_num");
							String pic_jsonarray_str = detail_review_jsonobject
									.getJSONArray("pic").toString();

							String video_jsonobject_str = detail_review_jsonobject
									.getJSONObject("video").toString();
							String user_jsonobject_str = detail_review_jsonobject
									.getJSONObject("user").toString();
							
							// image_size stays null when the key is absent.
							String image_size_jsonobject_str = null;
							if (detail_review_jsonobject.has("image_size")) {
								image_size_jsonobject_str = detail_review_jsonobject.getJSONObject("image_size").toString();
							}

							// A placeholder is chosen once per post and stored in it, so a row
							// keeps the same placeholder each time it is rebound.
							Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);

							// Every Posts also carries the page's cur_page, total_page and
							// pass_review_num.
							Posts posts = new Posts(cur_page, total_page,
									pass_review_num, subject, content, date,
									goods_id, review_id, is_like,
									review_reply_num, review_like_num,
									pic_jsonarray_str,
									video_jsonobject_str,
									user_jsonobject_str,
									image_size_jsonobject_str,
									drawable);

							postsItems.add(posts);

						}
					} else if (jsonObj.has("reviews")) {

						String cur_page = jsonObj.getString("cur_page");

						String total_page = jsonObj.getString("total_page");

						JSONArray jsonArray = jsonObj.getJSONArray("reviews");

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject detail_review_jsonobject = jsonArray
									.optJSONObject(i);

							String subject = detail_review_jsonobject
									.getString("subject");

							String content = detail_review_jsonobject
									.getString("content");
							String date = detail_review_jsonobject
									.getString("date");
							String goods_id = detail_review_jsonobject
									.getString("goods_id");
							String review_id = detail_review_jsonobject
									.getString("review_id");
							String is_like = detail_review_jsonobject
									.getString("is_like");
							String review_reply_num = detail_review_jsonobject
									.getString("review_reply_num");
							String review_like_num = detail_review_jsonobject
									.getString("review_like_num");
							String pic_jsonarray_str = detail_review_jsonobject
									.getJSONArray("pic").toString();

							String video_jsonobject_str = detail_review_jsonobject
									.getJSONObject("video").toString();
							String user_jsonobject_str = detail_review_jsonobject
									.getJSONObject("user").toString();
							
							String image_size_jsonobject_str = null;
							if (detail_review_jsonobject.has("image_size")) {
								image_size_jsonobject_str = detail_review_jsonobject.getJSONObject("image_size").toString();
							}

							Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);

							Posts posts = new Posts(cur_page, total_page,
									pass_review_num, subject, content, date,
									goods_id, review_id, is_like,
									review_reply_num, review_like_num,
									pic_jsonarray_str,
									video_jsonobject_str,
									user_jsonobject_str,
									image_size_jsonobject_str,
									drawable);

							postsItems.add(posts);

						}
					}

					// Indicators stop before the adapter update, and also when the reply had
					// neither shape.
					mAllPostListView.stopRefresh();
					mAllPostListView.stopLoadMore();

					if (type == 1) {

						if (postsItems != null) {
							
							// Saved as "MM/dd/yy,HH:mm" and shown through setRefreshTime at the
							// start of the next all-posts request.
							UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_refresh_all_posts_time",TimeUtils.getCurrentTimeInString(new SimpleDateFormat("MM/dd/yy,HH:mm")));

							// The adapter takes this list object itself, so later addItemLast
							// calls append to it.
							mAllPostsAdapter.setPostsLinkedList(postsItems);

							mAllPostsAdapter.notifyDataSetChanged();
						}

					} else if (type == 2) {

						if (postsItems != null) {
							
							mAllPostsAdapter.addItemLast(postsItems);
							
							mAllPostsAdapter.notifyDataSetChanged();
						}

						// The empty view is hidden after every load-more, even when the appended
						// page had no posts.
						setAllPostsEmptyViewVisibility(View.GONE);

					}

				} catch (Exception e) {
					// A parse or UI failure gets the same recovery as onFailure, including the
					// page rollback for load-more, but no toast; the finally block still clears
					// mHasRequestedMore.
					e.printStackTrace();
					mAllPostListView.stopRefresh();
					mAllPostListView.stopLoadMore();
					all_posts_loading_data_view.setVisibility(View.GONE);
					all_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
					if (type == 2) {
						all_posts_currentPage--;
					}
				}finally{
					
					mHasRequestedMore = false;
				}

			}

		});
	}
	
	public void setAllPostsEmptyViewVisibility(int visibility){
		
		// getEmptyView returns whatever view was registered; setupControlers registered
		// all_posts_emptyview, and a null result is skipped.
		View emptyView = mAllPostListView.getEmptyView();
		
		if (emptyView!=null) {
			
			emptyView.setVisibility(visibility);
		}
		
	}
	
	public void setMyPostsEmptyViewVisibility(int visibility){
		
		View emptyView = mMyPostsListView.getEmptyView();
		
		if (emptyView!=null) {
			
			emptyView.setVisibility(visibility);
		}
		
	}

	/**
	 * Same request format as getAllPosts with m_action "get_my_review". It returns without any UI
	 * change when logged out, and unlike getAllPosts it never sets or clears mHasRequestedMore.
	 */
	public void getMyPosts(int currentPage,final int type) throws Exception {
		
		LogUtils.d(TAG, "get_my_review");
		
		if (!UserInformation.getInstance().isLogin(context)) {
			return;
		}
		
		// Login is checked before connectivity, so a logged-out user who is offline never sees the
		// click-to-refresh layout.
		if (!HttpUtils.isConnected(context)) {
			LogUtils.d(TAG, "My posts 网络不可用");
			mMyPostsAdapter.setPostsLinkedList(new LinkedList<Posts>());
			mMyPostsAdapter.notifyDataSetChanged();
			my_posts_loading_data_view.setVisibility(View.GONE);
			my_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
			return;
		}


		mMyPostsListView.setRefreshTime(UserInformation.getInstance().getStringByPrefsKey(context, "prefs_refresh_my_posts_time",""));

		// The no-posts layout is hidden at the start of every request; only a reply with
		// total_page "0" shows it again.
		if(mNoMyPostsDataLayout!=null) {
			mNoMyPostsDataLayout.setVisibility(View.GONE);

		}

		final LinkedList<Posts> postsItems = new LinkedList<Posts>();
		
		String url = "common.php";
		String app = "1";
		String m_action = "get_my_review";
		String param_cur_page = String.valueOf(currentPage);
		String pageSize = "20";
		String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
		String time = String.valueOf(TimeUtils.getCurrentTimeInLong()/1000);
		
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("page_size", pageSize);
		paramJsonObject.accumulate("cur_page", param_cur_page);
		paramJsonObject.accumulate("time", time);
		
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				
				LogUtils.d(TAG, "get_my_review failed"+",statusCode:"+statusCode+",error:"+responseString);
				
				// Rolls back the counter raised by MyPostsListViewListener.onLoadMore so the
				// failed page is requested again next time.
				if (type == 2) {
					my_posts_current_page--;
				}

				if (type == 1) {
					
					// Shown only for a pull-to-refresh; the flag stays true, so the next success
					// shows "already up to date" instead.
					if (display_get_my_posts_toast) {
						
						mToast.show(context.getString(R.string.got_my_posts_failed),Toast.LENGTH_LONG);
						
					}
					
				}
				mMyPostsListView.stopRefresh();
				mMyPostsListView.stopLoadMore();

				my_posts_loading_data_view.setVisibility(View.GONE);
				my_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				LogUtils.d(TAG, "get_my_review succeed"+",statusCode:"+statusCode);
				
				try {
					
					if (display_get_my_posts_toast) {
						
						mToast.show(context.getString(R.string.already_up_to_date),Toast.LENGTH_LONG);
						
						display_get_my_posts_toast = false;
					}

					JSONObject jsonObject = new JSONObject(responseString);
					// Unlike all posts, pass_review_num and "Array" are both required here; a
					// missing key throws and the catch below restores the click-to-refresh layout.
					String pass_review_num = jsonObject.getString("pass_review_num");

					JSONObject array_jsonobject = jsonObject
							.getJSONObject("Array");
					String cur_page = array_jsonobject.getString("cur_page");
					String total_page = array_jsonobject.getString("total_page");

					JSONArray reviews_jsonarray = array_jsonobject
							.getJSONArray("reviews");

					int review_jsonarray_length = reviews_jsonarray.length();
					
					// With no reviews, a single placeholder Posts carries only the paging values.
					// Its null review_id is how the code below recognises the case.
					if (review_jsonarray_length<=0) {
						
						// placeholder entry that only carries the paging info
						Posts posts = new Posts(cur_page, total_page,
								pass_review_num, null, null, null,
								null, null,null,
								null, null,
								null,
								null,null,
								null,"");
						
						postsItems.add(posts);

					}else{
						
						for (int i = 0; i < review_jsonarray_length; i++) {

							JSONObject detail_review_jsonobject = reviews_jsonarray
									.optJSONObject(i);

							String subject = detail_review_jsonobject
									.getString("subject");

							String content = detail_review_jsonobject
									.getString("content");
							String date = detail_review_jsonobject
									.getString("date");
							String goods_id = detail_review_jsonobject
									.getString("goods_id");
							String review_id = detail_review_jsonobject
									.getString("review_id");
							String is_like = detail_review_jsonobject
									.getString("is_like");
							String review_reply_num = detail_review_jsonobject
									.getString("review_reply_num");
							String review_like_num = detail_review_jsonobject
									.getString("review_like_num");
							String pic_jsonarray_str = detail_review_jsonobject
									.getJSONArray("pic").toString();

							String video_jsonobject_str = detail_review_jsonobject
									.getJSONObject("video").toString();
							String user_jsonobject_str = detail_review_jsonobject
									.getJSONObject("user").toString();
							
							String image_size_jsonobject_str = null;
							// image_size is skipped both when the key is missing and when its
							// value is JSON null.
							if (detail_review_jsonobject.has("image_size")&&!detail_review_jsonobject.isNull("image_size")) {
								image_size_jsonobject_str = detail_review_jsonobject.getJSONObject("image_size").toString();
							}
							
							// is_pass is required for my posts; the adapter reads it to decide
							// whether to show the "Did not pass" badge.
							String is_pass = detail_review_jsonobject.getString("is_pass");

							Posts posts = new Posts(cur_page, total_page,
									pass_review_num, subject, content, date,
									goods_id, review_id, is_like,
									review_reply_num, review_like_num,
									pic_jsonarray_str,
									video_jsonobject_str,
									user_jsonobject_str,
									image_size_jsonobject_str,is_pass);

							postsItems.add(posts);
						}
						
					}

					mMyPostsListView.stopRefresh();
					mMyPostsListView.stopLoadMore();

					if (type == 1) {

						if (postsItems != null) {

							UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_refresh_my_posts_time",TimeUtils.getCurrentTimeInString(new SimpleDateFormat("MM/dd/yy,HH:mm")));

							try {
								
								// The list always has at least one element (a real post or the
								// placeholder), so get(0) gives either the first real post or the
								// paging placeholder.
								Posts lastPosts = postsItems.get(0);
								
								String lastTotalPage = lastPosts.getTotal_page();
								
								// For example, total_page "0" with no reviews shows the no-posts
								// layout and leaves the adapter untouched. total_page "2" with an
								// empty page yields a placeholder with a null review_id, so the
								// adapter is also left untouched.
								if ("0".equals(lastTotalPage)) {
									mNoMyPostsDataLayout.setVisibility(View.VISIBLE);
								}else{
									
									// A non-null review_id means real posts were parsed, so the
									// placeholder never reaches the adapter.
									String lastReviewId = lastPosts.getReview_id();

									if (lastReviewId!=null) {
										mMyPostsAdapter.setPostsLinkedList(postsItems);

										mMyPostsAdapter.notifyDataSetChanged();
									}
									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					} else if (type == 2) {

						if (postsItems != null) {
							
							try {
								
								Posts lastPosts = postsItems.get(0);
								
								String lastTotalPage = lastPosts.getTotal_page();
								
								if ("0".equals(lastTotalPage)) {
									mNoMyPostsDataLayout.setVisibility(View.VISIBLE);
								}else{
									String lastReviewId = lastPosts.getReview_id();

									if (lastReviewId!=null) {
										// Appends only real posts; a placeholder page adds nothing
										// to the list.
										mMyPostsAdapter.addItemLast(postsItems);
										mMyPostsAdapter.notifyDataSetChanged();
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// The empty view is hidden after every load-more reply that parses,
						// whether or not rows were added.
						setMyPostsEmptyViewVisibility(View.GONE);
					}

				} catch (Exception e) {
					// No finally block is needed here because this path never sets
					// mHasRequestedMore.
					e.printStackTrace();
					mMyPostsListView.stopRefresh();
					mMyPostsListView.stopLoadMore();
					my_posts_loading_data_view.setVisibility(View.GONE);
					my_posts_click_to_refresh_view.setVisibility(View.VISIBLE);
					if (type == 2) {
						my_posts_current_page--;
					}
				}
			}

		});

	}
	
	
	/**
	 * Empties the my-posts list, selects its radio button and reloads page 1 as a refresh. If the
	 * user is logged out, the radio listener starts login and reselects all posts, and getMyPosts
	 * returns early.
	 */
	public void switchToMyPost(){
		
		LogUtils.d(TAG, "switchToMyPost");

		if (mMyPostsAdapter!=null) {
			// The list is cleared in place and redrawn at once, so old rows disappear before the
			// reply arrives.
			mMyPostsAdapter.cleanAlldata();
			
			mMyPostsAdapter.notifyDataSetChanged();
		}
		
		// Checking the radio runs the tab listener, which does the login check and the layout
		// switch before the fetch below.
		myPostsRadioButton.setChecked(true);
		my_posts_current_page =  1;
		
		try {
			getMyPosts(my_posts_current_page,1);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * All-posts counterpart of switchToMyPost: clears the rows, selects the all-posts tab and
	 * reloads page 1 with type 1.
	 */
	public void switchToAllPost(){
		if (mAllPostsAdapter!=null) {
			mAllPostsAdapter.cleanAllData();
			mAllPostsAdapter.notifyDataSetChanged();
		}
		allPostsRadioButton.setChecked(true);
		all_posts_currentPage =  1;
		
		try {
			getAllPosts(all_posts_currentPage, 1);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Adapter for the all-posts list. Each row shows the first picture's small image at 150dp
	 * width, the post content, a relative date and the like count, and a tap opens
	 * BuyerShowFragment with the post's fields.
	 */
	public class CustomAllPostsAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;

		private LinkedList<Posts> postsLinkedList;

		private Context context;
		
		private DisplayImageOptions defaultOptions;
		
		private List<String> displayedImages;

		public CustomAllPostsAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.postsLinkedList = new LinkedList<Posts>();
			
			// Images are cached in memory and on disk, and EXIF orientation is applied.
			this.defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			
			// URIs whose bitmap finished loading; contains and add on this wrapper are each
			// synchronized individually.
			this.displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return postsLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return postsLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids change whenever rows are inserted or removed ahead of
			// a row.
			return position;
		}

		public void cleanAllData(){
			if (postsLinkedList!=null) {
				postsLinkedList.clear();
			}
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder viewHolder;
			// Row views are inflated once and reused; the ViewHolder stored in the tag saves
			// repeated findViewById lookups.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.all_posts_fragment_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.mScaleImageView = (ScaleImageView) convertView.findViewById(R.id.posts_scaleimageview);

				viewHolder.mSubjectTextView = (TextView) convertView.findViewById(R.id.subject_textview);
				viewHolder.mDateTextView = (TextView) convertView.findViewById(R.id.date_textview);
				viewHolder.mLikedNumTextView = (TextView) convertView.findViewById(R.id.liked_num_textview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				final Posts posts = (Posts)getItem(position);
				
				// pic is a JSON array string and only its first entry is used. For an empty array,
				// big_img is "" and small_img is null.
				final JSONArray pic_jsonarray = new JSONArray(posts.getPic_jsonarray_str());

				JSONObject pic_jsonobject = pic_jsonarray.optJSONObject(0);
				
				// An empty big_img makes lastIndexOf(".") return -1, so the substring below throws
				// and the size falls back to a 150dp square.
				String big_img = pic_jsonobject == null ? "" : pic_jsonobject.getString("big_img");
				
				String small_img = pic_jsonobject == null ? null : pic_jsonobject.getString("small_img");


				int bigImgWidth ;
				int bigImgHeight ;
				
				try {

				    // the big image name ends with _<width>-<height>.<ext>
				    String tmpImgUri = big_img.substring(0,big_img.lastIndexOf("."));
				    // For example, "photo_600-800.jpg" gives tmpImgUri "photo_600-800", then
				    // "600-800", so width is 600 and height 800. The "_" index is taken on
				    // big_img, which matches tmpImgUri as long as the last "_" comes before the
				    // last ".".
				    String widthAndHeight = tmpImgUri.substring(big_img.lastIndexOf("_") + 1);
				    
				    String pic_property[] = widthAndHeight.split("-");
				    
				    // Non-numeric parts throw NumberFormatException and a missing "-" throws
				    // ArrayIndexOutOfBoundsException; both take the 150dp fallback.
				    bigImgWidth = Integer.valueOf(pic_property[0]);
				    bigImgHeight = Integer.valueOf(pic_property[1]);
				    
				} catch (Exception e) {
					e.printStackTrace();
					bigImgWidth = SammydressUtil.dip2px(context, 150);
					bigImgHeight = SammydressUtil.dip2px(context, 150);
				}
				
				
				int smallImgWidth = SammydressUtil.dip2px(context, 150);
				// Width is fixed at 150dp, and the height comes from ImageUtils.getImgHeight using
				// the big image's width and height with that 150dp target.
				int smallImgHeight = ImageUtils.getImgHeight(bigImgWidth, bigImgHeight, SammydressUtil.dip2px(context, 150));

				viewHolder.mScaleImageView.setImageWidth(smallImgWidth);
				viewHolder.mScaleImageView.setImageHeight(smallImgHeight);
				
				// Uses the placeholder stored in the Posts, so rebinding a row never changes its
				// placeholder.
				final Drawable drawable = posts.getDrawable();
				
				ImageLoader.getInstance().displayImage(small_img, viewHolder.mScaleImageView, defaultOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The placeholder is drawn only for URIs that have never finished loading;
						// an image already shown once skips it.
						final boolean hasLoaded = displayedImages.contains(imageUri);
						if(!hasLoaded){
							
							ImageView imageView = (ImageView)view;
							imageView.setImageDrawable(drawable);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only non-null bitmaps are recorded, so a URI that failed keeps getting
						// the placeholder on later binds.
						if(loadedImage!=null){
							final boolean hasLoaded = displayedImages.contains(imageUri);
							if(!hasLoaded){
								displayedImages.add(imageUri);
							}
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
				
				final String subject = posts.getSubject();
				final String content = posts.getContent();
				// The row's subject text view shows the post's content; the subject is only
				// forwarded in the click bundle.
				viewHolder.mSubjectTextView.setText(content);

				final String date = posts.getDate();

				StringBuilder builder = new StringBuilder();
				builder.append("Wrote ");

				// date holds epoch seconds, so it is scaled to milliseconds before subtracting
				// from now; for example, "100" becomes 100000 ms. A non-numeric date throws, and
				// the catch skips the remaining bindings.
				String time = TimeUtils.getFormatedTime(System.currentTimeMillis()-Long.valueOf(date)*1000);

				builder.append(time);

				// Produces "Wrote right now" or "Wrote <time> ago".
				if (!time.equals("right now"))
					builder.append(" ago");

				viewHolder.mDateTextView.setText(builder.toString());

				final String like_num = posts.getReview_like_num();
				viewHolder.mLikedNumTextView.setText(like_num);
				
				// Reset on every bind so a recycled view opens the post and position it currently
				// shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String goods_id = posts.getGoods_id();
						String review_id = posts.getReview_id();
						String is_like = posts.getIs_like();
						String pic = posts.getPic_jsonarray_str();
						String video = posts.getVideo_jsonobject_str();
						String user = posts.getUser_jsonobject_str();
						String image_size = posts.getImage_size_jsonobject_str();
						

						BuyerShowFragment buyerShowFragment = new BuyerShowFragment();
						
						Bundle bundle = new Bundle();
						bundle.putString("subject", subject);
						bundle.putString("content", content);
						bundle.putString("date", date);
						bundle.putString("goods_id", goods_id);
						bundle.putString("review_id", review_id);
						bundle.putString("is_like", is_like);
						bundle.putString("review_like_num", like_num);
						
						bundle.putString("pic", pic);

						bundle.putString("video", video);

						bundle.putString("user", user);
						bundle.putString("image_size", image_size);
						// position and currentModule match the arguments changeReviewLikedNum uses
						// to find this row again.
						bundle.putString("currentModule", currentModule);
						bundle.putInt("position", position);
						
						
						buyerShowFragment.setArguments(bundle);
						
						getFragmentManager().beginTransaction().replace(R.id.community_fragment_layout, buyerShowFragment, "buyer_show_fragment").addToBackStack("entrance_community").commit();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * The adapter keeps the caller's list object, so later changes by either side are shared;
		 * callers must call notifyDataSetChanged.
		 */
		public void setPostsLinkedList(LinkedList<Posts> postsLinkedList) {
			this.postsLinkedList = postsLinkedList;
		}

		/**
		 * Appends to whatever list is current; the caller is responsible for notifyDataSetChanged.
		 */
		public void addItemLast(List<Posts> result) {
			postsLinkedList.addAll(result);
		}
		
		
		/**
		 * Returns the live list, which changeReviewLikedNum mutates in place.
		 */
		public LinkedList<Posts> getItemList(){
			return this.postsLinkedList;
		}

		class ViewHolder {

			ScaleImageView mScaleImageView;

			TextView mSubjectTextView, mDateTextView, mLikedNumTextView;

		}

	}
	
	/**
	 * Adapter for the user's own posts, built like the all-posts adapter. It adds a "Did not pass"
	 * badge driven by is_pass and a video thumbnail path; getView has no surrounding try, so a
	 * non-numeric date throws out of getView.
	 */
	public class CustomMyPostsAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater layoutInflater;

		private LinkedList<Posts> postsLinkedList;
		
		private DisplayImageOptions defaultOptions;
		
		private List<String> displayedImages;

		public CustomMyPostsAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.postsLinkedList = new LinkedList<Posts>();
			
			this.defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			
			this.displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return postsLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return postsLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		public LinkedList<Posts> getItemList(){
			return this.postsLinkedList;
		}
		

		public void cleanAlldata(){
			if (postsLinkedList!=null) {
				postsLinkedList.clear();
			}
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder viewHolder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.my_posts_fragment_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.mScaleImageView = (ScaleImageView) convertView.findViewById(R.id.posts_scaleimageview);
				
				viewHolder.mDidNotPassTextView = (TextView) convertView.findViewById(R.id.did_not_pass_textview);

				viewHolder.mSubjectTextView = (TextView) convertView.findViewById(R.id.subject_textview);
				viewHolder.mDateTextView = (TextView) convertView.findViewById(R.id.date_textview);
				viewHolder.mLikedNumTextView = (TextView) convertView.findViewById(R.id.liked_num_textview);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Posts posts = (Posts)getItem(position);
			
			// Both calls target the same image view, and the video thumbnail request is issued
			// second.
			getPictureThumbnailPath(viewHolder,position,posts);
			getVideoThumbnailPath(viewHolder,position,posts);

			String is_pass = posts.getIs_pass();
			
			// is_pass "1" or "5" hides the badge; any other value, including null, shows "Did not
			// pass".
			if(!"1".equals(is_pass)&&!"5".equals(is_pass)){
				viewHolder.mDidNotPassTextView.setVisibility(View.VISIBLE);
				viewHolder.mDidNotPassTextView.setText("Did not pass");

			}else{
				// Set to GONE explicitly because a recycled row may still show the badge from a
				// previous post.
				viewHolder.mDidNotPassTextView.setVisibility(View.GONE);
			}



			final String subject = posts.getSubject();
			final String content = posts.getContent();
			viewHolder.mSubjectTextView.setText(content);

			StringBuilder builder = new StringBuilder();
			builder.append("Wrote ");

			String time = TimeUtils.getFormatedTime(System.currentTimeMillis()
					- Long.valueOf(posts.getDate()) * 1000);

			builder.append(time);

			if (!time.equals("right now"))
				builder.append(" ago"); 

			viewHolder.mDateTextView.setText(builder.toString());

			final String like_num = posts.getReview_like_num();
			viewHolder.mLikedNumTextView.setText(like_num);

			final String date = posts.getDate();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String goods_id = posts.getGoods_id();
					String review_id = posts.getReview_id();
					String is_like = posts.getIs_like();
					String pic = posts.getPic_jsonarray_str();
					String video = posts.getVideo_jsonobject_str();
					String user = posts.getUser_jsonobject_str();
					String image_size = posts.getImage_size_jsonobject_str();
					
					String is_pass = posts.getIs_pass();
					

					BuyerShowFragment buyerShowFragment = new BuyerShowFragment();
					
					Bundle bundle = new Bundle();
					bundle.putString("subject", subject);
					bundle.putString("content", content);
					bundle.putString("date", date);
					bundle.putString("goods_id", goods_id);
					bundle.putString("review_id", review_id);
					bundle.putString("is_like", is_like);
					bundle.putString("review_like_num", like_num);
					
					bundle.putString("pic", pic);

					bundle.putString("video", video);

					bundle.putString("user", user);
					bundle.putString("image_size", image_size);
					bundle.putString("currentModule", currentModule);
					bundle.putString("is_pass", is_pass);
					bundle.putInt("position", position);
					
					
					buyerShowFragment.setArguments(bundle);
					
					getFragmentManager().beginTransaction().replace(R.id.community_fragment_layout, buyerShowFragment, "buyer_show_fragment").addToBackStack("entrance_community").commit();
				}
			});

			return convertView;
		}
		
		
		/**
		 * Sizes the image view and loads the first picture's small image. Without a picture or
		 * without image_size it falls back to a 150dp square with a random placeholder and passes
		 * a null URI to ImageLoader.
		 */
		public void getPictureThumbnailPath(final ViewHolder viewHolder,final int position,final Posts posts){
			
			try {
				
				final JSONArray pic_jsonarray = new JSONArray(posts.getPic_jsonarray_str());
				String image_size_jsonobject_str = posts.getImage_size_jsonobject_str();

				int smallImgWidth;
				int smallImgHeight;
				
				String small_img = null;
				
				// Both conditions must hold, so a post with pictures but no image_size takes the
				// placeholder branch.
				if (pic_jsonarray.length()>=1&&image_size_jsonobject_str!=null) {
					
					JSONObject pic_jsonobject = pic_jsonarray.optJSONObject(0);
					
					// A non-object first entry yields null here, and the resulting exception is
					// caught below without loading anything.
					String big_img = pic_jsonobject.getString("big_img");
					
					small_img = pic_jsonobject.getString("small_img");

					int bigImgWidth ;
					int bigImgHeight ;
					
					try {

					    // the big image name ends with _<width>-<height>.<ext>
					    String tmpImgUri = big_img.substring(0,big_img.lastIndexOf("."));
					    String widthAndHeight = tmpImgUri.substring(big_img.lastIndexOf("_") + 1);
					    
					    String pic_property[] = widthAndHeight.split("-");
					    
					    bigImgWidth = Integer.valueOf(pic_property[0]);
					    bigImgHeight = Integer.valueOf(pic_property[1]);
					} catch (Exception e) {
						e.printStackTrace();
						bigImgWidth = SammydressUtil.dip2px(context, 150);
						bigImgHeight = SammydressUtil.dip2px(context, 150);
					}
					
					smallImgWidth = SammydressUtil.dip2px(context, 150);
					smallImgHeight = ImageUtils.getImgHeight(bigImgWidth, bigImgHeight, SammydressUtil.dip2px(context, 150));
				    
				}else{
					smallImgWidth = SammydressUtil.dip2px(context, 150);
					smallImgHeight = SammydressUtil.dip2px(context, 150);
					
					// Draws a random placeholder immediately, since small_img stays null in this
					// branch.
					viewHolder.mScaleImageView.setImageDrawable(SammydressUtil.getInstance().getRandomDrawable(context));
				}

				viewHolder.mScaleImageView.setImageWidth(smallImgWidth);
				viewHolder.mScaleImageView.setImageHeight(smallImgHeight);
				
				// A new random placeholder is chosen on every bind, so this adapter's placeholder
				// can change when a row is redrawn.
				final Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
				
				ImageLoader.getInstance().displayImage(small_img, viewHolder.mScaleImageView, defaultOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						final boolean hasLoaded = displayedImages.contains(imageUri);
						if(!hasLoaded){
							
							ImageView imageView = (ImageView)view;
							imageView.setImageDrawable(drawable);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage!=null){
							final boolean hasLoaded = displayedImages.contains(imageUri);
							if(!hasLoaded){
								displayedImages.add(imageUri);
							}
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}
		
		/**
		 * Reads the video JSON's "image" and "url" and, when both are usable, loads the image into
		 * the row's view at 140dp square. Missing keys or bad JSON are caught and leave the
		 * picture set earlier.
		 */
		public void getVideoThumbnailPath(final ViewHolder viewHolder,final int position,final Posts posts){
			
			try {
				JSONObject video_jsonobject = new JSONObject(posts.getVideo_jsonobject_str());
				String img = video_jsonobject.getString("image");
				String url = video_jsonobject.getString("url");
				
				
				// getString yields the text "null" for a JSON null value, so both the null
				// reference and the literal string "null" are rejected.
				if (url!=null&&!url.equals("null")&&img!=null && !img.equals("null")) {

					LogUtils.d(TAG, "img值为:"+img+"=="+"url="+url);

					// Fixed 140dp square for video thumbnails, overriding the size set by
					// getPictureThumbnailPath.
					final int imageWidth = SammydressUtil.dip2px(context, 140);

					final int imageHeight = SammydressUtil.dip2px(context, 140);

					viewHolder.mScaleImageView.setImageWidth(imageWidth);
					viewHolder.mScaleImageView.setImageHeight(imageHeight);
					
					
					final Drawable drawable = posts.getDrawable();
					
					ImageLoader.getInstance().displayImage(img, viewHolder.mScaleImageView, defaultOptions, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							final boolean hasLoaded = displayedImages.contains(imageUri);
							if(!hasLoaded){
								
								ImageView imageView = (ImageView)view;
								imageView.setImageDrawable(drawable);
							}
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if(loadedImage!=null){
								final boolean hasLoaded = displayedImages.contains(imageUri);
								if(!hasLoaded){
									displayedImages.add(imageUri);
								}
							}
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}

		public void setPostsLinkedList(LinkedList<Posts> postsLinkedList) {
			this.postsLinkedList = postsLinkedList;
		}

		public void addItemLast(List<Posts> result) {
			postsLinkedList.addAll(result);
		}

		class ViewHolder {

			ScaleImageView mScaleImageView;
			
			TextView mDidNotPassTextView;

			TextView mSubjectTextView, mDateTextView, mLikedNumTextView;

		}

	}
	
	
	/**
	 * Pull-to-refresh reloads page 1 with the toast flag on. Load-more raises the counter and
	 * appends, but only while no all-posts request is in flight.
	 */
	public class AllPostsListViewListener implements XListView.IXListViewListener {
		
		@Override
		public void onRefresh() {
			// Resetting to 1 discards any deeper page position, since type 1 replaces the whole
			// list.
			all_posts_currentPage =  1;
			
			display_get_all_posts_toast = true;
			
			try {
				getAllPosts(all_posts_currentPage, 1);
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

		@Override
		public void onLoadMore() {
			// While a request is pending, a second pull is ignored and the counter is not raised;
			// for example, it stays at 2 until the page-2 reply is handled.
			if(!mHasRequestedMore){
				try {
					
					all_posts_currentPage++;
					
					getAllPosts(all_posts_currentPage, 2);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}

		}

	}
	
	/**
	 * Shows the loading layout again and re-requests the current page number (not page 1) as a
	 * type 1 replace.
	 */
	class AllPostsClickToRefreshOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			all_posts_click_to_refresh_view.setVisibility(View.GONE);
			all_posts_loading_data_view.setVisibility(View.VISIBLE);
			
			try {
				getAllPosts(all_posts_currentPage, 1);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
	}
	
	
	/**
	 * Same contract as AllPostsListViewListener, except onLoadMore has no in-flight check, so each
	 * pull raises my_posts_current_page and sends a request.
	 */
	public class MyPostsListViewListener implements XListView.IXListViewListener {
		
		@Override
		public void onRefresh() {
			my_posts_current_page=1;
			
			display_get_my_posts_toast = true;
			
			try {
				getMyPosts(my_posts_current_page,1);
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

		@Override
		public void onLoadMore() {
			try {
				
				// Raised before the call; getMyPosts lowers it again if the request fails.
				my_posts_current_page++;
				
				getMyPosts(my_posts_current_page,2);
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

	}
	
	/**
	 * Re-requests the current my-posts page as a type 1 replace after showing the loading layout.
	 */
	class MyPostsClickToRefreshOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			my_posts_click_to_refresh_view.setVisibility(View.GONE);
			my_posts_loading_data_view.setVisibility(View.VISIBLE);
			
			try {
				getMyPosts(my_posts_current_page, 1);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
	}

	/**
	 * Created in setupControlers and shared by both lists' failure and up-to-date toasts.
	 */
	CustomToast mToast;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	View all_posts_loading_data_view;
	View all_posts_click_to_refresh_view;
	Button all_posts_click_to_refresh_button;
	
	/**
	 * Set by all-posts pull-to-refresh and cleared after the first successful reply shows "already
	 * up to date".
	 */
	boolean display_get_all_posts_toast = false;

	private int my_posts_current_page=1;
	
	View my_posts_loading_data_view;
	View my_posts_click_to_refresh_view;
	Button my_posts_click_to_refresh_button;
	
	/**
	 * My-posts counterpart of display_get_all_posts_toast, with the same set and clear points.
	 */
	boolean display_get_my_posts_toast = false;
	
	/**
	 * True while an all-posts request is pending; set in getAllPosts and cleared in its failure
	 * handler and success finally block.
	 */
	private boolean mHasRequestedMore = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}



	/**
	 * Updates the like count and like state of one row in place and redraws. Any module other than
	 * the exact string "All Posts" selects the my-posts list. An out-of-range position or null
	 * module throws and is only printed.
	 */
	public void changeReviewLikedNum(int position, String newLikedNum, String is_like,String currentModuleTmp){
		try {
			
			if (currentModuleTmp.equals("All Posts")) {
				Posts posts = (Posts)mAllPostsAdapter.getItemList().get(position);
				posts.setReview_like_num(newLikedNum);

				posts.setIs_like(is_like);
				
				mAllPostsAdapter.notifyDataSetChanged();
				
			}else{
				Posts posts = (Posts)mMyPostsAdapter.getItemList().get(position);
				posts.setReview_like_num(newLikedNum);

				posts.setIs_like(is_like);
				
				mMyPostsAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * No request code is handled, so returning from the login screen does not reload either list
	 * from here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}
	
	/**
	 * Hides the timeline count badge.
	 */
	public void reset_activity_timeline(){
		m_activity_timeline_count_textview.setVisibility(View.GONE);
	}
	
	
	/**
	 * Starts both list requests as type 1 using the current counters, then the count request. The
	 * requests are independent, so their replies may arrive in either order, and getMyPosts does
	 * nothing when logged out.
	 */
	public void load_community(){
		
		LogUtils.d(TAG, "load_community()");
		try {
			// The counter is not reset here, so with all_posts_currentPage at 3 the list would be
			// replaced by page 3.
			getAllPosts(all_posts_currentPage, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			getMyPosts(my_posts_current_page, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		get_my_show_count();
		
	}

}

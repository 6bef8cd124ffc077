/*
 * Shows a paged timeline of the user's show activity (comments and likes) in a pull-to-refresh
 * list, fetched from the "my_show" action of common.php in pages of 20. get_my_show posts the
 * request, and its response handler parses each entry into a MyShow. A type 1 request replaces the
 * adapter's list and a type 2 request appends to it, with currentPage rolled back when a type 2
 * request fails. Tapping a row shows a progress dialog through mHandler, fetches the full review
 * by rid, and on success opens BuyerShowFragment with the review fields in a Bundle. A broadcast
 * receiver registered in onCreateView and unregistered in onDetach dismisses the dialog on network
 * errors and pops the back stack on logout.
 */
package com.valvato.app.sammydress.community;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CircleImageView;
import com.valvato.app.sammydress.view.PLA_AdapterView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for three roles: clicks on the top bar back controls, XListView
 * pull-to-refresh and load-more events, and touches on the root view, which it consumes.
 */
public class ActivityTimelineFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener, View.OnTouchListener
{
	public static final String TAG = "ActivityTimelineFragment";
	private XListView mActivityTimelineListView;
	/**
	 * One-based page number of the last request. onLoadMore increments it before requesting, and
	 * the failure paths decrement it for type 2 requests so the same page is asked for again next
	 * time.
	 */
	private int currentPage=1;
	private CustomMyShowAdapter myShowAdapter;
	private View loading_data_view;
	private View click_to_refresh_view;
	private Button click_to_refresh_button;
	private XListViewFooter footerView;
	/**
	 * 结果为空UI
	 */
	private View emptyView;
	private Context context;
	// handler
	public static final int MSG_GET_REVIEW_BY_ID = 0;
	/**
	 * Message codes handled by mHandler: 0 shows the progress dialog, while 1 and 2 both dismiss
	 * it.
	 */
	public static final int MSG_GET_REVIEW_BY_ID_SUCCEED = 1;
	public static final int MSG_GET_REVIEW_BY_ID_FAILED = 2;
	/**
	 * The dialog last created by showProgressDialog; dismissProgressDialog does nothing while this
	 * is still null.
	 */
	private ProgressDialogFragment mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a screen view once each time the fragment is created.
		SammydressUtil.googleAnalytics(getActivity(),
				getString(R.string.screen_name_timeline));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 控件的初始化
		LogUtils.d(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_timeline_fragment,
				container, false);
		// Setup also starts the first page request, so the list is wired to its adapter and empty
		// views before any response can arrive.
		setupControlers(view);
		//设置广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		// The receiver is registered with the activity here and unregistered in onDetach; the two
		// calls must stay paired.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// APP视图（布局）在前，所有，添加OnTouchListener，直接屏后后面的控件使能。
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared here so a review response that arrives after detach does not start a fragment
		// transaction.
		fragmentRunning = false;
		getActivity().unregisterReceiver(mReceiver);
	}

	private void setupControlers(View view) {
		// Set before the first request so row taps can navigate as soon as data is shown.
		fragmentRunning = true;
		context = getActivity();
		// topbar
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		emptyView = view.findViewById(R.id.empty_data_layout);
		TextView topbarTextview = (TextView) view
				.findViewById(R.id.topbar_module_name_textview);
		topbarTextview.setText("Activity Timeline");
		// 隐藏rightlayout
		LinearLayout rightLayout = (LinearLayout) view
				.findViewById(R.id.topbar_right_layout);
		// INVISIBLE rather than GONE keeps the right-hand space in the top bar, so the title stays
		// where the layout puts it.
		rightLayout.setVisibility(View.INVISIBLE);
		// 设置listview
		mActivityTimelineListView = (XListView) view
				.findViewById(R.id.activity_timeline_listviedw);
		myShowAdapter = new CustomMyShowAdapter(context);
		mActivityTimelineListView.setAdapter(myShowAdapter);
		// 是否启动loadmore和refresh
		mActivityTimelineListView.setPullLoadEnable(true);
		mActivityTimelineListView.setPullRefreshEnable(true);
		// The footer may be absent, so its state is set only when getmFooterView returns one.
		footerView = mActivityTimelineListView.getmFooterView();
		if (footerView != null) {
			footerView.setState(4);
		}
		mActivityTimelineListView.setXListViewListener(this);
		// 设置结果为空界面
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView
				.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view
				.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button
				.setOnClickListener(new ClickToRefreshOnClickListener());
		mActivityTimelineListView.setEmptyView(emptyView);
		// Made visible at once so its loading or retry layout shows until the first page arrives.
		setEmptyViewVisibility(View.VISIBLE);
		// 设置listview点击响应事件
		mActivityTimelineListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							final View view, int position, long id) {
						try {
							// The dialog is requested through the handler before the network call,
							// so it appears on the next pass of the main loop.
							sendMessage(MSG_GET_REVIEW_BY_ID);
							MyShow myShow = (MyShow) parent
									.getItemAtPosition(position);
							CommonBusinessUtil.getInstance().get_review_by_id(context,
									myShow.getRid(),
									new GetReviewByIdCallback() {
										@Override
										public void onGetReviewByIdSucceed(
												String result) {
											// The dialog is dismissed before parsing so it closes
											// even if the JSON below is malformed.
											dismissProgressDialog(MSG_GET_REVIEW_BY_ID_SUCCEED);
											try {
												JSONObject get_review_by_id_jsonobject = new JSONObject(
														result);
												JSONArray jsonArray = get_review_by_id_jsonobject
														.getJSONArray("reviews");
												// Only the first review is read. An empty array
												// yields null here; the getString call then throws
												// into the catch below, and no navigation happens.
												JSONObject detail_review_jsonobject = jsonArray
														.optJSONObject(0);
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
														.getJSONArray("pic")
														.toString();
												String video_jsonobject_str = detail_review_jsonobject
														.getJSONObject("video")
														.toString();
												String user_jsonobject_str = detail_review_jsonobject
														.getJSONObject("user")
														.toString();
												// image_size is optional. When the key is missing,
												// the Bundle stores null under "image_size".
												String image_size_jsonobject_str = null;
												if (detail_review_jsonobject
														.has("image_size")) {
													image_size_jsonobject_str = detail_review_jsonobject
															.getJSONObject(
																	"image_size")
															.toString();
												}
												SammydressUtil
														.getInstance().getRandomDrawable(context);
												Bundle bundle = new Bundle();
												bundle.putString("subject",
														subject);
												bundle.putString("content",
														content);
												bundle.putString("date", date);
												bundle.putString("goods_id",
														goods_id);
												bundle.putString("review_id",
														review_id);
												bundle.putString("is_like",
														is_like);
												bundle.putString(
														"review_reply_num",
														review_reply_num);
												bundle.putString(
														"review_like_num",
														review_like_num);
												bundle.putString("pic",
														pic_jsonarray_str);
												bundle.putString("video",
														video_jsonobject_str);
												bundle.putString("user",
														user_jsonobject_str);
												bundle.putString(
														"image_size",
														image_size_jsonobject_str);
												// Checked so that no transaction is committed once
												// onDetach has run.
												if (fragmentRunning) {
													BuyerShowFragment buyerShowFragment = new BuyerShowFragment();
													buyerShowFragment
															.setArguments(bundle);
													// Replaces the timeline container and adds the
													// change to the back stack, so pressing back returns
													// to this list.
													getFragmentManager()
															.beginTransaction()
															.replace(
																	R.id.activity_timeline_layout,
																	buyerShowFragment,
																	"buyer_show_fragment")
															.addToBackStack(
																	null)
															.commit();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onGetReviewByIdFailed(
												String result) {
											dismissProgressDialog(MSG_GET_REVIEW_BY_ID_FAILED);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.removeMessages(MSG_GET_REVIEW_BY_ID);
							dismissProgressDialog(MSG_GET_REVIEW_BY_ID_FAILED);
						}
					}
				});
		// get_myshow
		try {
			// The first page is loaded as type 1, so its entries replace the adapter's (empty)
			// list.
			get_my_show(currentPage,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameter currentPage shadows the field. type 1 means refresh (replace the list) and type 2
	 * means load more (append). The method throws when building the JSON parameters fails; callers
	 * only log that.
	 */
	private void get_my_show(int currentPage,final  int type) throws Exception {
		// Offline: stops both list indicators and swaps the loading layout for the retry button,
		// without sending a request.
		if (!HttpUtils.isNetworkConnected(context)) {
			mActivityTimelineListView.stopRefresh();
			mActivityTimelineListView.stopLoadMore();
			// 开启点击刷新界面
			loading_data_view.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
		} else {
			// The header shows the time of the last successful refresh, stored in preferences; the
			// default is the empty string.
			String time=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_refresh_activity_timeline", "");
			mActivityTimelineListView.setRefreshTime(time);
			// Collects only this response's entries; it becomes the adapter list on refresh or is
			// appended on load more.
			final LinkedList<MyShow> myShowList = new LinkedList<MyShow>();
			String url = "common.php";
			String app = "1";
			String m_action = "my_show";
			String param_cur_page = String.valueOf(currentPage);
			String pageSize = "20";
			String user_id = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");
			//组成最终参数
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			paramJsonObject.accumulate("page_size", pageSize);
			paramJsonObject.accumulate("cur_page", param_cur_page);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtils.d(TAG, "failed,statusCode:" + statusCode
									+ ",error:" + responseString);
							mActivityTimelineListView.stopRefresh();
							mActivityTimelineListView.stopLoadMore();
							//开启点击刷新界面
							loading_data_view.setVisibility(View.GONE);
							click_to_refresh_view.setVisibility(View.VISIBLE);
							// Only load-more increments the page before requesting. For example,
							// page 2 becomes 3 in onLoadMore, a failure sets it back to 2, and the
							// next load-more asks for 3 again.
							if (type == 2) {
								ActivityTimelineFragment.this.currentPage--;
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							LogUtils.d(TAG, "succeed,statusCode:" + statusCode);
							try {
								// Every field is read with getString, so one entry missing a key
								// throws into the catch, and the whole page is dropped.
								JSONObject jsonObj = new JSONObject(
										responseString);
								// get data from jsonobject.
								String result_cur_page = jsonObj
										.getString("cur_page");
								String result_total_page = jsonObj
										.getString("total_page");
								JSONArray result_jsonarray = jsonObj
										.getJSONArray("my_show");
								for (int i = 0; i < result_jsonarray.length(); i++) {
									JSONObject result_my_show_jsonobject = result_jsonarray
											.optJSONObject(i);
									String mid = result_my_show_jsonobject
											.getString("mid");
									String goods_id = result_my_show_jsonobject
											.getString("goods_id");
									String re_content = result_my_show_jsonobject
											.getString("re_content");
									String f_user_id = result_my_show_jsonobject
											.getString("f_user_id");
									String t_user_id = result_my_show_jsonobject
											.getString("t_user_id");
									String rid = result_my_show_jsonobject
											.getString("rid");
									String f_nickname = result_my_show_jsonobject
											.getString("f_nickname");
									String t_nickname = result_my_show_jsonobject
											.getString("t_nickname");
									String adddate = result_my_show_jsonobject
											.getString("adddate");
									String paths = result_my_show_jsonobject
											.getString("paths");
									String thumb_paths = result_my_show_jsonobject
											.getString("thumb_paths");
									// This local type shadows the request type parameter only
									// inside the loop. The checks after the loop read the
									// parameter again.
									String type = result_my_show_jsonobject
											.getString("type");
									String to = result_my_show_jsonobject
											.getString("to");
									String avatar = result_my_show_jsonobject
											.getString("avatar");
									String show_id = result_my_show_jsonobject
											.getString("show_id");
									String wrap_adddate = result_my_show_jsonobject
											.getString("wrap_adddate");
									String image_size = result_my_show_jsonobject
											.getString("image_size");
									// Each entry gets its own random placeholder drawable, which
									// is shown while its thumbnail loads.
									Drawable defaultDrawable = SammydressUtil
											.getInstance().getRandomDrawable(context);
									// The page counters from the response are copied into every
									// item.
									MyShow myShow = new MyShow(
											result_cur_page, result_total_page,
											mid, goods_id, re_content,
											f_user_id, t_user_id, rid,
											f_nickname, t_nickname, adddate,
											paths, thumb_paths, type, to,
											avatar, show_id, wrap_adddate,
											image_size, defaultDrawable);
									myShowList.add(myShow);
								}
								mActivityTimelineListView.stopLoadMore();
								mActivityTimelineListView.stopRefresh();
								//类型为1时是刷新，为2时是加载更多，直接叠加
								if(type==1){
									if (myShowList != null) {
										// Records the refresh time in MM/dd/yy,HH:mm form; the
										// next request shows it in the list header.
										UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_refresh_activity_timeline", TimeUtils.getCurrentTimeInString(new SimpleDateFormat("MM/dd/yy,HH:mm")));
										myShowAdapter
										.setMyShowLinkedList(myShowList);
										myShowAdapter.notifyDataSetChanged();
									}
									// Hides the loading and retry container. If the page came back
									// empty, the list is hidden and the emptyView field's layout
									// is shown instead.
									setEmptyViewVisibility(View.GONE);
									if (myShowList == null
											|| myShowList.size() == 0) {
										mActivityTimelineListView
												.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
								}else if(type==2){
									if (myShowList != null) {
										// Appends to whichever list the adapter currently holds,
										// which is the list passed in by the last refresh.
										myShowAdapter
										.addItemLast(myShowList);
										myShowAdapter.notifyDataSetChanged();
									}
								}
								
							} catch (Exception e) {
								// A parse failure is handled like a network failure: indicators
								// stop, the retry layout shows, and the page increment is undone
								// for load-more.
								e.printStackTrace();
								mActivityTimelineListView.stopRefresh();
								mActivityTimelineListView.stopLoadMore();
								loading_data_view.setVisibility(View.GONE);
								click_to_refresh_view.setVisibility(View.VISIBLE);
								if (type == 2) {
									ActivityTimelineFragment.this.currentPage--;
								}
							}
						}
					});
		}
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId)
		{
		case R.id.topbar_left_imageview:
		case R.id.topbar_left_layout:
			// Both top bar back controls pop the back stack of the hosting fragment manager.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true consumes every touch on the root view.
		return true;
	}
	@Override
	public void onRefresh() {
		// Offline, only the refresh indicator stops and the retry layout is not shown. Online, the
		// page resets to 1 and the result replaces the list.
		if (!HttpUtils.isConnected(context)) {
			mActivityTimelineListView.stopRefresh();
		} else {
			currentPage=1;
			try {
				get_my_show(currentPage,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!HttpUtils.isConnected(context)) {
			mActivityTimelineListView.stopLoadMore();
		} else {
			try {
				// The page is advanced before the request, and rolled back by the failure paths of
				// get_my_show.
				get_my_show(++currentPage,2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Holds the MyShow list shown by the timeline. setMyShowLinkedList swaps the whole list and
	 * addItemLast appends to it; in both cases the caller must then call notifyDataSetChanged.
	 */
	public class CustomMyShowAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater layoutInflater;
		private LinkedList<MyShow> myShowsLinkedList;
		/**
		 * Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
		 */
		private DisplayImageOptions defaultOptions;
		/**
		 * URIs whose thumbnails have loaded at least once. The random placeholder is drawn only
		 * for URIs not yet in this list.
		 */
		private List<String> displayedImages;

		public CustomMyShowAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.myShowsLinkedList = new LinkedList<MyShow>();
			defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
			displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return myShowsLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return myShowsLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse that tag
			// instead of looking the views up again.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_timeline_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar_imageview = (CircleImageView) convertView
						.findViewById(R.id.avatar_imageview);
				viewHolder.f_nickname_textview = (TextView) convertView
						.findViewById(R.id.f_nickname_textview);
				viewHolder.re_content_textview = (TextView) convertView
						.findViewById(R.id.re_content_textview);
				viewHolder.wrap_adddate_textview = (TextView) convertView
						.findViewById(R.id.wrap_adddate_textview);
				viewHolder.thumb_paths_imageview = (ImageView) convertView
						.findViewById(R.id.thumb_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Exceptions are caught per row, so a bad item is logged and its view is returned as
			// it is.
			try {
				final MyShow myShow = (MyShow) getItem(position);
				String adddate = myShow.getAdddate();
				final String avatar = myShow.getAvatar();
				String cur_page = myShow.getCur_page();
				String f_nickname = myShow.getF_nickname();
				String f_user_id = myShow.getF_user_id();
				String goods_id = myShow.getGoods_id();
				String image_size = myShow.getImage_size();
				String mid = myShow.getMid();
				String paths = myShow.getPaths();
				String re_content = myShow.getRe_content();
				String rid = myShow.getRid();
				String show_id = myShow.getShow_id();
				String t_nickname = myShow.getT_nickname();
				String t_user_id = myShow.getT_user_id();
				final String thumb_paths = myShow.getThumb_paths();
				String to = myShow.getTo();
				String total_page = myShow.getTotal_page();
				String type = myShow.getType();
				String wrap_adddate = myShow.getWrap_adddate();
				final Drawable defaultDrawable = myShow.getDefaultDrawable();
				ImageLoader.getInstance().displayImage(avatar,
						viewHolder.avatar_imageview, defaultOptions);
				viewHolder.f_nickname_textview.setText(f_nickname);
				// type为1时是评论，为3时是点赞
				if ("1".equals(type)) {
					viewHolder.re_content_textview.setText("");
					// Clears any like icon a recycled row may still carry from a type 3 item.
					viewHolder.re_content_textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					viewHolder.wrap_adddate_textview.setText(wrap_adddate);
				} else if ("3".equals(type)) {
					viewHolder.re_content_textview.setText("");
					viewHolder.re_content_textview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_hover, 0, 0, 0);
					// Likes reuse the server's date text, with the word "Wrote" swapped for
					// "Liked".
					viewHolder.wrap_adddate_textview.setText(wrap_adddate.replace("Wrote", "Liked"));
				}
				ImageLoader.getInstance().displayImage(thumb_paths,
						viewHolder.thumb_paths_imageview, defaultOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// A URI that loaded before skips the placeholder, so the view
								// keeps its current content until the cached image is drawn.
								boolean hasLoaded = displayedImages
										.contains(imageUri);
								if (!hasLoaded) {
									ImageView imageView = (ImageView) view;
									imageView.setImageDrawable(defaultDrawable);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Only successful loads are recorded, and the contains check keeps
								// each URI in the list once.
								if (loadedImage != null) {
									boolean hasLoaded = displayedImages
											.contains(imageUri);
									if (!hasLoaded) {
										displayedImages.add(imageUri);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public void setMyShowLinkedList(LinkedList<MyShow> myShowsLinkedList) {
			// Replaces the reference, so later addItemLast calls mutate the list passed in here.
			this.myShowsLinkedList = myShowsLinkedList;
		}
		public void addItemLast(List<MyShow> result) {    
            myShowsLinkedList.addAll(result);    
        }  
		class ViewHolder {
			CircleImageView avatar_imageview;
			TextView f_nickname_textview;
			TextView t_nickname_textview;
			TextView re_content_textview;
			TextView wrap_adddate_textview;
			ImageView thumb_paths_imageview;
		}
	}
	/**
	 * Acts on the list's registered empty view (R.id.empty_view), not the emptyView field, and
	 * does nothing if none is registered.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = mActivityTimelineListView
				.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}
	/**
	 * Swaps the retry button for the loading layout and requests currentPage as type 1, so that
	 * page's entries replace the list.
	 */
	class ClickToRefreshOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			try {
				get_my_show(currentPage,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 当前的fragment是否正在运行
	private boolean fragmentRunning = false;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built the fragment, and dialog changes run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_REVIEW_BY_ID:
				showProgressDialog(msg.what);
				break;
			case MSG_GET_REVIEW_BY_ID_SUCCEED:
			case MSG_GET_REVIEW_BY_ID_FAILED:
				dismissProgressDialog(msg.what);
				break;
			default:
				break;
			}
		}
	};

	// 发送消息
	private void sendMessage(int what) {
		// Any pending message with the same code is removed first, so rapid taps leave at most one
		// show request queued.
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	// 显示和关闭dialog
	private void showProgressDialog(int what) {
		// The dialog cannot be cancelled by the user; only dismissProgressDialog closes it. The
		// what argument is not read.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context,
				getFragmentManager()).setMessage(R.string.loading)
				.setCancelable(false).show();
	}

	private void dismissProgressDialog(int what) {
		if (mProgressDialog != null) {
			// Dismissing while allowing state loss avoids the exception a plain dismiss throws
			// after the activity has saved its state.
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // A network error only closes the dialog. On logout the back stack is popped, but only
	        // while the fragment is still attached to a fragment manager.
	        if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
	        	// 关闭progressdialog
				dismissProgressDialog(-1);
	        } else if(action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")) {
	            if(getFragmentManager()!=null){
	            	getFragmentManager().popBackStack();
	            }
	        }
	    }
	};

}

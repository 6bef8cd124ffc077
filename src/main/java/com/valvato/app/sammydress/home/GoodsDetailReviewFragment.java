/*
 * Shows the paged reviews of one goods item and lets the user load more of them or open a single
 * review. onCreate reads the goods id and builds the adapter, and onCreateView wires the views and
 * requests page 1. get_goods_review posts the query, parses the reply into Posts and appends them
 * to the adapter. The mHasRequestedMore flag allows one request at a time, and review_current_page
 * moves forward on load-more and back on failure. Tapping a row opens BuyerShowFragment on the
 * back stack, and changeReviewLikedNum updates one row's like state in place.
 */
package com.valvato.app.sammydress.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.community.BuyerShowFragment;
import com.valvato.app.sammydress.community.Posts;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CircleImageView;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list reports load-more gestures through IXListViewListener, so onLoadMore below is driven by
 * the list itself.
 */
public class GoodsDetailReviewFragment extends Fragment implements
		XListView.IXListViewListener {

	public static final String TAG = "GoodsDetailReviewFragment";
	private Context mContext;
	private GoodsReviewAdapter goodsReviewAdapter;
	private CustomToast mToast;
	private XListViewFooter footerView;
	private String goods_id;
	private MainActivity mainActivity;
	private XListView reviewListView;
	private ImageView backImageView;
    /**
     * Children of the list's empty view, toggled between a loading state and a tap-to-retry state.
     */
    View loading_data_view, click_to_refresh_view;
    Button click_to_refresh_button;
	/**
	 * Last page asked of the server. It starts at 1, onLoadMore increments it before sending, and
	 * a failed request moves it back, so the next attempt asks the same page again.
	 */
	private int review_current_page = 1;
	/**
	 * True while a request is in flight. onLoadMore sends nothing while it is set, and both
	 * response paths clear it.
	 */
	private boolean mHasRequestedMore = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException. setupControlers
		// uses it to hide the tab group.
		mainActivity = (MainActivity) activity;
		LogUtils.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate");
		mContext = getActivity();
		mToast = new CustomToast(mContext);
		goodsReviewAdapter = new GoodsReviewAdapter(mContext);
		// Arguments must have been set on the fragment, or getArguments() returns null and this
		// throws. A missing "good_id" key falls back to "0".
		goods_id = getArguments().getString("good_id","0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		View resutlView = inflater.inflate(
				R.layout.product_reviews_fragment_layout, container, false);
		// Must run before setListener, which uses backImageView assigned here. It also sends the
		// first request.
		setupControlers(resutlView);
		setListener();
		LogUtils.d(TAG, "onCreateView");
		return resutlView;
	}

	/**
	 * Sends app and m_action as plain form fields, and packs the rest as one JSON string in
	 * m_param, for example {"goods_id":"12","user_id":"7","page_size":20,"cur_page":2}. Only type
	 * 2 changes the adapter. JSONObject.put can throw, which is why the method declares Exception.
	 */
	private void get_goods_review(String url, String app, String m_action,
			String goods_id, String user_id, int page_size, final int cur_page,
			final int type) throws Exception {
		// Set before the post, so a load-more gesture that arrives while the reply is pending is
		// ignored.
		mHasRequestedMore = true;
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);

		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.put("goods_id", goods_id);
		paramJsonObject.put("user_id", user_id);
		paramJsonObject.put("page_size", page_size);
		paramJsonObject.put("cur_page", cur_page);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(mContext, url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						reviewListView.stopLoadMore();
						loading_data_view.setVisibility(View.GONE);
						click_to_refresh_view.setVisibility(View.VISIBLE);
						// Undoes the increment made in onLoadMore. If page 3 fails, the counter
						// drops to 2 and the next load-more asks for 3 again. Page 1 is never
						// rolled below 1.
						if (cur_page > 1) {
							review_current_page = cur_page - 1;
						}
						mHasRequestedMore = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jsonObj = new JSONObject(responseString);
							// The server's page numbers arrive as strings and are copied into
							// every Posts. Inside this try block the name hides the int parameter.
							String cur_page = jsonObj.getString("cur_page");
							String total_page = jsonObj
									.getString("total_page");
							String pass_review_num = "";
							JSONArray jsonArray = jsonObj
									.getJSONArray("reviews");
							LinkedList<Posts> reviewLinkedList = new LinkedList<Posts>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject detail_review_jsonobject = jsonArray
										.optJSONObject(i);
								// getString throws if any of these keys is missing, which sends
								// the whole page to the catch block, so no review from it is
								// added.
								String subject = detail_review_jsonobject.getString("subject");
								String content = detail_review_jsonobject.getString("content");
								String date = detail_review_jsonobject.getString("date");
								String goods_id = detail_review_jsonobject.getString("goods_id");
								String review_id = detail_review_jsonobject.getString("review_id");
								String is_like = detail_review_jsonobject.getString("is_like");
								String review_reply_num = detail_review_jsonobject.getString("review_reply_num");
								String review_like_num = detail_review_jsonobject.getString("review_like_num");
								// A review without pic, video or user gets "" for it, shown as no
								// picture and a blank author.
								String pic_jsonarray_str = detail_review_jsonobject.optString("pic");
								String video_jsonobject_str = detail_review_jsonobject.optString("video");
								String user_jsonobject_str = detail_review_jsonobject.optString("user");
								// Stays null when the review has no image_size, and is passed on
								// as null in the bundle for BuyerShowFragment.
								String image_size_jsonobject_str = null;
								if(detail_review_jsonobject.has("image_size")){
									image_size_jsonobject_str = detail_review_jsonobject.getJSONObject("image_size").toString();
								}
								// One placeholder is chosen per review and kept in its Posts, so a
								// row shows the same placeholder each time it is rebound.
								Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(mContext);
								Posts posts = null;
								posts = new Posts(cur_page, total_page,
										pass_review_num,
										subject,
										content,
										date,
										goods_id,
										review_id,
										is_like,
										review_reply_num,
										review_like_num,
										pic_jsonarray_str,
										video_jsonobject_str,
										user_jsonobject_str,
										image_size_jsonobject_str,
										drawable);
								reviewLinkedList.add(posts);
							}
							reviewListView.stopLoadMore();
							// Only type 2 appends; any other type parses the reply but leaves the
							// adapter untouched. An empty page adds nothing and does not notify.
							if (type == 2) {
								if (reviewLinkedList != null
										&& reviewLinkedList.size() > 0) {
									goodsReviewAdapter
											.addItemLast(reviewLinkedList);
									goodsReviewAdapter.notifyDataSetChanged();
								}
							}
							// Hides the empty view after any parsed reply, including one with no
							// reviews.
							setEmptyViewVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							reviewListView.stopLoadMore();
							loading_data_view.setVisibility(View.GONE);
							click_to_refresh_view.setVisibility(View.VISIBLE);
							// Here cur_page is the int parameter, because the String of the same
							// name is scoped to the try block.
							if (cur_page > 1) {
								review_current_page = cur_page - 1;
							}
						} finally {
							// Clears the in-flight flag whether parsing succeeded or threw.
							mHasRequestedMore = false;
						}
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "onResume");
	}

	public void setEmptyViewVisibility(int visibility) {
		// The null check covers a list with no empty view set.
		View emptyView = reviewListView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	private void setListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}

		});
	}

	private void setupControlers(View view) {
		reviewListView = (XListView) view.findViewById(R.id.review_listviedw);
		backImageView = (ImageView) view
				.findViewById(R.id.topbar_left_imageview);
		// Called with both flags false while this screen is shown.
		mainActivity.setTabGroupVisiable(false, false);
		// Only loading at the bottom is enabled; pull-to-refresh is turned off, so onRefresh is
		// never triggered by a gesture.
		reviewListView.setPullLoadEnable(true);
		footerView = reviewListView.getmFooterView();
		if (footerView != null) {
			footerView.setState(4);
		}
		reviewListView.setPullRefreshEnable(false);
		reviewListView.setXListViewListener(this);
		reviewListView.setAdapter(goodsReviewAdapter);
		View emptyView = (View) view.findViewById(R.id.empty_view);
        loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
        click_to_refresh_view = emptyView.findViewById(R.id.click_to_refresh_layout);
        click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
        click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
        // The empty view is made visible right after it is attached, so the loading layout shows
        // until the first reply arrives.
        reviewListView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);
		try {
			// First request, for page 1 with 20 reviews per page, using the user id stored in
			// preferences. Any exception is only printed.
			get_goods_review("common.php", "1", "get_goods_review", goods_id,
					UserInformation.getInstance().getStringByPrefsKey(mContext,
							"prefs_user_id", ""), 20,
					review_current_page, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by IXListViewListener; it does nothing because pull-to-refresh is disabled in
	 * setupControlers.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Retry button handler. When offline, it only redisplays the retry layout. Otherwise it
	 * switches to the loading layout and asks again for review_current_page, which a failure has
	 * already rolled back. Unlike onLoadMore, it does not check mHasRequestedMore.
	 */
	class ClickToRefreshOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(!HttpUtils.isConnected(mContext)){
                loading_data_view.setVisibility(View.GONE);
                click_to_refresh_view.setVisibility(View.VISIBLE);
            } else{
                click_to_refresh_view.setVisibility(View.GONE);
                loading_data_view.setVisibility(View.VISIBLE);
                try {
                    get_goods_review("common.php", "1", "get_goods_review", goods_id,
                            UserInformation.getInstance().getStringByPrefsKey(mContext,
                                    "prefs_user_id", ""), 20,
                            review_current_page, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	@Override
	public void onLoadMore() {
		if (HttpUtils.isConnected(mContext) == false) {
			// Offline: stops the footer's loading state without touching the page counter.
			reviewListView.stopLoadMore();
		} else {
			// The page counter is incremented only when a request is actually sent.
			if (mHasRequestedMore == false) {
				try {
					get_goods_review("common.php", "1", "get_goods_review",
							goods_id, UserInformation.getInstance().getStringByPrefsKey(
		                            mContext, "prefs_user_id",
		                            ""), 20, ++review_current_page, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * position indexes the adapter's list, so an out-of-range value throws. The Posts is changed
	 * in place and the list is redrawn.
	 */
	public void changeReviewLikedNum(int position, String newLikedNum,
			String is_like) {
		Posts posts = goodsReviewAdapter.getREviewLinkedList().get(position);
		posts.setReview_like_num(newLikedNum);
		posts.setIs_like(is_like);
		goodsReviewAdapter.notifyDataSetChanged();
	}
	/**
	 * Binds Posts to review rows. The list it holds grows by appending pages, and its index equals
	 * the row position.
	 */
	public class GoodsReviewAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater layoutInflater;
		private LinkedList<Posts> reviewLinkedList;
		private Resources mResources;
	    private DisplayImageOptions defaultOptions;

		public GoodsReviewAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			reviewLinkedList = new LinkedList<Posts>();
			// Calls the enclosing fragment's getResources, so the adapter must be created after
			// the fragment is attached, as onCreate does.
			mResources = getResources();
	        // Images are cached in memory and on disk, and EXIF orientation is applied when they
	        // are decoded.
	        defaultOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .build();
		}

		@Override
		public int getCount() {
			return reviewLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return reviewLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates and looks up the child views once per recycled row, then reuses them
			// through the tag.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.goods_review_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar_imageview = (CircleImageView) convertView.findViewById(R.id.avatar_circleimageview);
				viewHolder.nickname_textview = (TextView) convertView.findViewById(R.id.review_nickname_textview);
				viewHolder.date_textview = (TextView) convertView.findViewById(R.id.review_date_textview);
				viewHolder.pic_scaleimageview = (ImageView) convertView.findViewById(R.id.review_pic_imageview);
				viewHolder.content_textview = (TextView) convertView.findViewById(R.id.review_content_textview);
				viewHolder.review_like_num_layout = (LinearLayout) convertView.findViewById(R.id.review_like_num_layout);
				viewHolder.review_like_num_textview = (TextView) convertView.findViewById(R.id.review_like_num_textview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				final Posts posts = (Posts) getItem(position);
				// Any parse or format failure from here jumps to the catch block, leaving the rest
				// of the row's views and its click listener as they were.
				JSONObject user_jsonobject = new JSONObject(posts.getUser_jsonobject_str());
				String avatar  = user_jsonobject.getString("avatar");
				String nickname  = user_jsonobject.getString("nickname").trim();
				LogUtils.d(TAG, "review,nickname:" + nickname+"=="+avatar+"=="+viewHolder.avatar_imageview);
				// Resets the avatar to the default before loading, so a recycled row does not keep
				// the previous reviewer's picture while the new one loads.
				viewHolder.avatar_imageview.setImageDrawable(mResources.getDrawable(R.drawable.ic_sammydress_middle));
				ImageLoader.getInstance().displayImage(avatar,
						viewHolder.avatar_imageview, defaultOptions);

				// The literal text "null" from the server is shown as a blank name.
				viewHolder.nickname_textview.setText(nickname == null || "null".equals(nickname) ? "" : nickname);
				String content = posts.getContent();
				viewHolder.content_textview.setText(content);
				String date = posts.getDate();
				StringBuilder builder = new StringBuilder();
				builder.append("Wrote ");
				// date is Unix seconds, so it is multiplied by 1000 before subtracting from the
				// current millis. A review posted 600 s ago gives 600000 ms. A non-numeric date
				// throws NumberFormatException.
				String time = TimeUtils.getFormatedTime(System.currentTimeMillis() - Long.valueOf(date) * 1000);
				builder.append(time).append(" ago");
				viewHolder.date_textview.setText(builder.toString());

				JSONArray pic_jsonarray = new JSONArray(posts.getPic_jsonarray_str());
				// With no pictures, both the picture and the like-count layout are hidden, so the
				// like count appears only on reviews that have a picture.
				if(pic_jsonarray.length() <= 0) {
	                viewHolder.pic_scaleimageview.setVisibility(View.GONE);
	                viewHolder.review_like_num_layout.setVisibility(View.GONE);
	            } else {
	                viewHolder.pic_scaleimageview.setVisibility(View.VISIBLE);
	                viewHolder.review_like_num_layout.setVisibility(View.VISIBLE);
	                JSONObject pic_jsonobject = pic_jsonarray.optJSONObject(0);
	                pic_jsonobject.getString("big_img");
	                String small_img = pic_jsonobject.getString("small_img");
	                Drawable drawable = posts.getDrawable();
	                // Shows the review's stored placeholder, then loads the first picture's
	                // small_img over it.
	                viewHolder.pic_scaleimageview.setImageDrawable(drawable);
	                ImageLoader.getInstance().displayImage(small_img,
	                        viewHolder.pic_scaleimageview, defaultOptions);
	            }
				String review_like_num = posts.getReview_like_num();
				viewHolder.review_like_num_textview.setText(review_like_num);
				// Recreated on every bind so it captures this row's Posts and position rather than
				// those of an earlier use of the recycled view.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BuyerShowFragment buyerShowFragment = new BuyerShowFragment();
						Bundle bundle = new Bundle();
						bundle.putString("subject", posts.getSubject());
						bundle.putString("content", posts.getContent());
						bundle.putString("date", posts.getDate());
						bundle.putString("goods_id", posts.getGoods_id());
						bundle.putString("review_id", posts.getReview_id());
						bundle.putString("is_like", posts.getIs_like());
						bundle.putString("review_like_num", posts.getReview_like_num());
						bundle.putString("pic", posts.getPic_jsonarray_str());
						bundle.putString("video", posts.getVideo_jsonobject_str());
						bundle.putString("user", posts.getUser_jsonobject_str());
						bundle.putString("image_size", posts.getImage_size_jsonobject_str());
						bundle.putBoolean("is_show", false);
						bundle.putBoolean("bottom_hide", true);
						bundle.putInt("position", position);
						buyerShowFragment.setArguments(bundle);
						// Uses add, not replace, so this fragment stays underneath. Back returns
						// to the list with its loaded pages intact.
						getFragmentManager()
								.beginTransaction()
								.add(R.id.goods_detail_framelayout, buyerShowFragment,"buyer_show_fragment").addToBackStack(null)
								.commit();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Swaps in the caller's list without notifying; the caller must call notifyDataSetChanged.
		 */
		public void setReviewLinkedList(LinkedList<Posts> result) {
			this.reviewLinkedList = result;
		}

		/**
		 * Appends after the existing rows; the caller must notify, as get_goods_review does.
		 */
		public void addItemLast(LinkedList<Posts> result) {
			this.reviewLinkedList.addAll(result);
		}
		
		/**
		 * Returns the adapter's own list, so changes to it are what the adapter shows on the next
		 * redraw.
		 */
		public LinkedList<Posts> getREviewLinkedList(){
			return this.reviewLinkedList;
		}

		class ViewHolder {
			CircleImageView avatar_imageview;
			TextView nickname_textview;
			TextView date_textview;
			ImageView pic_scaleimageview;
			TextView content_textview;
			LinearLayout review_like_num_layout;
            TextView review_like_num_textview;
		}
	}
}

/*
 * Shows the signed-in user's saved goods in a list, lets the user add one to the local cart, and
 * lets the user select several and delete them on the server. onCreateView wires the views through
 * setupControlers, registers a network-error receiver and calls get_myFavorites. The success
 * callback parses the reply into Favorite records in myFavoritesList, and that same list is handed
 * to a new MyFavoriteAdapter. The top-right button's tag switches edit mode, in which row clicks
 * mark favorites that deleteMyFavorites then posts as comma-separated goods ids. Progress-dialog
 * requests go through mHandler, and getCartCount reads the cart provider on a worker thread and
 * posts the badge update back through the same handler.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.db.Cart;
import com.valvato.app.sammydress.home.GetMultipleGoodsInfoCallback;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CartBusinessUtil;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the top bar, the cart icon and the delete button, and as a
 * touch listener that consumes every touch on its root view.
 */
public class MyFavoriteFragment extends Fragment implements OnClickListener,
		OnTouchListener {
	/**
	 * These are the what codes for mHandler and the argument of show/dismissProgressDialog. Of
	 * them, only MSG_DELETING_FAVORITE_COMPLETED makes dismissProgressDialog do more than close
	 * the dialog.
	 */
	public static final int MSG_DELETING_FAVORITE = 0;
	public static final int MSG_DELETING_FAVORITE_COMPLETED = 1;
	public static final int MSG_LOADING = 2;
	public static final int MSG_LOADING_FAVORITE_SUCCEED = 3;
	public static final int MSG_LOADING_FAVORITE_FAILED = 4;
	Button mDeletedMyFavoriteButton;
	LinearLayout mDeleteMyFavoriteLayout;
	CustomToast mToast;
	ListView mMyFavoritesListView;

	public static final String TAG = "MyFavoriteFragment";

	private Animation add_to_cart_notice_animation;
	TextView cart_count_textview;
	TextView add_to_cart_notice_textview;

	/**
	 * setupControlers fills these three from preferences, defaulting to "USD", "1" and "$".
	 * getView multiplies every price by rateValue and uses currencyValue as both the symbol and
	 * the switch for yen formatting.
	 */
	String rateName;
	String rateValue;
	String currencyValue;
	Context context;
	/**
	 * The adapter holds this same list instance rather than a copy, so clearing, filling or
	 * removing entries here shows up after notifyDataSetChanged without passing the list again.
	 */
	private List<Favorite> myFavoritesList = new ArrayList<Favorite>();
	MyFavoriteAdapter myFavoriteAdapter;
	/**
	 * Gates the Edit button in onClick. It becomes true on a parsed load and false on an empty
	 * result, a parse error or a failed request.
	 */
	boolean hasFavorites = false;
	int deletedGoodsId = 0;

	/**
	 * Both views are children of the list's empty view: the spinner shows while loading, and the
	 * refresh button replaces it when the request fails.
	 */
	View loading_data_view;
	View click_to_refresh_view;
	Button click_to_refresh_button;
	private View emptyView;
	/**
	 * Holds the last dialog shown. Showing another replaces the reference, so
	 * dismissProgressDialog closes only the newest one.
	 */
	ProgressDialogFragment mProgressDialog;
	
	LinearLayout contentLayout;
	
	TextView topbar_module_name_textview;
	
	LinearLayout rightLayout;
	Button topbar_right_button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this screen's name to the analytics helper each time the fragment is created.
		SammydressUtil.googleAnalytics(getActivity(),getString(R.string.screen_name_all_favorite));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// The view is inflated with no parent, so the container plays no part in resolving the
		// root view's layout params.
		View view = inflater.inflate(R.layout.my_favorite_fragment, null, false);

		// This must run before get_myFavorites, because it sets fragmentRunning, context and the
		// list view that the load callback uses.
		setupControlers(view);
		
		// The receiver only dismisses the progress dialog when a network error is broadcast;
		// onDetach unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		getActivity().registerReceiver(mReceiver, filter);
		
		get_myFavorites();
		return view;
	}

	/**
	 * setupControlers sets this to true and onDetach sets it to false. The success callback checks
	 * it so that a late reply does not touch views of a detached fragment.
	 */
	boolean fragmentRunning = false;
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentRunning = false;
		BroadcastUtils.getInstance().sendGetMyFavoritesBroadcast(context);
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Asks UserBusinessUtil for the user's favorites asynchronously. The success path rebuilds the
	 * list and adapter and restores edit mode if it was on; the failure path shows the
	 * click-to-refresh view.
	 */
	private void get_myFavorites() {
		try {
			UserBusinessUtil.getInstance().getMyFavorites(context,
					new MyFavoriteCallback() {

						@Override
						public void onGetMyFavoriteSucceed(String result) {
							if (fragmentRunning) {
								try {
									dismissProgressDialog(MSG_LOADING_FAVORITE_SUCCEED);
									// This is set before parsing and cleared again below if
									// nothing was parsed, so the Edit button works only when at
									// least one favorite loaded.
									hasFavorites = true;
									// The list is cleared first, so a reload replaces the
									// favorites rather than appending to them.
									myFavoritesList.clear();
									// A reply of exactly "[]" counts as no favorites. Any other
									// reply must parse as a JSON object whose keys are favorite
									// ids and whose values hold the fields read below; otherwise
									// the catch block runs.
									if (!result.equals("[]")) {
										JSONObject get_my_favorite_jsonobject = new JSONObject(
												result);
										LogUtils.d(TAG, "favorite-->"
												+ get_my_favorite_jsonobject
														.toString(4));

										Iterator<String> iterator = get_my_favorite_jsonobject
												.keys();
										int length = get_my_favorite_jsonobject
												.length();
										LogUtils.d(TAG, "my favorite length:"
												+ length);
										while (iterator.hasNext()) {
											String id = iterator.next();
											// getString throws when a field is missing, so one
											// incomplete entry sends control to the catch block
											// and leaves only the entries parsed before it.
											JSONObject detail_favorite_jsonobject = get_my_favorite_jsonobject
													.getJSONObject(id);
											String shop_price = detail_favorite_jsonobject
													.getString("shop_price");
											String url_title = detail_favorite_jsonobject
													.getString("url_title");
											String market_price = detail_favorite_jsonobject
													.getString("market_price");
											String image_size_jsonobject_str = "";
											// image_size is optional and is kept as its JSON text,
											// or "" when absent.
											if (detail_favorite_jsonobject
													.has("image_size")) {
												image_size_jsonobject_str = detail_favorite_jsonobject
														.getJSONObject(
																"image_size")
														.toString();
											}
											String goods_number = detail_favorite_jsonobject
													.getString("goods_number");
											String goods_title = detail_favorite_jsonobject
													.getString("goods_title");
											String goods_id = detail_favorite_jsonobject
													.getString("goods_id");
											String goods_grid = detail_favorite_jsonobject
													.getString("goods_grid");
											String is_attention = detail_favorite_jsonobject
													.getString("is_attention");
											String promote_price = detail_favorite_jsonobject
													.getString("promote_price");
											String rec_id = detail_favorite_jsonobject
													.getString("rec_id");

											// Each favorite gets its own placeholder drawable,
											// which the adapter shows until the goods image loads
											// for the first time.
											Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(
													context);
											Favorite favorite = new Favorite(
													id, shop_price, url_title,
													market_price,
													image_size_jsonobject_str,
													goods_number, goods_title,
													goods_id, goods_grid,
													is_attention,
													promote_price, rec_id,drawable);
											myFavoritesList.add(favorite);

										}
									}


									// Each load builds a new adapter with edit off, which is why
									// edit mode is reapplied below when it was active.
									myFavoriteAdapter = new MyFavoriteAdapter(
											getActivity(), myFavoritesList);

									mMyFavoritesListView
											.setAdapter(myFavoriteAdapter);

									myFavoriteAdapter.notifyDataSetChanged();
									
									// For example, three parsed favorites set the title to "My
									// Favorite(3)".
									if (myFavoritesList.size() >= 1) {
										topbar_module_name_textview.setText("My Favorite("+myFavoritesList.size()+")");
									} else {
										// With nothing to show, edit mode and the Edit button are
										// disabled and the spinner in the list's empty view is
										// hidden.
										editting_favorite_item = false;
										hasFavorites = false;
										topbar_module_name_textview.setText("My Favorite");
										setEmptyViewVisibility(View.INVISIBLE);
									}
									
									// When the list reloads while the user is in edit mode, this
									// restores the delete bar, the 100 px bottom margin that keeps
									// rows clear of it, and the Cancel label.
									if(editting_favorite_item){
										mDeleteMyFavoriteLayout.setVisibility(View.VISIBLE);
										LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
										params.setMargins(0, 0, 0, 100);
										contentLayout.setLayoutParams(params);
										

										myFavoriteAdapter.setEdit(true);

										topbar_right_button.setTag("Cancel");
										topbar_right_button
												.setText("Cancel");
										myFavoriteAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									// After a parse error, the list keeps whatever was added
									// before the failure, and the list's empty view is removed
									// from layout.
									hasFavorites = false;
									setEmptyViewVisibility(View.GONE);
									e.printStackTrace();
								}
								
								// This runs after both the try and the catch. With no favorites,
								// it shows the separate empty_data_layout and hides the list.
								if (myFavoritesList.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
									mMyFavoritesListView
									.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onGetMyFavoriteFailed(String result) {
							dismissProgressDialog(MSG_LOADING_FAVORITE_FAILED);
							hasFavorites = false;
							loading_data_view.setVisibility(View.GONE);
							click_to_refresh_view.setVisibility(View.VISIBLE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one favorite row, with every field kept as the string read from JSON. isSelected
	 * starts false and marks the row for deletion while in edit mode.
	 */
	class Favorite {
		private boolean isSelected;
		private String id;
		private String shop_price;
		private String url_title;
		private String market_price;
		private String image_size_jsonobject_str;
		private String goods_number;
		private String goods_title;
		private String goods_id;
		private String goods_grid;
		private String is_attention;
		private String promote_price;
		private String rec_id;

		private Drawable drawable;

		public Favorite(String id, String shop_price, String url_title,
				String market_price, String image_size_jsonobject_str,
				String goods_number, String goods_title, String goods_id,
				String goods_grid, String is_attention, String promote_price,
				String rec_id,Drawable drawable) {
			this.id = id;
			this.shop_price = shop_price;
			this.url_title = url_title;
			this.market_price = market_price;
			this.image_size_jsonobject_str = image_size_jsonobject_str;
			this.goods_number = goods_number;
			this.goods_title = goods_title;
			this.goods_id = goods_id;
			this.goods_grid = goods_grid;
			this.is_attention = is_attention;
			this.promote_price = promote_price;
			this.rec_id = rec_id;
			this.drawable = drawable;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getShop_price() {
			return shop_price;
		}

		public void setShop_price(String shop_price) {
			this.shop_price = shop_price;
		}

		public String getUrl_title() {
			return url_title;
		}

		public void setUrl_title(String url_title) {
			this.url_title = url_title;
		}

		public String getMarket_price() {
			return market_price;
		}

		public void setMarket_price(String market_price) {
			this.market_price = market_price;
		}

		public String getImage_size_jsonobject_str() {
			return image_size_jsonobject_str;
		}

		public void setImage_size_jsonobject_str(
				String image_size_jsonobject_str) {
			this.image_size_jsonobject_str = image_size_jsonobject_str;
		}

		public String getGoods_number() {
			return goods_number;
		}

		public void setGoods_number(String goods_number) {
			this.goods_number = goods_number;
		}

		public String getGoods_title() {
			return goods_title;
		}

		public void setGoods_title(String goods_title) {
			this.goods_title = goods_title;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_grid() {
			return goods_grid;
		}

		public void setGoods_grid(String goods_grid) {
			this.goods_grid = goods_grid;
		}

		public String getIs_attention() {
			return is_attention;
		}

		public void setIs_attention(String is_attention) {
			this.is_attention = is_attention;
		}

		public String getPromote_price() {
			return promote_price;
		}

		public void setPromote_price(String promote_price) {
			this.promote_price = promote_price;
		}

		public String getRec_id() {
			return rec_id;
		}

		public void setRec_id(String rec_id) {
			this.rec_id = rec_id;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public String toString() {
			return "Favorite [id=" + id + ", shop_price=" + shop_price
					+ ", url_title=" + url_title + ", market_price="
					+ market_price + ", image_size_jsonobject_str="
					+ image_size_jsonobject_str + ", goods_number="
					+ goods_number + ", goods_title=" + goods_title
					+ ", goods_id=" + goods_id + ", goods_grid=" + goods_grid
					+ ", is_attention=" + is_attention + ", promote_price="
					+ promote_price + ", rec_id=" + rec_id + ", drawable="
					+ drawable + ", isSelected=" + isSelected + "]";
		}

	}

	/**
	 * Binds favorites to recycled rows, loads each goods image, formats prices in the chosen
	 * currency, and wires add-to-cart and row clicks. Its edit flag decides whether a row shows
	 * the add-to-cart button or the selection icon.
	 */
	private class MyFavoriteAdapter extends BaseAdapter {

		private Context context;
		private List<Favorite> myFavoritesList;
		private LayoutInflater inflater;

		private DisplayImageOptions defaultOptions;

		/**
		 * Holds image URIs that have loaded successfully at least once, wrapped with
		 * Collections.synchronizedList; onLoadingStarted shows the placeholder only for URIs
		 * missing from it.
		 */
		private List<String> displayedImages;

		public MyFavoriteAdapter(Context context,
				List<Favorite> myFavoritesList) {
			this.context = context;
			this.myFavoritesList = myFavoritesList;
			this.inflater = LayoutInflater.from(context);
			// Images are cached in memory and on disk, and EXIF orientation is applied.
			defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
			displayedImages = Collections
					.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return myFavoritesList.size();
		}

		@Override
		public Object getItem(int position) {
			return myFavoritesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids shift when favorites are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; the holder stored in the
			// tag avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_favorite_fragment_item, null);
				viewHolder = new ViewHolder();

				viewHolder.goodsImageView = (ImageView) convertView
						.findViewById(R.id.goods_imageview);
				 viewHolder.goodsTitleTextView = (TextView) convertView
				 .findViewById(R.id.goods_name_textview);
				 viewHolder.editGoodsImageView = (ImageView)
				 convertView.findViewById(R.id.edit_goods_imageview);
				 viewHolder.add_to_cart_button = (Button) convertView
				 .findViewById(R.id.add_to_cart_button);
				 viewHolder.goodsMarkPriceTextView = (TextView)
				 convertView.findViewById(R.id.goods_mark_price_textview);
				 viewHolder.goodsShopPriceTextView = (TextView)
				 convertView.findViewById(R.id.goods_shop_price_textview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				final Favorite favorite = (Favorite) getItem(position);
				final String id = favorite.getId();
				String shop_price = favorite.getShop_price();
				String url_title = favorite.getUrl_title();
				String market_price = favorite.getMarket_price();
				String image_size_jsonobject_str = favorite
						.getImage_size_jsonobject_str();
				String goods_number = favorite.getGoods_number();
				String goods_title = favorite.getGoods_title();
				final String goods_id = favorite.getGoods_id();
				String goods_grid = favorite.getGoods_grid();
				String is_attention = favorite.getIs_attention();
				String promote_price = favorite.getPromote_price();
				String rec_id = favorite.getRec_id();
				final Drawable drawable = favorite.getDrawable();

				// Loads the goods_grid URL into the row image; the listener shows the favorite's
				// placeholder until the first successful load.
				ImageLoader.getInstance().displayImage(
						goods_grid,
						viewHolder.goodsImageView,
						defaultOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								boolean hasLoaded = displayedImages
										.contains(imageUri);
								if (!hasLoaded) {
									ImageView imageView = (ImageView) view;
									imageView.setImageDrawable(drawable);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Only a non-null bitmap records the URI, so a failed or empty
								// load keeps showing the placeholder on later binds.
								if (loadedImage != null) {
									boolean firstDisplay = !displayedImages
											.contains(imageUri);
									if (firstDisplay) {
										displayedImages.add(imageUri);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

				viewHolder.goodsTitleTextView.setText(goods_title);

				// For yen, the price times the rate is rounded to a whole number, e.g. 12.34 × 110
				// = 1357.4 becomes "1357円". Other currencies get the symbol and two decimals, e.g.
				// "$" + 12.34 × 1 gives "$12.34". A non-numeric price throws into the outer catch
				// and leaves the row only partly bound.
				if ("円".equals(currencyValue)) {
					Double temp_market_price = Double.valueOf(market_price)
							* Double.valueOf(rateValue);
					DecimalFormat nf = new DecimalFormat("0");
					String result2 = nf.format(temp_market_price);
					int new_price = Integer.parseInt(result2);
					viewHolder.goodsMarkPriceTextView.setText(new_price + "円");

				} else {
					viewHolder.goodsMarkPriceTextView
							.setText(currencyValue
									+ String.format("%.2f", Double
											.valueOf(market_price).doubleValue()
											* Double.valueOf(rateValue)
													.doubleValue()));
				}
				// Draws the market price struck through, next to the shop price formatted the same
				// way below.
				viewHolder.goodsMarkPriceTextView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				if ("円".equals(currencyValue)) {
					Double temp_shop_price = Double.valueOf(shop_price)
							* Double.valueOf(rateValue);
					DecimalFormat nf = new DecimalFormat("0");
					String result2 = nf.format(temp_shop_price);
					int new_price = Integer.parseInt(result2);

					viewHolder.goodsShopPriceTextView.setText(new_price + "円");
				} else {
					viewHolder.goodsShopPriceTextView
							.setText(currencyValue
									+ String.format("%.2f", Double.valueOf(
											shop_price).doubleValue()
											* Double.valueOf(rateValue)
													.doubleValue()));
				}
				
				// In edit mode the add-to-cart button is hidden, and the selection icon reflects
				// whether this favorite is marked for deletion.
				if(edit){
					viewHolder.add_to_cart_button.setVisibility(View.GONE);
					viewHolder.editGoodsImageView.setVisibility(View.VISIBLE);
					if(favorite.isSelected()){
						viewHolder.editGoodsImageView.setImageResource(R.drawable.selected);
					}else{
						viewHolder.editGoodsImageView.setImageResource(R.drawable.select);
					}
					
				}else{
					viewHolder.editGoodsImageView.setVisibility(View.GONE);
					viewHolder.add_to_cart_button.setVisibility(View.VISIBLE);
					
					notifyDataSetChanged();
				}

				// Adds the goods to the local cart when online. If the user has no row for these
				// goods, it fetches the goods details and inserts a row with quantity 1; otherwise
				// it adds 1 to the stored quantity. Both paths refresh the badge and flash the
				// notice.
				viewHolder.add_to_cart_button
						.setOnClickListener(new OnClickListener() {

							// Holds the updated quantity for the existing-row branch.
							private int qty;

							@Override
							public void onClick(View v) {
								if (HttpUtils.isConnected(context)) {
									
									LogUtils.d(TAG,
											">>>>>>>>>>>add to cart<<<<<<<<<<<<<<<");
									showProgressDialog(MSG_DELETING_FAVORITE);

									// The query is keyed on the stored user id, defaulting to "",
									// and this goods id.
									Cursor cursor = null;
									try {
										String[] projection = new String[] { "goods_number" };
										cursor = context
												.getContentResolver()
												.query(Cart.CONTENT_URI,
														projection,
														"user_id=? and goods_id=?",
														new String[] {
																UserInformation
																		.getInstance()
																		.getStringByPrefsKey(
																				context,
																				"prefs_user_id",
																				""),
																goods_id },
														null);
										if (cursor != null) {
											int count = cursor.getCount();
											cursor.moveToFirst();
											// With no row yet, the insert waits for
											// get_multiple_goods_info, and that callback closes
											// the dialog itself.
											if (count <= 0) {
												LogUtils.d(
																TAG,
																"本地数据库无此购物车商品信息,插入此商品信息至数据库");

												CommonBusinessUtil.getInstance()
														.get_multiple_goods_info(
																context,
																goods_id,
																new GetMultipleGoodsInfoCallback() {

																	@Override
																	public void onGetMultipleGoodsInfoSucceed(
																			String result) {
																		LogUtils.d(
																				TAG,
																				"get_multiple_goods_info succeed,result-->"
																						+ result);

																		try {
																			JSONArray get_multiple_goods_info_jsonarray = new JSONArray(
																					result);
																			// Only the first element of the returned array is
																			// used. A missing element leaves this null, which
																			// throws into the catch that closes the dialog.
																			JSONObject get_multiple_goods_info_jsonobject = get_multiple_goods_info_jsonarray
																					.optJSONObject(0);

																			String get_multiple_goods_info_jsonobject_goods_name = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("goods_name")) {
																				get_multiple_goods_info_jsonobject_goods_name = get_multiple_goods_info_jsonobject
																						.getString("goods_name");
																			}

																			String get_multiple_goods_info_jsonobject_goods_img = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("goods_img")) {
																				get_multiple_goods_info_jsonobject_goods_img = get_multiple_goods_info_jsonobject
																						.getString("goods_img");
																			}
																			String get_multiple_goods_info_jsonobject_shop_price = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("shop_price")) {
																				get_multiple_goods_info_jsonobject_shop_price = get_multiple_goods_info_jsonobject
																						.getString("shop_price");
																			}
																			String get_multiple_goods_info_jsonobject_goods_id = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("goods_id")) {
																				get_multiple_goods_info_jsonobject_goods_id = get_multiple_goods_info_jsonobject
																						.getString("goods_id");
																			}

																			// When same_goods_list is an object, its Color and
																			// Size objects map goods ids to values and are
																			// looked up by this goods id. Otherwise both stay
																			// null.
																			String color = null;
																			String size = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("same_goods_list")) {
																				Object same_goods_list = get_multiple_goods_info_jsonobject
																						.get("same_goods_list");
																				if (same_goods_list instanceof JSONObject) {
																					JSONObject same_goods_list_jsonobject = get_multiple_goods_info_jsonobject
																							.getJSONObject("same_goods_list");

																					if (same_goods_list_jsonobject
																							.has("Color")) {
																						color = same_goods_list_jsonobject
																								.getJSONObject(
																										"Color")
																								.getString(
																										get_multiple_goods_info_jsonobject_goods_id);
																					}

																					if (same_goods_list_jsonobject
																							.has("Size")) {
																						size = same_goods_list_jsonobject
																								.getJSONObject(
																										"Size")
																								.getString(
																										get_multiple_goods_info_jsonobject_goods_id);
																					}

																				}

																			}
																			
																			String get_multiple_goods_info_jsonobject_cat_name = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("cat_name")) {
																				get_multiple_goods_info_jsonobject_cat_name = get_multiple_goods_info_jsonobject
																						.getString("cat_name");
																			}
																			
																			String db_cat_id = null;
																			if (get_multiple_goods_info_jsonobject
																					.has("cat_id")) {
																				db_cat_id = get_multiple_goods_info_jsonobject
																						.getString("cat_id");
																			}
																			String db_param_goods_id = get_multiple_goods_info_jsonobject_goods_id;
																			String db_param_goods_img = get_multiple_goods_info_jsonobject_goods_img;
																			String db_param_goods_name = get_multiple_goods_info_jsonobject_goods_name;
																			String db_param_color = color;
																			String db_param_size = size;
																			// A new cart row always starts with quantity "1" and
																			// not-sent remarketing "0".
																			String db_param_buy_qty = "1";
																			String db_param_shop_price = get_multiple_goods_info_jsonobject_shop_price;
																			// The current time from TimeUtils divided by 1000 is
																			// stored as a string, the same form the update
																			// branch writes.
																			String db_param_last_modified = String
																					.valueOf(TimeUtils
																							.getCurrentTimeInLong() / 1000);
																			String db_param_rec_id = null;
																			String db_user_id = UserInformation
																					.getInstance()
																					.getStringByPrefsKey(
																							context,
																							"prefs_user_id",
																							"");
																			String db_cat_name = get_multiple_goods_info_jsonobject_cat_name;
																			String db_if_sent_remarketing = "0";
																			String db_param_from = "from local";
																			
																			CartBusinessUtil
																					.getInstance()
																					.addOneGoods(
																							context,
																							db_param_goods_id,
																							db_param_goods_img,
																							db_param_goods_name,
																							db_param_color,
																							db_param_size,
																							db_param_buy_qty,
																							db_param_shop_price,
																							db_param_last_modified,
																							db_param_rec_id,
																							db_user_id,
																							db_cat_name,
																							db_if_sent_remarketing,
																							db_param_from,
																							db_cat_id);
																			// The local-cart broadcast comes before the badge
																			// refresh; getCartCount re-queries the provider on
																			// its own thread.
																			BroadcastUtils
																					.getInstance()
																					.sendGetLocalCartInfoBroadcast(
																							context);
																			
																			dismissProgressDialog(-1);
																			getCartCount();
																			
																			add_to_cart_notice_textview.setVisibility(View.VISIBLE);
																			add_to_cart_notice_textview.startAnimation(add_to_cart_notice_animation);
																			// The notice stays visible for 1000 ms after its
																			// animation starts, then is hidden.
																			new Handler().postDelayed(new Runnable() {
																				
																				@Override
																				public void run() {
																					add_to_cart_notice_textview.setVisibility(View.GONE);
																				}
																			}, 1000);
																			
																			
																		} catch (Exception e) {
																			dismissProgressDialog(-1);
																			e.printStackTrace();
																		}
																	}

																	@Override
																	public void onGetMultipleGoodsInfoFailed(
																			String result) {
																		LogUtils.d(
																				TAG,
																				"get_multiple_goods_info failed,result-->"
																						+ result);
																		dismissProgressDialog(-1);
																	}
																});

											} else {
												LogUtils.d(
																TAG,
																"本地数据库有此购物车商品信息,编辑数量和时间字段");
												ContentValues values = new ContentValues();
												String existQTY = cursor
														.getString(cursor
																.getColumnIndex("goods_number"));
												// The stored quantity is incremented, e.g. "2"
												// becomes 3. A non-numeric value throws into the
												// catch, which closes the dialog.
												qty = Integer
														.valueOf(existQTY) + 1;
												LogUtils.d(
																TAG,
																"购物车已有此商品,更新其此商品的数量从旧数量\""
																		+ existQTY
																		+ "\"至新数量\""
																		+ qty + "\"");

												values.put(
																"goods_number",
																qty);
												String modify_time = String
														.valueOf(TimeUtils
																.getCurrentTimeInLong() / 1000);
												values.put("last_modified",
														modify_time);
												// The update matches the same user and goods
												// selection as the query, so every matching row gets
												// the new quantity and time.
												context.getContentResolver()
														.update(Cart.CONTENT_URI,
																values,
																"user_id=? and goods_id=?",
																new String[] {
																		UserInformation
																				.getInstance()
																				.getStringByPrefsKey(
																						context,
																						"prefs_user_id",
																						""),
																		goods_id });
												
												BroadcastUtils.getInstance()
												.sendGetLocalCartInfoBroadcast(context);
												
												dismissProgressDialog(-1);
												getCartCount();
												
												add_to_cart_notice_textview.setVisibility(View.VISIBLE);
												add_to_cart_notice_textview.startAnimation(add_to_cart_notice_animation);
												new Handler().postDelayed(new Runnable() {
													
													@Override
													public void run() {
														add_to_cart_notice_textview.setVisibility(View.GONE);
													}
												}, 1000);
												
											}
									
										}

									} catch (Exception e) {
										dismissProgressDialog(-1);
										e.printStackTrace();
									} finally {
										LogUtils.d(
														TAG,
														">>>>>>>>>>>>>>>>>>>finally<<<<<<<<<<<<<<<<<<<<<<");
										if (cursor != null) {
											cursor.close();
										}
									}
								}
							}

						});

				// In edit mode a row click toggles the favorite's selection and refreshes the
				// Delete label count. Otherwise, when online, it broadcasts the goods id and
				// finishes the activity.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(edit){
							boolean isSelected = favorite.isSelected();
							if(isSelected){
								viewHolder.editGoodsImageView.setImageResource(R.drawable.select);
								favorite.setSelected(false);
							}else{
								viewHolder.editGoodsImageView.setImageResource(R.drawable.selected);
								favorite.setSelected(true);
							}
							changeToBeDeletedFavoriteStatu();
						}else{
							if (HttpUtils.isConnected(context)) {
								BroadcastUtils.getInstance().sendGetMultipleGoodsInfoBroadcast(context, goods_id);
								getActivity().finish();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView goodsImageView;
			ImageView editGoodsImageView;
			TextView goodsMarkPriceTextView;
			TextView goodsShopPriceTextView;
			TextView goodsTitleTextView;
			Button add_to_cart_button;

		}

		/**
		 * Lets the fragment hand the adapter a list. The Cancel path passes the same instance it
		 * already holds.
		 */
		protected void setMyFavoriteList(List<Favorite> myFavoritesList) {
			this.myFavoritesList = myFavoritesList;
		}

		/**
		 * getView and the row click listener read this flag; it is switched only through setEdit.
		 */
		boolean edit = false;
		
		public void setEdit(boolean edit) {
			this.edit = edit;
			
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes all touches, so taps on empty areas are not passed to views
		// beneath this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Looks up and wires the fragment's views, shows the loading state, starts the cart-count
	 * query and reads the currency settings. Code that runs later relies on the fields set here.
	 */
	private void setupControlers(View view) {

		// This is set here rather than in onAttach, so the load callback sees the fragment as
		// running only after its views exist.
		fragmentRunning = true;
		context = getActivity();
		mToast = new CustomToast(context);
		
		// This field holds empty_data_layout, which is shown when the user has no favorites. It is
		// separate from the list's empty view set further down.
		emptyView = view.findViewById(R.id.empty_data_layout);
		
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		topbar_module_name_textview = (TextView) view.findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setText("My Favorite");
		rightLayout = (LinearLayout) view.findViewById(R.id.topbar_right_layout);
		rightLayout.setTag("Edit");
		rightLayout.setOnClickListener(this);
		topbar_right_button = (Button) view.findViewById(R.id.topbar_right_button);
		// The tag, not the text, drives the Edit/Cancel toggle in onClick, so both must be changed
		// together.
		topbar_right_button.setText("Edit");
		topbar_right_button.setTag("Edit");
		topbar_right_button.setOnClickListener(this);
		contentLayout = (LinearLayout) view.findViewById(R.id.content);
		
		ImageView cart_entrance_imageview = (ImageView) view.findViewById(R.id.cart_entrance_imageview);
		cart_entrance_imageview.setOnClickListener(this);
		mDeleteMyFavoriteLayout = (LinearLayout) view
				.findViewById(R.id.delete_my_favorite_bottom_layout);
		mDeleteMyFavoriteLayout.setVisibility(View.GONE);
		
		cart_count_textview = (TextView) view.findViewById(R.id.cart_count_textview);
		getCartCount();
		add_to_cart_notice_animation = AnimationUtils.loadAnimation(context, R.anim.add_to_cart_notice_animation);
		add_to_cart_notice_textview = (TextView) view.findViewById(R.id.add_to_cart_notice_textview);
		mDeletedMyFavoriteButton = (Button) view
				.findViewById(R.id.delete_my_favorite_button);
		mDeletedMyFavoriteButton.setOnClickListener(this);
		
		mMyFavoritesListView = (ListView) view
				.findViewById(R.id.my_favorite_listview);
		

		// This local variable shadows the field. empty_view becomes the list's empty view and
		// holds the loading spinner and the refresh button.
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = (View) emptyView
				.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = (View) emptyView
				.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view
				.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		
		mMyFavoritesListView.setEmptyView(emptyView);
		// The spinner starts visible until get_myFavorites reports success or failure.
		setEmptyViewVisibility(View.VISIBLE);

		rateName = UserInformation
				.getInstance()
				.getStringByPrefsKey(context,
						"prefs_ratename", "USD");
		rateValue = UserInformation
				.getInstance()
				.getStringByPrefsKey(context,
						"prefs_ratevalue", "1");
		currencyValue = UserInformation
				.getInstance()
				.getStringByPrefsKey(context,
						"prefs_currencyvalue", "$");

	}

	/**
	 * True while rows are selectable. It blocks the cart shortcut and makes a reload re-enter edit
	 * mode.
	 */
	boolean editting_favorite_item = false;

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:

			getActivity().finish();
			break;
		case R.id.cart_entrance_imageview:
			// The cart shortcut returns RESULT_OK and closes the screen, but only outside edit
			// mode.
			if(!editting_favorite_item){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			
			break;
		case R.id.topbar_right_button: {
			// Ignored until a load parsed at least one favorite, which also ensures
			// myFavoriteAdapter exists.
			if(hasFavorites){
				String tag = String
						.valueOf(topbar_right_button
								.getTag());
				LogUtils.d(TAG, "button tag:"+tag);
				// Each toggle resets the label, dropping any "Delete(n)" count.
				mDeletedMyFavoriteButton.setText("Delete");
				if ("Edit".equals(tag)) {
					editting_favorite_item = true;
					mDeleteMyFavoriteLayout.setVisibility(View.VISIBLE);
					// The cast requires contentLayout to sit inside a RelativeLayout. The 100 px
					// bottom margin keeps the last rows above the delete bar.
					LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
					params.setMargins(0, 0, 0, 100);
					contentLayout.setLayoutParams(params);
					

					myFavoriteAdapter.setEdit(true);

					topbar_right_button.setTag("Cancel");
					topbar_right_button
							.setText("Cancel");
					

				} else if ("Cancel".equals(tag)) {
					editting_favorite_item = false;
					mDeleteMyFavoriteLayout.setVisibility(View.GONE);
					LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					contentLayout.setLayoutParams(params);
					myFavoriteAdapter.setEdit(false);
					
					// Cancelling clears every selection, so re-entering edit mode starts with
					// nothing marked.
					for(int i=0;i<myFavoritesList.size();i++){
						Favorite favorite = myFavoritesList.get(i);
						favorite.setSelected(false);
					
					}
					myFavoriteAdapter.setMyFavoriteList(myFavoritesList);

					topbar_right_button.setTag("Edit");
					topbar_right_button
							.setText("Edit");
					
				}

				myFavoriteAdapter.notifyDataSetChanged();
				
				
			}

		}
			break;
		case R.id.delete_my_favorite_button: {

			deleteMyFavorites();

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the selected favorites' goods ids for deletion, then removes each id the server
	 * returns from the list and updates the title, the button and the edit state. It shows a toast
	 * when nothing is selected and does nothing while offline.
	 */
	protected void deleteMyFavorites() {

		LogUtils.d(TAG, ">>>>>>>>>>>>>>删除收藏夹<<<<<<<<<<<<<<<<<");

		try {
			// Despite the variable name, this holds the number of selected favorites.
			int unSelectedCount = getToBeDeletedFavoriteCount();

			LogUtils.d(TAG, "待删除收藏夹总数：" + unSelectedCount);

			if (unSelectedCount <= 0) {
				mToast.show(
						"Choose your favorite first.",
						Toast.LENGTH_SHORT);
			} else {
				if (HttpUtils.isConnected(context)) {

					// The progress dialog is shown through mHandler, so it appears after the
					// request below has been started.
					sendMessage(MSG_DELETING_FAVORITE);
					String url = "user.php";

					RequestParams params = new RequestParams();
					params.put("app", "1");
					params.put("m_action",
							"delete_myFavorites_app");
					// m_param is a JSON string holding user_id and goods_ids. accumulate behaves
					// like put here because each key is new.
					JSONObject paramJsonObject = new JSONObject();

					paramJsonObject.accumulate(

					"user_id",
							UserInformation.getInstance()
									.getStringByPrefsKey(getActivity(),
											"prefs_user_id", ""));

					StringBuilder deleted_goods_ids = new StringBuilder();
					
					for(Favorite favorite:myFavoritesList){
						boolean selected = favorite.isSelected();
						if(selected){
							deleted_goods_ids.append(favorite.getGoods_id());
							deleted_goods_ids.append(",");
						}
					}
					// The trailing comma is cut off, e.g. ids 12 and 34 become "12,34". At least
					// one id is selected at this point, so a comma exists.
					String deleted_goods_ids_str = deleted_goods_ids.toString();
					int end_index = deleted_goods_ids_str.lastIndexOf(",");
					paramJsonObject.accumulate("goods_ids", deleted_goods_ids_str.substring(0,end_index));

					params.put("m_param",
							paramJsonObject.toString());

					SammydressRestClient.post(context, url, params,
							new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String responseString) {
									LogUtils.d(TAG, "responseString:"
											+ responseString);
									dismissProgressDialog(-1);
									mToast
											.show(context
													.getString(R.string.sammydress_succeed),
													Toast.LENGTH_SHORT);
									// The reply is read as a comma-separated list of deleted goods
									// ids. Each favorite with a matching goods id is removed from
									// the shared list.
									String[] succeed_deleted_goods_array = responseString
											.split(",");

									for (int i = 0; i < succeed_deleted_goods_array.length; i++) {
										String goods_id = succeed_deleted_goods_array[i];
										LogUtils.d(TAG, "删除的收藏夹:"
												+ goods_id);
										for (int j = 0; j < myFavoritesList
												.size(); j++) {
											Favorite favorite = myFavoritesList
													.get(j);
											if (goods_id
													.equals(favorite
															.getGoods_id())) {
												myFavoritesList.remove(j);
											}
										}

									}
									myFavoriteAdapter
											.notifyDataSetChanged();
									// With favorites left, the count is updated and the Delete
									// label reset. After the last one goes, edit mode ends and the
									// bar and margin are restored.
									if (myFavoritesList.size() >= 1) {
										topbar_module_name_textview.setText("My Favorite("+myFavoritesList.size()+")");
										mDeletedMyFavoriteButton.setText("Delete");
									} else {
										editting_favorite_item = false;
										hasFavorites = false;
										topbar_module_name_textview.setText("My Favorite");
										setEmptyViewVisibility(View.INVISIBLE);
										
										mDeleteMyFavoriteLayout.setVisibility(View.GONE);
										LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
										params.setMargins(0, 0, 0, 0);
										contentLayout.setLayoutParams(params);
										
										
										topbar_right_button.setTag("Edit");
										topbar_right_button
										.setText("Edit");
										
									}
									
									// The home screen is told to refresh only after a successful
									// delete; failure just shows a toast.
									BroadcastUtils.getInstance().sendUpdateHomeFragement(context);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									dismissProgressDialog(-1);
									mToast
											.show(context
													.getString(R.string.sammydress_failed),
													Toast.LENGTH_SHORT);
								}
							});
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the selection count on the delete button, e.g. two selected gives "Delete(2)". With
	 * none selected it shows plain "Delete".
	 */
	protected void changeToBeDeletedFavoriteStatu() {
		int unSelectedCount = getToBeDeletedFavoriteCount();
		if (unSelectedCount > 0) {
			mDeletedMyFavoriteButton.setText("Delete("
					+ unSelectedCount + ")");
		} else {
			mDeletedMyFavoriteButton.setText("Delete");
		}
	}

	/**
	 * Counts the favorites marked selected by scanning the whole list.
	 */
	private int getToBeDeletedFavoriteCount() {
		int deletedCount = 0;
		for (int i = 0; i < myFavoritesList.size(); i++) {
			Favorite favorite = myFavoritesList.get(i);
			boolean selected = favorite.isSelected();
			if(selected){
				deletedCount++;
			}
		}
		
		LogUtils.d(TAG, "待删除总数:"+deletedCount);

		return deletedCount;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event; see onViewCreated.
		return true;
	}

	/**
	 * This acts on the list's empty view (spinner and refresh), not on the empty_data_layout
	 * field.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = mMyFavoritesListView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);}
	}

	/**
	 * The what code is ignored. The dialog is not cancelable, so it stays until a dismiss call or
	 * the network-error receiver closes it.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(getActivity(),getFragmentManager())
        .setMessage(R.string.loading)
        .setCancelable(false).show();
	}

	private void dismissProgressDialog(int what) {
		if (mProgressDialog != null) {
			// dismissAllowingStateLoss lets this run from network callbacks even after the
			// activity has saved its state.
			mProgressDialog.dismissAllowingStateLoss();
		}
		switch (what) {
		// A completed delete leaves edit mode, shows the loading dialog, reloads the list and
		// tells the home screen to refresh.
		case MSG_DELETING_FAVORITE_COMPLETED: {
			
			sendMessage(MSG_LOADING);
			topbar_right_button
										.setText("Edit");
			topbar_right_button.setTag("Edit");
			mDeleteMyFavoriteLayout.setVisibility(View.GONE);
			mDeletedMyFavoriteButton.setText("Delete");
			LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			contentLayout.setLayoutParams(params);
			get_myFavorites();
			BroadcastUtils.getInstance().sendUpdateHomeFragement(context);
		}

			break;
		default:
			break;
		}

	}

	/**
	 * Any queued message with the same code is removed before sending, so repeated requests
	 * collapse into one.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);

		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * getCartCount posts through it to update the badge off its worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DELETING_FAVORITE:
			case MSG_LOADING: {
				showProgressDialog(msg.what);
			}
				break;
			case MSG_DELETING_FAVORITE_COMPLETED:
			case MSG_LOADING_FAVORITE_SUCCEED: {
				dismissProgressDialog(msg.what);
			}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Any network-error broadcast closes the current progress dialog, whatever request was
	 * running.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}
		}
	};

	/**
	 * Counts this user's cart rows on a new thread, so the provider query stays off the UI thread.
	 * A count of 0 hides the badge; otherwise the badge shows the number.
	 */
	private void getCartCount() {
		Thread newThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = null;
				try {
					String user_id = UserInformation.getInstance()
							.getStringByPrefsKey(getActivity(),
									"prefs_user_id", "");
					cursor = context.getContentResolver().query(
							Cart.CONTENT_URI, null, "user_id=? ",
							new String[] { user_id }, null);
					if (cursor != null) {
						final int cartCount = cursor.getCount();
						LogUtils.d(TAG, "本地购物车现有"
								+ cartCount + "个商品.");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (cartCount <= 0) {
									cart_count_textview.setVisibility(View.GONE);
								} else {
									cart_count_textview.setVisibility(View.VISIBLE);
									cart_count_textview.setText(String.valueOf(cartCount));
								}
							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * Switches from the refresh button back to the spinner, then repeats the favorites request.
	 */
	class ClickToRefreshOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			get_myFavorites();
		}
		
	}
}

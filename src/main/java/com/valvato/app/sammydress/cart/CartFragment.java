/*
 * Shows and edits the shopping cart stored in the Cart content provider, keyed by user_id, with
 * "0" used for a signed-out user. For a signed-in user, get_webcart_info fetches the server cart,
 * merges it into the local rows on a worker thread, then calls get_local_cart_info. That method
 * rebuilds cartItemsLinkedList, the adapter and the totals on mHandler's thread. When the checkout
 * flag is set, the load ends in cart_upload, which opens the address or order screen or, on
 * rejection, swaps in a list of failed goods. Progress dialogs follow the MSG_* messages, and a
 * BroadcastReceiver registered in onCreateView triggers currency refreshes, reloads and tab
 * switches.
 */
package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.AccountFragment;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.db.Cart;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CartBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CustomToast;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment.ProgressDialogBuilder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the shopping-now, edit, top-bar sync and checkout buttons, told
 * apart by view id in onClick. It is also the touch listener that onViewCreated puts on the root
 * view.
 */
public class CartFragment extends Fragment implements OnClickListener,OnTouchListener {
	
	public static final String TAG="CartFragment";
	
	ListView mAllGoodsListView;
	
	Button mTopbarCheckoutButton;
	
	LinearLayout mNothingCartInfoLinearLayout;
	
	Button mEditCartButton;
	
	Button mShoppingNowButton;
	
	View loading_data_view;
	
	View click_to_refresh_view;
	
	Button click_to_refresh_button;
	
	/**
	 * Holds the host activity, assigned in setupControlers. The database, preference, toast and
	 * network calls throughout the class use it, so it is null until onCreateView has run.
	 */
	Context context;
	
	 /**
	  * Message codes for mHandler. MSG_CHECKING_OUT, MSG_LOADING_WEB_CART, MSG_DELETE_GOODS,
	  * MSG_LOADING_LOCAL_CART, MSG_ADD_TO_FAVORITE and MSG_MANAGE_FAIL_GOODS open the progress
	  * dialog, and the failed and succeed codes close it. A code not listed in handleMessage is
	  * dropped.
	  */
	 public static final int MSG_CHECKING_OUT = 0;
		
		public static final int MSG_CHECK_OUT_FAILED = 1;
		public static final int MSG_CHECK_OUT_SUCCEED = 2;
		
		public static final int MSG_LOADING_WEB_CART = 3;
		public static final int MSG_LOADING_WEB_CART_SUCCEED = 4;
		public static final int MSG_LOADING_WEB_CART_FAILED = 5;
		public static final int MSG_DELETE_GOODS = 6;
		public static final int MSG_DELETE_GOODS_FAILED = 7;
		public static final int MSG_DELETE_GOODS_SUCCEED = 8;
		public static final int MSG_LOADING_LOCAL_CART = 9;
		public static final int MSG_ADD_TO_FAVORITE = 10;
		public static final int MSG_MANAGE_FAIL_GOODS = 11;
		public static final int HANDLER_HOT_SEARCH = 12;
		
		/**
		 * Request codes passed to startActivityForResult and switched on in onActivityResult; they
		 * only need to differ from one another within this fragment.
		 */
		public static final int REQUESTCODE_CONFIRM_ADDRESS = 0;
		public static final int REQUESTCODE_TO_PAY = 1;
		public static final int REQUEST_CODE_LOGIN = 2;//登录并自动执行同步任务.
		
		/**
		 * Currency settings read from preferences in setupControlers and again on the
		 * currency-change broadcast. rateValue is a decimal string multiplied into every base
		 * price before display. currencyValue is the symbol: it goes before a two-decimal amount,
		 * except 円, which goes after a whole-number amount.
		 */
		String rateName;
		String rateValue;
		String currencyValue;
		
		TextView emptyCartTextView;

		/**
		 * Each showProgressDialog call overwrites this reference, so dismissProgressDialog closes
		 * only the dialog shown most recently.
		 */
		ProgressDialogFragment mProgressDialog;

		 CustomToast mToast;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LogUtils.d(TAG, "onCreateView");
		View view=inflater.inflate(R.layout.cart_fragment, container, false);
		
		// setupControlers has to run first, because it assigns context, the views and the currency
		// fields that both load paths below read.
		setupControlers(view);
		//first need to check if login
		boolean isLogin=UserInformation.getInstance().isLogin(getActivity());
		if(!isLogin){//未登录,不往下执行刷新购物车操作
			LogUtils.d("CartBusinessUtil", "未登录,不往下执行购物车操作");
			this.setEmptyViewVisibility(View.GONE);
			mAllGoodsListView.setVisibility(View.GONE);
			footerViewLayout.setVisibility(View.GONE);
			mNothingCartInfoLinearLayout.setVisibility(View.VISIBLE);
			// Opening this gate lets get_local_cart_info run at once, since no server merge
			// follows for a signed-out user. On the signed-in branch the flag stays false until
			// get_webcart_info finishes its merge or reports failure, so a reload requested
			// earlier just logs and returns.
			can_get_local_cart_info =true;
			get_local_cart_info();
			
		}else{//已登录,执行购物车相关操作.
			LogUtils.d("CartBusinessUtil", "已登录,执行购物车相关操作");
			get_webcart_info();
		}
		
		// Each action is matched by string comparison in mReceiver.onReceive, so a string changed
		// here has to be changed there as well.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_RELOAD_CART_INFO");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_LOCAL_CART_INFO");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOPPING_NOW");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_SWITCH_TO_ACCOUNT");
		// The receiver is registered on the activity here and removed in onDestroyView. The two calls
		// must stay paired.
		getActivity().registerReceiver(mReceiver, filter);
		
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d(TAG, "onDetach()");
		// Clearing fragmentRunning stops dismissProgressDialog from touching the dialog once the
		// fragment has left its activity, as asynchronous network callbacks can still arrive after
		// detach.
		fragmentRunning =false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes every touch through onTouch, so taps on empty parts of the cart
		// do not reach views stacked below this fragment in the same container.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Binds cart items to cart_fragment_item rows. The list it receives is the object the fragment
	 * held at construction. get_local_cart_info builds a new list and a new adapter on every load,
	 * so removals made here only last until the next reload. The edit flag decides whether the
	 * delete, favorite and quantity controls are shown.
	 */
	private class AllGoodsAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private LinkedList<CartItem> cartItemsLinkedList;
		private Context context;
		private DisplayImageOptions defaultOptions;
	    /**
	     * Image URIs that finished loading with a bitmap. The placeholder drawable is applied only
	     * while a URI is missing from this list, so a row whose image loaded once is not set back
	     * to the placeholder when it is rebound.
	     */
	    private List<String> displayedImages;
	    boolean edit=false;

		public AllGoodsAdapter(Context context,LinkedList<CartItem> cartItemsLinkedList)
		{
			this.context=context;
			this.cartItemsLinkedList=cartItemsLinkedList;
			inflater=LayoutInflater.from(context);
			
			 defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) 
				.cacheOnDisk(true).considerExifParams(true)
				.build();
			 displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}
		
		@Override
		public int getCount() {
			return cartItemsLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return cartItemsLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; items have no stable id and the list is rebuilt on each
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			
			// Rows are recycled, so every branch below sets both the shown and the hidden state of
			// each control; a recycled row may come from either edit or normal mode.
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.cart_fragment_item, null);
				viewHolder=new ViewHolder();
				
				viewHolder.editImageView=(ImageView)convertView.findViewById(R.id.edit_imageview);
				viewHolder.goodsImageView=(ImageView)convertView.findViewById(R.id.goods_imageview);
				viewHolder.goodsNameTextView=(TextView)convertView.findViewById(R.id.goods_name_textview);
				viewHolder.goods_color_size_textview=(TextView)convertView.findViewById(R.id.goods_size_color_textview);
				viewHolder.goodsQTYEditText=(EditText)convertView.findViewById(R.id.goods_qty_edittext);
				viewHolder.goodsQTYEditText.setInputType(InputType.TYPE_CLASS_NUMBER);//数量设为可编辑
				
				viewHolder.qty_reduce_textview=(TextView)convertView.findViewById(R.id.qty_reduce_imageview);
				viewHolder.addImageView=(TextView)convertView.findViewById(R.id.qty_add_imageview);
				viewHolder.goodsPriceTextView=(TextView)convertView.findViewById(R.id.goods_price_textview);
				 viewHolder.add_to_favorite_button = (Button) convertView.findViewById(R.id.add_to_favorite_button);
				
				convertView.setTag(viewHolder);
			}else
				viewHolder=(ViewHolder) convertView.getTag();
			final CartItem cartItem=(CartItem)getItem(position);
			// Edit mode reveals the delete icon, the favorite button and the plus and minus
			// controls, and turns the quantity into a focusable boxed field. Normal mode hides
			// those controls and makes the quantity look and behave like a plain label.
			if(edit)
			{
				viewHolder.editImageView.setVisibility(View.VISIBLE);
				viewHolder.add_to_favorite_button.setVisibility(View.VISIBLE);
				viewHolder.qty_reduce_textview.setVisibility(View.VISIBLE);
			    viewHolder.addImageView.setVisibility(View.VISIBLE);
			    viewHolder.goodsQTYEditText.setFocusable(true);
			    viewHolder.goodsQTYEditText.setFocusableInTouchMode(true);
			    viewHolder.goodsQTYEditText.setBackgroundResource(R.drawable.qte_bg);
			    viewHolder.goodsQTYEditText.setGravity(Gravity.CENTER);
			}
			else
			{
				viewHolder.editImageView.setVisibility(View.GONE);
				viewHolder.qty_reduce_textview.setVisibility(View.GONE);
				viewHolder.addImageView.setVisibility(View.GONE);
				viewHolder.add_to_favorite_button.setVisibility(View.GONE);
				viewHolder.goodsQTYEditText.setFocusable(false);
				viewHolder.goodsQTYEditText.setFocusableInTouchMode(false);
				viewHolder.goodsQTYEditText.setBackgroundResource(0);
				viewHolder.goodsQTYEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
			}
			
			// Listeners for the edit controls are attached only in edit mode. Outside it, the
			// delete, plus, minus and favorite controls are hidden and the quantity field cannot
			// take focus, so listeners left on a recycled row cannot be reached.
			if(edit)
			viewHolder.editImageView.setOnClickListener(new DeleteOneGoodsOnClickListener(cartItem,position));
			
			String goods_img=cartItem.getGoods_img();
			final Drawable drawable = cartItem.getDrawable();
			// Shows the item's placeholder drawable when loading starts unless this URI already
			// loaded once, and records each successful load in displayedImages. A failed or
			// cancelled load leaves whatever the view holds.
			ImageLoader.getInstance().displayImage(goods_img, viewHolder.goodsImageView, defaultOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					boolean hasLoaded = displayedImages.contains(imageUri);//判断图片是否已经存在内存中.
					if(!hasLoaded){
						ImageView imageView = (ImageView) view;
						imageView.setImageDrawable(drawable);
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage != null){//加载成功,添加到线程链表中.
						boolean hasLoaded = displayedImages.contains(imageUri);
						if(!hasLoaded){
							displayedImages.add(imageUri);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// Tapping the image opens the goods detail only outside edit mode. In edit mode the
			// listener is cleared so that a recycled row does not keep the previous one.
			if(!edit)
				viewHolder.goodsImageView.setOnClickListener(new DetailGoodsOnClickListener(context, cartItem));
			else
				viewHolder.goodsImageView.setOnClickListener(null);
			
			
			viewHolder.goodsNameTextView.setText(cartItem.getGoods_name());
			
			String color=cartItem.getColor();
			String size=cartItem.getSize();
			StringBuilder color_and_size_stringbuilder=new StringBuilder();
			boolean hasColor=false;
			// Builds HTML for Html.fromHtml. With color "Red" and size "M" the text is "<font
			// color='#000000'>Red</font>, <font color='#000000'>M</font>". With only one value no
			// comma is added, and with neither the line is hidden.
			if(color!=null && !"".equals(color))
			{
				hasColor=true;
				color_and_size_stringbuilder.append("<font color='#000000'>"+color+"</font>");
			}
			boolean hasSize=false;
			if(size!=null && !"".equals(size))
			{
				hasSize=true;
				if(hasColor){
					color_and_size_stringbuilder.append(", ");
				}
				color_and_size_stringbuilder.append("<font color='#000000'>"+size+"</font>");
				
			}
			if(!hasColor && !hasSize){
				viewHolder.goods_color_size_textview.setVisibility(View.GONE);
				
			}else{
			String color_and_size=new String(color_and_size_stringbuilder);
			viewHolder.goods_color_size_textview.setVisibility(View.VISIBLE);
			viewHolder.goods_color_size_textview.setText(Html.fromHtml(color_and_size));
			}
			
			if(edit)
			viewHolder.qty_reduce_textview.setOnClickListener(new QtyReduceOnClickListener(viewHolder, cartItem));
			// The old watcher is detached before setText. Otherwise, filling a recycled row with
			// this item's quantity would fire a watcher still bound to the previous item and write
			// that quantity into the other item's database row.
			if(viewHolder.qtyTextWatcher!=null){
				viewHolder.goodsQTYEditText.removeTextChangedListener(viewHolder.qtyTextWatcher);
				viewHolder.qtyTextWatcher=null;
			}
			viewHolder.goodsQTYEditText.setText(cartItem.getGoods_number());
			
			
				if(edit){
					viewHolder.goodsQTYEditText.setOnFocusChangeListener(new QtyEditTextOnFocusChangeListener(viewHolder, cartItem));
				}
			
			
			
			if(edit)
			viewHolder.addImageView.setOnClickListener(new QtyAddOnClickListener(viewHolder, cartItem));
			
			// Shows the unit price converted by rateValue. For 円, DecimalFormat("0") rounds
			// half-even: price 10.5 at rate 110 gives 1155 and prints "1155円", and 1154.5 would
			// print "1154円". Other symbols prefix a two-decimal value, so price 12.5 at rate 1
			// with "$" prints "$12.50". A price or rate that is not numeric makes Double.valueOf
			// throw.
			if("円".equals(currencyValue)){
				Double temp_price=Double.valueOf(cartItem.getPrice())*Double.valueOf(rateValue);
				DecimalFormat decimalFormat = new DecimalFormat("0");  

				String tmp_temp_price = decimalFormat.format(temp_price);
				int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
			viewHolder.goodsPriceTextView.setText(new_price+currencyValue);
			}else{
				viewHolder.goodsPriceTextView.setText(currencyValue+String.format("%.2f", Double.valueOf(cartItem.getPrice())*Double.valueOf(rateValue)));
			
			}
			
			if(edit){
				 viewHolder.add_to_favorite_button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						add_to_favorite(cartItem.getGoods_id());
		            }
		        });
			}
	        // Favorites need a signed-in user, so the button is hidden here again even in edit
	        // mode.
	        if(!UserInformation.getInstance().isLogin(context))
	        	viewHolder.add_to_favorite_button.setVisibility(View.GONE);
			
			return convertView;
		}
		
		
		
		
		/**
		 * Only sets the flag; callers follow it with notifyDataSetChanged so the visible rows are
		 * rebound.
		 */
		public void setEdit(boolean edit) {
			this.edit = edit;
		}




		/**
		 * Views cached per recycled row. qtyTextWatcher records the watcher currently attached to
		 * the quantity field, so that getView and the focus listener can detach it before
		 * attaching another.
		 */
		class ViewHolder{
			TextView qty_reduce_textview;
			ImageView editImageView;
			ImageView goodsImageView;
			TextView goodsNameTextView;
			TextView goods_color_size_textview;
			EditText goodsQTYEditText;
			TextView addImageView;
			TextView goodsPriceTextView;
			Button add_to_favorite_button;
			TextWatcher qtyTextWatcher;
		}
		
		/**
		 * Confirms and deletes one cart item. The position is the one captured when the row was
		 * bound, and it indexes the adapter's list when the item is removed after deletion.
		 */
		class DeleteOneGoodsOnClickListener implements OnClickListener{
			
			CartItem goods_item;
			int position;
			
			DeleteOneGoodsOnClickListener(CartItem goods_item,int position){
				this.goods_item=goods_item;
				this.position=position;
			}

			@Override
			public void onClick(View v) {
				 goods_item.setSelected(true);
				 SimpleDialogFragment.createBuilder(context, getFragmentManager(),new IDialogClickListener() {
						@Override
						public void onPositiveButtonClicked(int requestCode) {
							//remove this goods;
							String rec_id=goods_item.getRec_id();
		                	// An item without rec_id has nothing to send to the server, so only
		                	// its local row is deleted. With a rec_id the server delete needs a
		                	// connection; when offline, neither branch runs and the dialog just
		                	// closes.
		                	if(rec_id==null){
		            			LogUtils.d(TAG, "rec_id:"+rec_id+",rec_id为空时,只针对本地数据库删除此商品.");
		                		// This branch has no matching dismiss message of its own. The
		                		// loading dialog is closed when the reload below runs, by the
		                		// MSG_LOADING_WEB_CART_SUCCEED that get_local_cart_info sends from
		                		// its finally block, or by cart_upload's messages when checkout is
		                		// set.
		                		sendMessage(MSG_DELETE_GOODS);
		                		context.getContentResolver().delete(Cart.CONTENT_URI, "user_id =? and goods_id =? ", new String[]{goods_item.getUser_id(),goods_item.getGoods_id()});
		                		cartItemsLinkedList.remove(position);
		                		get_local_cart_info();
		                	}else if(HttpUtils.isConnected(context))
		                	{
		           			LogUtils.d(TAG, "rec_id:"+rec_id+",rec_id不为空时,网络及本地数据库均删除此商品.");
		                		sendMessage(MSG_DELETE_GOODS);
		                		
	                			// The server delete is sent as a cart upload with an empty
	                			// add-or-modify list and a deletion entry that holds just the user
	                			// id and rec_id. The entry goes into the shared toBeDeletedList,
	                			// which is cleared only on success. After a failure it is
	                			// therefore sent again with the next upload, including one from
	                			// cart_upload.
	                			CartItem deletedCartItem=new CartItem(goods_item.getUser_id(),goods_item.getRec_id());
	                			toBeDeletedList.add(deletedCartItem);
	                			
	                			LinkedList<CartItem> addOrModifyLinkedList=new LinkedList<CartItem>();
	                			try {
	                				CartBusinessUtil.getInstance().cartUpload(context, addOrModifyLinkedList, toBeDeletedList, new CartUploadCallback() {
										
										@Override
										public void onCartUploadSucceed(String result) {

											try {
												// The local row and the list entry are removed only
												// after the server confirmed, and the reload then
												// redraws the list and the totals.
												sendMessage(MSG_DELETE_GOODS_SUCCEED);
				                			toBeDeletedList.clear();
				                			context.getContentResolver().delete(Cart.CONTENT_URI, "user_id =? and goods_id =? ", new String[]{goods_item.getUser_id(),goods_item.getGoods_id()});
			                				cartItemsLinkedList.remove(position);
			                				get_local_cart_info();
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
										
										@Override
										public void onCartUploadFailed(String result) {
											sendMessage(MSG_DELETE_GOODS_FAILED);
											// A null result is treated as a timeout and shown as a
											// toast; any other failure only closes the dialog.
											if(result == null){
												mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
											}
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
	                			
		                		 
		                	}
						}
						@Override
						public void onNegativeButtonClicked(int requestCode) {

						}
					})
					.setMessage(R.string.delete_message).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancel).setRequestCode(42).setTag("custom-tag").show();

			
		         
			}
			
		}
		
		/**
		 * Items whose totalPrice was set by the quantity listeners contribute that stored value,
		 * which already includes rateValue. Other items contribute price × quantity × rateValue. Any parse
		 * failure is swallowed and leaves the labels as they were.
		 */
		protected void calculate_total_price() {
			try {
				double allGoodsPrice=0;
				for(int i=0;i<cartItemsLinkedList.size();i++){

					CartItem cartItem=cartItemsLinkedList.get(i);

					// An item whose quantity was never changed on this screen has no totalPrice,
					// so it is computed here: price "10", quantity "3" and rate "0.9" add 27.0.
					if(cartItem.getTotalPrice()==null){
						Double totalPrice = Double.valueOf(cartItem.getPrice())* Double.valueOf(cartItem.getGoods_number())* Double.valueOf(rateValue);
						allGoodsPrice+=totalPrice;
					}else{
						// The quantity listeners format the stored totalPrice with Locale.US, so
						// its decimal point is one that Double.valueOf can parse.
						double totalPrice=Double.valueOf(cartItem.getTotalPrice());
						allGoodsPrice+=totalPrice;
					}


				}
				// For 円, a total of 1155.5 prints "1156円" under DecimalFormat's half-even
				// rounding; other symbols print a two-decimal amount.
				if("円".equals(currencyValue)){
					DecimalFormat decimalFormat = new DecimalFormat("0");  
					String tmp_temp_price = decimalFormat.format(allGoodsPrice);
					int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
				totalPriceTextView.setText(new_price+"円");
				}else{
					totalPriceTextView.setText(currencyValue+String.format("%.2f", allGoodsPrice));
				}
				
				// The discount preference is a fraction string, and "0" hides both discount rows.
				// allGoodsPrice is already converted by the rate, so the saving needs no further
				// multiplication: "0.05" on 200.00 shows "5% Off" and a saving of 10.00.
				String discount=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_huilv_discount", "0");
				if("0".equals(discount)){
					mobileDiscountLayout.setVisibility(View.GONE);
					totalSavingLayout.setVisibility(View.GONE);
				}else{
					mobileDiscountLayout.setVisibility(View.VISIBLE);
					double new_discount = (Double.valueOf(discount)) * 100;
					// The cast truncates, so a discount of "0.075" shows "7% Off".
					mobileDiscountTextView.setText((int)(new_discount)+"% Off");
					
					totalSavingLayout.setVisibility(View.VISIBLE);
					
					double totalSaving=allGoodsPrice*Double.valueOf(discount);
					if("円".equals(currencyValue)){
						
						
						DecimalFormat decimalFormat = new DecimalFormat("0");  
						String tmp_temp_price = decimalFormat.format(totalSaving);
						int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
					totalSavingTextView.setText(new_price+"円");
					}else{
						totalSavingTextView.setText(currencyValue+String.format("%.2f", totalSaving));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Lowers the quantity by one but never below 1; a field showing "1" leaves everything
		 * unchanged. The field, the database row, the in-memory item and its stored line total are
		 * updated in that order, then the footer is recomputed. If the field has focus, setText
		 * also fires its TextWatcher, which writes the same quantity again.
		 */
		class QtyReduceOnClickListener implements OnClickListener{
			
			ViewHolder holder;
			CartItem goods_item;

			QtyReduceOnClickListener(ViewHolder holder,CartItem goods_item){
				this.holder=holder;
				this.goods_item=goods_item;
			}
			
			@Override
			public void onClick(View v) {
				holder.goodsQTYEditText.getText().toString().length();
				try {
					// Text that is not a whole number, including an empty field, makes
					// Integer.valueOf throw, and the catch below leaves the quantity as it was.
					int qty=Integer.valueOf(holder.goodsQTYEditText.getText().toString().trim());
					if(qty>1){
						String user_id=goods_item.getUser_id();
						String goods_id=goods_item.getGoods_id();

						qty--;
						final int newQty=qty;
						holder.goodsQTYEditText.setText(String.valueOf(newQty));
						
						// Line total in the display currency: price 12.5, quantity 2 and rate 1
						// give 25.0, which is stored as "25.00".
						double totalPrice=Double.valueOf(goods_item.getPrice()) *Double.valueOf(newQty)*Double.valueOf(rateValue);
					

						CartFragment.this.update_db_qty(user_id, goods_id,String.valueOf(newQty));
						
						goods_item.setGoods_number(String.valueOf(newQty));
						goods_item.setTotalPrice(String.format(Locale.US, "%.2f", totalPrice));
						
						calculate_total_price();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		/**
		 * Raises the quantity by one with a ceiling of 100. 99 becomes 100, and 100 stays 100,
		 * though the database row and the totals are still rewritten. Non-numeric text is
		 * swallowed by the catch, as in the reduce listener.
		 */
		class QtyAddOnClickListener implements OnClickListener{

			ViewHolder holder;
			CartItem goods_item;

			QtyAddOnClickListener(ViewHolder holder,CartItem goods_item){
				this.holder=holder;
				this.goods_item=goods_item;
			}

			@Override
			public void onClick(View v) {
				try {
					int qty=Integer.valueOf(holder.goodsQTYEditText.getText().toString().trim());
					qty++;
					int newQty=qty;
					if(newQty>100){
						newQty=100;
					}
					String user_id=goods_item.getUser_id();
					String goods_id=goods_item.getGoods_id();
					holder.goodsQTYEditText.setText(String.valueOf(newQty));
					
					double totalPrice=Double.valueOf(goods_item.getPrice()) *Double.valueOf(newQty)*Double.valueOf(rateValue);
					CartFragment.this.update_db_qty(user_id, goods_id,String.valueOf(newQty));
					goods_item.setGoods_number(String.valueOf(newQty));
					
					goods_item.setTotalPrice(String.format(Locale.US, "%.2f", totalPrice));
					calculate_total_price();

					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		/**
		 * Installs a TextWatcher when the quantity field gains focus, so that typed values are
		 * saved as they change. The watcher stays attached after focus is lost, until getView
		 * rebinds the row or the field gains focus again and replaces it.
		 */
		class QtyEditTextOnFocusChangeListener implements OnFocusChangeListener{

			ViewHolder viewHolder;
			CartItem goods_item;
			
			QtyEditTextOnFocusChangeListener(ViewHolder viewHolder,CartItem goods_item){
				this.viewHolder=viewHolder;
				this.goods_item=goods_item;
			}
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){//得到焦点后,edittext添加监听事件
					if(viewHolder.qtyTextWatcher!=null)
						viewHolder.goodsQTYEditText.removeTextChangedListener(viewHolder.qtyTextWatcher);
					viewHolder.qtyTextWatcher=new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {

						}
						
						@Override
						public void afterTextChanged(Editable s) {
							String textwatch_qty=s.toString().trim();

							// An emptied field saves quantity 1 for the item, while the field
							// itself stays empty.
							if("".equals(textwatch_qty)){//如果为空时,改成1
								int qty=Integer.valueOf("1");
								String user_id=goods_item.getUser_id();
								String goods_id=goods_item.getGoods_id();
								
								double totalPrice=Double.valueOf(goods_item.getPrice()) *Double.valueOf(qty)*Double.valueOf(rateValue);
								CartFragment.this.update_db_qty(user_id, goods_id,String.valueOf(qty));
								goods_item.setGoods_number(String.valueOf(qty));
								goods_item.setTotalPrice(String.format(Locale.US, "%.2f", totalPrice));
								
								calculate_total_price();


                        }else {//不为空时判断是否改变数量，并刷新.
                        	
                        	// A 0 is saved as 1 without rewriting the field. A value above 100 is
                        	// written back as "100"; that setText fires this watcher again, which
                        	// saves 100, and then the outer call saves 100 once more. Typing "250"
                        	// therefore ends with "100" in both the field and the database.
                        	int qty=Integer.valueOf(textwatch_qty);
                        	if(qty==0)
                        		qty=1;
                        	if(qty>100){
                        		qty=100;
                        		viewHolder.goodsQTYEditText.setText(String.valueOf(qty));
                        	}
                        	String user_id=goods_item.getUser_id();
							String goods_id=goods_item.getGoods_id();
							
							double totalPrice=Double.valueOf(goods_item.getPrice()) *Double.valueOf(qty)*Double.valueOf(rateValue);
							CartFragment.this.update_db_qty(user_id, goods_id,String.valueOf(qty));
							goods_item.setGoods_number(String.valueOf(qty));
							goods_item.setTotalPrice(String.format(Locale.US, "%.2f", totalPrice));
							
							calculate_total_price();
						}
						}
					};
					viewHolder.goodsQTYEditText.addTextChangedListener(viewHolder.qtyTextWatcher);
					
				}
				
		       	
			}
		}
		
		/**
		 * Opens this item's goods detail by replacing the cart frame and adding the transaction to
		 * the back stack, so Back returns to the cart. Without a connection the tap does nothing.
		 */
		class DetailGoodsOnClickListener implements OnClickListener{

			Context context;
			CartItem goods_item;

			public DetailGoodsOnClickListener(Context context,CartItem goods_item){
			
				this.context=context;
				this.goods_item=goods_item;
			}

			@Override
			public void onClick(View v) {
				if(HttpUtils.isConnected(context)){
	        		setReplaced(true);
	        		GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
	        		Bundle arguments = new Bundle();
	        		arguments.putString("goods_id", goods_item.getGoods_id());
	        		arguments.putBoolean("need_get_multiple_goods_info", true);//需要获取详细信息,价格,图片等数据
	        		goodsDetailFragment.setArguments(arguments);
	        		FragmentManager fragmentManager = getFragmentManager();
	        		fragmentManager.beginTransaction()
	        		.replace(R.id.cart_fragment_framelayout, goodsDetailFragment, "goods_detail_fragment")
	        		.addToBackStack("entrance_cart_fragment")
	        		.commit();

	        	}

			}
			
		}
		
	}
	
	/**
	 * Footer views found in setupControlers: the total price, the optional mobile discount and
	 * saving rows, and the checkout button, whose enabled state follows edit mode.
	 */
	LinearLayout totalSavingLayout;
	TextView totalSavingTextView;
	
	LinearLayout footerViewLayout;
	LinearLayout mobileDiscountLayout;
	TextView mobileDiscountTextView;
	
	Button footViewCheckOutButton;
	
	/**true:has footerview*/
	boolean mHasFootView = false;
	
	/**
	 * Rebuilt by every non-empty get_local_cart_info run. It is null until the first such load,
	 * which is why the currency handler checks it.
	 */
	AllGoodsAdapter allGoodsAdapter;
	
	LayoutInflater layoutInflater;
	
	TextView totalPriceTextView;
	
	/**保存所有商品信息**/
	LinkedList<CartItem> cartItemsLinkedList=new LinkedList<CartItem>();
	/**存放要删除的商品***/
	ArrayList<CartItem> toBeDeletedList=new ArrayList<CartItem>();
	
	/** when true,should upload local cart to web cart*/
	boolean checkout=false;
	
	/**
	 * Set when the goods detail replaces the cart; read through isReplaced.
	 */
	boolean replaced=false;
	
	/**
	 * True from setupControlers until onDetach; dismissProgressDialog checks it before touching
	 * the dialog.
	 */
	boolean fragmentRunning=false;
	
	/** when true, the order page is opened after the cart upload succeeds*/
	boolean needOrderPay=false;

	/**
	 * Set true by the signed-out start, by the end or failure of the web merge, and by reloads,
	 * retries and leaving edit mode.
	 */
	boolean can_get_local_cart_info =false;//为true时才执行get_local_cart_info操作.
	
	/**
	 * Views for the failed-sync screen that cart_upload swaps in for the normal list when the
	 * server rejects some goods; hideSynchFaildView swaps them back.
	 */
	ListView m_synch_fail_goods_listview;
	Button m_apply_to_manage_fail_goods_button;
	LinearLayout m_synch_fail_goods_layout;
	LinearLayout m_normal_goods_layout;
	LinearLayout m_footerview_checkout_layout;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. Worker threads post to it to run view updates there, and sendMessage uses it
	 * to open and close the progress dialog.
	 */
	private Handler mHandler=new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_CHECKING_OUT:
			case MSG_LOADING_WEB_CART:
			case MSG_DELETE_GOODS:
			case MSG_LOADING_LOCAL_CART:
			case MSG_ADD_TO_FAVORITE:
			case MSG_MANAGE_FAIL_GOODS:
				showProgressDialog(msg.what);
				break;
				
			case MSG_CHECK_OUT_FAILED:
			case MSG_CHECK_OUT_SUCCEED:
			case MSG_LOADING_WEB_CART_SUCCEED:
			case MSG_LOADING_WEB_CART_FAILED:
			case MSG_DELETE_GOODS_FAILED:
			case MSG_DELETE_GOODS_SUCCEED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
		
	};
	
	/**
	 * Reacts to app-wide cart broadcasts while the view exists; onCreateView registers it and
	 * onDestroyView removes it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "接收到广播,action:"+action);
			// Re-reads the currency preferences, rebinds the rows with the new prices and reloads
			// from the database to recompute the footer. The reload is skipped while the gate flag
			// is false.
			if(action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")){
				
				
				rateName=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
				rateValue=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
				currencyValue=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
				
				if(allGoodsAdapter!=null){
					allGoodsAdapter.notifyDataSetChanged();
				}
				get_local_cart_info();
				
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_RELOAD_CART_INFO")){
				reload_cart_info();
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")){//未取得网络链接时,只需要关掉加载对话框.
				dismissProgressDialog(-1);
			}
			else if(action.equals("com.valvato.app.sammydress.action.ACTION_GET_LOCAL_CART_INFO")){
				
				// get_local_cart_info only checks the gate and posts its work to mHandler, so the
				// query and the view updates still run on mHandler's thread, not on this new one.
				Thread newThread=new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						get_local_cart_info();
					}
				});
				newThread.start();
			
				
				
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_SHOPPING_NOW")){
				shoppingNow();
			}
			else if(action.equals("com.valvato.app.sammydress.action.ACTION_SWITCH_TO_ACCOUNT")){
				
				// Switches tabs by checking the account radio button in the host MainActivity; a
				// host of any other type makes the cast throw.
				RadioButton accountRadioButton=(RadioButton)((MainActivity)getActivity()).findViewById(R.id.account_radiobutton);
		         accountRadioButton.setChecked(true);
				
			}
		}

	};
	
	/**
	 * Retry handler for the empty view: it hides the retry panel, shows the loading panel and runs
	 * the full web merge. checkout is set so the merged local cart is uploaded at the end, and
	 * needOrderPay is cleared so a successful upload only shows a toast.
	 */
	class ClickToRefreshOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			CartFragment.this.click_to_refresh_view.setVisibility(View.GONE);
			 CartFragment.this.loading_data_view.setVisibility(View.VISIBLE);
			 CartFragment.this.setCheckout(true);
             CartFragment.this.setNeedOrderPay(false);
             CartFragment.this.get_webcart_info();
			
		}
		
	}

	/**
	 * Binds the views, wires the listeners and reads the currency settings. It also marks the
	 * fragment as running, which dismissProgressDialog checks.
	 */
	private void setupControlers(View view) {
		fragmentRunning=true;
		context=getActivity();
		mToast=new CustomToast(context);
		layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		m_normal_goods_layout=(LinearLayout)view.findViewById(R.id.normal_goods_layout);
		mAllGoodsListView=(ListView)view.findViewById(R.id.all_goods_listview);
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view=emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view=emptyView.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button=(Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		mAllGoodsListView.setEmptyView(emptyView);
		// The empty view starts as the loading panel when a connection exists; offline it shows
		// the retry panel instead.
		if(HttpUtils.isConnected(context))
			setEmptyViewVisibility(View.VISIBLE);
		else
		{	loading_data_view.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
		}
		
		// The footer counts as absent until get_local_cart_info loads a non-empty cart.
		mHasFootView = false;
		footerViewLayout=(LinearLayout)view.findViewById(R.id.cart_page_listview_bottom_id);
		
		m_footerview_checkout_layout=(LinearLayout)view.findViewById(R.id.footerview_checkout_layout);
		totalPriceTextView=(TextView) view.findViewById(R.id.total_price_textview);
		mobileDiscountLayout=(LinearLayout)view.findViewById(R.id.mobile_discount_layout);
		mobileDiscountTextView=(TextView)view.findViewById(R.id.mobile_discount_textview);
		totalSavingLayout=(LinearLayout)view.findViewById(R.id.total_saving_layout);
		totalSavingTextView=(TextView)view.findViewById(R.id.total_saving_textview);
		footViewCheckOutButton = (Button)view.findViewById(R.id.checkout_button);
		
		mNothingCartInfoLinearLayout=(LinearLayout)view.findViewById(R.id.nothing_cart_info_linearlayout);
		mShoppingNowButton=(Button)view.findViewById(R.id.shopping_now_button);
		mShoppingNowButton.setOnClickListener(this);
		mNothingCartInfoLinearLayout.setVisibility(View.GONE);
		
		mEditCartButton=(Button)view.findViewById(R.id.edit_cart_button);
		// The edit button stays hidden until a non-empty cart loads; get_local_cart_info then
		// shows it and attaches the click listener.
		mEditCartButton.setVisibility(View.INVISIBLE);
		
		mTopbarCheckoutButton=(Button)view.findViewById(R.id.topbar_sync_cart_button);
		mTopbarCheckoutButton.setOnClickListener(this);
		
		if(UserInformation.getInstance().isLogin(context)){
			mTopbarCheckoutButton.setVisibility(View.VISIBLE);
		}else{
			mTopbarCheckoutButton.setVisibility(View.INVISIBLE);
		}
		
		
		emptyCartTextView=(TextView)view.findViewById(R.id.textView1);

		
		SpannableStringBuilder style=new SpannableStringBuilder(emptyCartTextView.getText()
				.toString());
		
		//设置颜色,start,end.
		ForegroundColorSpan red=new ForegroundColorSpan(Color.RED);
		// Colors characters 24 to 28 of the empty-cart text red; the span end is exclusive, and
		// setSpan throws if the layout text is shorter than 29 characters.
		style.setSpan(red, 24, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		emptyCartTextView.setText(style);
		
		//错误展示界面处理
		m_synch_fail_goods_layout=(LinearLayout)view.findViewById(R.id.synch_fail_goods_layout);
		
		m_synch_fail_goods_listview=(ListView)view.findViewById(R.id.synch_fail_goods_listview);
		m_synch_fail_goods_layout.setVisibility(View.GONE);
		
		
  	    m_apply_to_manage_fail_goods_button=(Button)view.findViewById(R.id.manage_fail_goods_button);
  	  m_apply_to_manage_fail_goods_button.setOnClickListener(this);

		// The defaults apply when no currency has been chosen: rate "1" with "$" shows base prices
		// unchanged.
		rateName=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
		rateValue=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
		currencyValue=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shopping_now_button:
			shoppingNow();
			break;
			
		case R.id.edit_cart_button:
			// The button's tag, not its text, drives the toggle. String.valueOf turns a missing
			// tag into "null", which matches neither branch.
			String tag=String.valueOf(mEditCartButton.getTag());
			LogUtils.d("CartBusinessUtil", "mEditCartButton tag:"+tag);
			if("Edit".equals(tag))
			{
				// editting_cart outlives the adapter, so get_local_cart_info can put a freshly
				// built adapter back into edit mode. Both checkout buttons are disabled while
				// editing.
				editting_cart=true;
				allGoodsAdapter.setEdit(true);
				mEditCartButton.setText("Done");
				mEditCartButton.setTag("Done");
				allGoodsAdapter.notifyDataSetChanged();
				//结算和付款按钮不可用.
				footViewCheckOutButton.setEnabled(false);
				footViewCheckOutButton.setBackgroundResource(R.drawable.ad_cart_disable);
				footViewCheckOutButton.setPadding(0,0,0,0);
				
				mTopbarCheckoutButton.setEnabled(false);
				mTopbarCheckoutButton.setBackgroundResource(R.drawable.ad_cart_disable);
				mTopbarCheckoutButton.setPadding(0,0,0,0);
				mTopbarCheckoutButton.setTextColor(getResources().getColor(R.color.white));
				
				
			}
			else if("Done".equals(tag))
			{
				// Leaving edit mode clears checkout and needOrderPay so the reload does not
				// upload, opens the gate and reloads from the database. The dialog opened on the
				// worker thread is closed by the MSG_LOADING_WEB_CART_SUCCEED that the reload
				// sends when it finishes.
				editting_cart=false;
				setCheckout(false);
                setNeedOrderPay(false);
				setCan_get_local_cart_info(true);
                Thread newThread=new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendMessage(MSG_LOADING_LOCAL_CART);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						get_local_cart_info();
						
					}
				});
				newThread.start();
			}
			break;
			
		// Manual sync merges with the server, reloads and uploads, then shows a success toast
		// because needOrderPay is false. Offline the tap does nothing.
		case R.id.topbar_sync_cart_button:
			if(HttpUtils.isConnected(context)){
				setCheckout(true);
				setNeedOrderPay(false);
				loadingWebcart();
			}
			
			break;

		// Checkout asks a signed-out user to log in first, with the result handled under
		// REQUEST_CODE_LOGIN. A signed-in user gets merge, reload and upload, followed by the
		// address or order screen. Offline the tap does nothing.
		case R.id.checkout_button:
			//check if login
			LogUtils.d(TAG, "clicked checkout button");
			
			if(HttpUtils.isConnected(context)){
				boolean isLogin=UserInformation.getInstance().isLogin(context);
				if(!isLogin){
					Intent loginIntent=new Intent(context,LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
				}else{
					setCheckout(true);
	                setNeedOrderPay(true);
					loadingWebcart();
				}
			}

			break;
		}

	}

	/**
	 * True while the cart is in edit mode. get_local_cart_info reapplies edit mode after each
	 * reload and clears the flag when the cart comes back empty.
	 */
	boolean editting_cart=false;
	/**
	 * Switches to the home tab by checking its radio button in the host MainActivity.
	 */
	private void shoppingNow() {
		RadioButton homeRadioButton=(RadioButton)((MainActivity)getActivity()).findViewById(R.id.home_radiobutton);
         homeRadioButton.setChecked(true);
		
	}

	/** goods upload to web cart*/
	private void cart_upload() {
		
		// Uploads the whole current list as items to add or modify, together with the pending
		// deletions. Without a connection it only closes the dialog.
		if(!HttpUtils.isConnected(context)){
			dismissProgressDialog(-1);
		
		}else{
			
			try {
				
				CartBusinessUtil.getInstance().cartUpload(context, cartItemsLinkedList, toBeDeletedList, new CartUploadCallback() {
					@Override
					public void onCartUploadSucceed(String result) {
						
						LogUtils.d(TAG, "执行购物车上传操作成功.");
						sendMessage(MSG_CHECK_OUT_SUCCEED);
						hideSynchFaildView();
						
						// Marks every uploaded item and the user's database rows as "has been
						// uploaded". get_webcart_info later deletes local rows with this status
						// that the server cart no longer lists, while rows without it are kept.
						toBeDeletedList.clear();
						Iterator<CartItem>	iterator=	cartItemsLinkedList.iterator();
						while(iterator.hasNext()){
							CartItem cartItem=iterator.next();
							cartItem.setData_from("has been uploaded");
						}
						
						String newStatu="has been uploaded";
						CartBusinessUtil.getInstance().updateCartStatu(context, UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""), newStatu);
						
						
						// With needOrderPay set and no saved address id, the user goes to
						// AddressSelectionActivity, and its OK result opens the order page in
						// onActivityResult. With a saved address the order page opens directly.
						if(isNeedOrderPay()){
							if("".equals(UserInformation.getInstance().getStringByPrefsKey(context, "prefs_goods_address_id", ""))){
								  Intent intent = new Intent(context, AddressSelectionActivity.class); 
				            	  intent.putExtra("address_id", "");
				            	  startActivityForResult(intent, REQUESTCODE_CONFIRM_ADDRESS);
				        		
							}else
							{
								LogUtils.d(TAG, "上传操作成功后,准备跳转至订单页");
								Intent intent=new Intent(context,OrderInformationActivity.class);
								intent.putExtra("old_order", false);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent,REQUESTCODE_TO_PAY);
							}
						
						}else{
						mToast.show(context.getString(R.string.sammydress_succeed), Toast.LENGTH_SHORT);
						}
						
					}

					@Override
					public void onCartUploadFailed(String result) {
						
						sendMessage(MSG_CHECK_OUT_FAILED);
						LogUtils.d(TAG, "执行购物车上传操作失败.");
						if(result == null){
							mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
						}
						//提交失败的商品列表
						try {
							// The failure body is read as {"msg":[...]}, where each entry carries
							// either "out_of_stock" as "goods_id|available" or "not_on_sale" as a
							// bare goods id. For example, "123|2" means goods 123 with 2 still
							// available. A body that is not JSON throws, and the catch leaves the
							// normal cart on screen.
							if(result!=null){
							JSONObject cartUpload_jsonobject=new JSONObject(result);
							if(cartUpload_jsonobject.has("msg"))
							{
								JSONArray msg_jsonarray=cartUpload_jsonobject.getJSONArray("msg");
								// List for SynchFailedGoodsAdapter in a fixed order: a header
								// item, then one quantity-limit heading followed by out-of-stock
								// goods, then one not-available heading followed by goods off
								// sale. The adapter tells these rows apart by which of the strings
								// passed to CartItem are non-null.
								final ArrayList<CartItem> synch_failed_goods=new ArrayList<CartItem>();

								String	synch_failed_title=context.getString(R.string.cart_synch_failed_title);
								String	synch_failed_content=context.getString(R.string.cart_synch_failed_content2);
								String attention_qty_limit=null;
								String attention_not_available=null;
								
								CartItem sync_failed_item=new CartItem(synch_failed_title,synch_failed_content,attention_qty_limit,attention_not_available);
								synch_failed_goods.add(sync_failed_item);
								
								//out_of_stock item begin
								String out_of_stock_str;
								boolean if_added_out_of_stock_goods=false;
								for (int i = 0; i < msg_jsonarray.length(); i++) {
									JSONObject msg_jsonobject=msg_jsonarray.optJSONObject(i);
									if(msg_jsonobject.has("out_of_stock"))
									{
										if(!if_added_out_of_stock_goods){
											LogUtils.d(TAG, "存在数量受限的商品.");
											
											synch_failed_title=null;
											synch_failed_content=null;
											attention_qty_limit=context.getString(R.string.cart_qty_limit);
											attention_not_available=null;
											
											CartItem qty_limit_goods_item=new CartItem(synch_failed_title,synch_failed_content,attention_qty_limit,attention_not_available);
											synch_failed_goods.add(qty_limit_goods_item);
											
											if_added_out_of_stock_goods=true;
										}
										
										out_of_stock_str=msg_jsonobject.getString("out_of_stock");
										
										Iterator<CartItem>	iterator=	cartItemsLinkedList.iterator();
										
										while(iterator.hasNext()){
											CartItem cartItem=iterator.next();
											String goods_id=cartItem.getGoods_id();
											// Compares against the part before "|". A value
											// without "|" makes substring throw, which abandons
											// the whole failure view through the outer catch. Only
											// the first cart item with that goods id is copied.
											if(goods_id.equals(out_of_stock_str.substring(0, out_of_stock_str.indexOf("|"))))
											{
												// The copy carries the raw out_of_stock string, so
												// the adapter can show and enforce the available
												// quantity.
												CartItem out_of_stock_item=new CartItem(cartItem.getId(),//db _id.
														cartItem.getGoods_id(),
														cartItem.getGoods_img(),
														cartItem.getGoods_name(),
														cartItem.getColor(),
														cartItem.getSize(),
														cartItem.getGoods_number(),
														cartItem.getPrice(),
														cartItem.getLast_modified(),
														cartItem.getRec_id(),
														cartItem.getUser_id(),
														cartItem.getData_from(),
														cartItem.getDrawable(),
														out_of_stock_str,
														null);
												
												synch_failed_goods.add(out_of_stock_item);
												break;
											}
										}
										
									}

								}


								//out_of_stock item end

								//not_on_sale item begin
								String not_on_sale_str;
								boolean if_added_available_goods=false;
								for (int i = 0; i < msg_jsonarray.length(); i++) {
									JSONObject msg_jsonobject=msg_jsonarray.optJSONObject(i);
									if(msg_jsonobject.has("not_on_sale"))
									{
										if(!if_added_available_goods){
											LogUtils.d(TAG, "存在下架的商品.");
											
											synch_failed_title=null;
											synch_failed_content=null;
											attention_qty_limit=null;
											attention_not_available=context.getString(R.string.cart_not_available);
											CartItem qty_limit_goods_item=new CartItem(synch_failed_title,synch_failed_content,attention_qty_limit,attention_not_available);
											synch_failed_goods.add(qty_limit_goods_item);
											
											if_added_available_goods=true;
										}
										
										not_on_sale_str=msg_jsonobject.getString("not_on_sale");
										
										Iterator<CartItem>	iterator=	cartItemsLinkedList.iterator();
										
										while(iterator.hasNext()){
											CartItem cartItem=iterator.next();
											String goods_id=cartItem.getGoods_id();
											// not_on_sale holds the goods id itself, so it is
											// compared whole.
											if(goods_id.equals(not_on_sale_str))
											{
												CartItem not_on_sale_item=new CartItem(cartItem.getId(),//db _id.
														cartItem.getGoods_id(),
														cartItem.getGoods_img(),
														cartItem.getGoods_name(),
														cartItem.getColor(),
														cartItem.getSize(),
														cartItem.getGoods_number(),
														cartItem.getPrice(),
														cartItem.getLast_modified(),
														cartItem.getRec_id(),
														cartItem.getUser_id(),
														cartItem.getData_from(),
														cartItem.getDrawable(),
														null,
														not_on_sale_str);
												
												synch_failed_goods.add(not_on_sale_item);
												break;
											}
										}
										
									}

								}


								//not_on_sale item end
	                
		                //界面处理
		                 mEditCartButton.setEnabled(false);
		                // Swaps the normal list and the checkout footer for the failed-goods list;
		                // editing stays disabled until hideSynchFaildView restores the normal
		                // layout.
		                m_normal_goods_layout.setVisibility(View.GONE);
						m_synch_fail_goods_layout.setVisibility(View.VISIBLE);
						m_footerview_checkout_layout.setVisibility(View.GONE);
						m_apply_to_manage_fail_goods_button.setVisibility(View.VISIBLE);
						// Resolves the failed goods. Rows that are off sale and rows with nothing
						// available are deleted locally, and the rest are cut to the available
						// quantity and uploaded again. hideSynchFaildView runs when nothing needs
						// uploading or the upload succeeds; an upload failure is only logged and
						// the failure view stays.
						m_apply_to_manage_fail_goods_button.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(HttpUtils.isConnected(context))
									try {
										showProgressDialog(MSG_MANAGE_FAIL_GOODS);
										int deleted_goods_count=0;
										// The header and heading items carry neither failure
										// string, so both loops skip them.
										for(CartItem failed_good:synch_failed_goods){
											if(failed_good.getNot_on_sale_str()!=null)
											{
												int deleted_row_count = context.getContentResolver().delete(Cart.CONTENT_URI, "goods_id=? and user_id=?", new String[]{failed_good.getGoods_id(),UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "")});
												deleted_goods_count+=deleted_row_count;
											}
											
										}
										LogUtils.d(TAG, "删除了"+deleted_goods_count+"个商品.");
										
										LinkedList<CartItem> to_add_or_modify_goods=new LinkedList<CartItem>();
										
										for(CartItem failed_good:synch_failed_goods){
											String out_of_stock_str=failed_good.getOut_of_stock_str();
											if(out_of_stock_str!=null)
												
												if("0".equals(out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1)))
													{
													
													context.getContentResolver().delete(Cart.CONTENT_URI, "goods_id=? and user_id=?", new String[]{failed_good.getGoods_id(),UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "")});
												}else{
													String available_qty=out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1);
													// Goods_number "5" with "123|2" becomes 2 in the
													// item and in the database; a quantity already at or
													// below the limit is kept.
													if(Integer.valueOf(failed_good.getGoods_number())>Integer.valueOf(available_qty)){
														failed_good.setGoods_number(available_qty);
														update_db_qty(failed_good.getUser_id(), failed_good.getGoods_id(), available_qty);
													}
													to_add_or_modify_goods.add(failed_good);
												}
										}
										
										ArrayList<CartItem> to_delete_goods=new ArrayList<CartItem>();
										
										int to_add_or_modify_goods_size=to_add_or_modify_goods.size();
										LogUtils.d(TAG, "用户共有"+to_add_or_modify_goods_size+"个商品数量受限");
										
										if(to_add_or_modify_goods_size>0){
											CartBusinessUtil.getInstance().cartUpload(context, to_add_or_modify_goods, to_delete_goods, new CartUploadCallback() {
												
												@Override
												public void onCartUploadSucceed(String result) {
													hideSynchFaildView();
												}
												
												@Override
												public void onCartUploadFailed(String result) {
													LogUtils.d(TAG, "apply to manage fail goods,result:"+result);
												}
											});
										}else{
											hideSynchFaildView();
										}
									
										// The dialog closes as soon as the upload has been
										// started, without waiting for its result.
										dismissProgressDialog(-1);
										
									}catch (Exception e) {
										e.printStackTrace();
									}
								
							}
						});
		               
		                 // A new adapter receives the failed list on every rejected upload.
		                 SynchFailedGoodsAdapter synchFailedGoodsAdapter=new SynchFailedGoodsAdapter(context);
		                synchFailedGoodsAdapter.setFailedGoods(synch_failed_goods);
		                if (synch_failed_goods !=null) {
							for (int i = 0; i < synch_failed_goods.size(); i++) {
								LogUtils.d(TAG, synch_failed_goods.get(i).toString());
								
							}
							
						}
		                m_synch_fail_goods_listview.setAdapter(synchFailedGoodsAdapter);
		                synchFailedGoodsAdapter.notifyDataSetChanged();
							
			                
			                
			            					}
						
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
		
	}


	 /**
	  * Writes the new quantity and a last_modified in seconds to every row for this user and goods
	  * id. Seconds match the server timestamps that get_webcart_info compares against, so a local
	  * edit newer than the server's last change keeps the local quantity in the next merge.
	  */
	 protected void update_db_qty(String user_id, String goods_id, String newGoodsNumber) {
		  ContentValues values=new ContentValues();
		  values.put("goods_number", newGoodsNumber);
		  values.put("last_modified", String.valueOf(TimeUtils.getCurrentTimeInLong()/1000));
		  context.getContentResolver().update(Cart.CONTENT_URI, values, "user_id =? and goods_id =?", new String[]{user_id,goods_id});
	}

	 

	 /** loads the local cart from the database and shows it; uploads it afterwards when checkout is set **/
	private void get_local_cart_info() {
		
		// A closed gate means the web merge has not finished writing the database, so nothing is
		// loaded and no message is sent.
		if(!isCan_get_local_cart_info()){
			LogUtils.d(CartFragment.TAG, "获取网络购物车数据操作未完成,退出执行获取本地数据库操作.");
		}else{
			LogUtils.d(CartFragment.TAG, "开始执行获取本地数据库操作.");
			// All work is posted to mHandler, so this method can be called from worker threads
			// while the query and every view update run on mHandler's thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Cursor cursor=null;
					boolean clicked_checkout=false;
					try {
						mEditCartButton.setText("Edit");
						mEditCartButton.setTag("Edit");
						
						mTopbarCheckoutButton.setEnabled(true);
						mTopbarCheckoutButton.setBackgroundResource(R.drawable.btn_edit_cart);
						mTopbarCheckoutButton.setPadding(0,0,0,0);
						mTopbarCheckoutButton.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector)); 
						
						// A footer hidden by an earlier empty load resets mHasFootView, so it is
						// shown again further down.
						if(footerViewLayout.getVisibility()==View.GONE){
							mHasFootView = false;
						}
						
						// Signed-out carts are stored under user_id "0"; after login,
						// onActivityResult moves those rows to the real user id.
						String user_id="0";//未登录用户 ,user_id默认为0
						boolean isLogin=UserInformation.getInstance().isLogin(context);
						if(isLogin){
							user_id=UserInformation.getInstance().getStringByPrefsKey(getActivity(), "prefs_user_id", "");
							
						}
						String[] projection = new String[]{"_id","color","size","price","data_from","goods_name","goods_img","last_modified" 
								,"user_id","goods_number","goods_id","rec_id"};
						cursor=context.getContentResolver().query(Cart.CONTENT_URI, projection, "user_id=?", new String[]{user_id}, null);
						
						if(cursor!=null){
							int count=cursor.getCount();
							
							if(count>0){
								LogUtils.d(TAG, "本地购物车有"+count+"个商品,显示其商品数据.");
								mAllGoodsListView.setVisibility(View.VISIBLE);
								setEmptyViewVisibility(View.GONE);
								footerViewLayout.setVisibility(View.VISIBLE);
								mNothingCartInfoLinearLayout.setVisibility(View.GONE);
								mEditCartButton.setVisibility(View.VISIBLE);

								// A new list object is built on every load, and a new adapter is
								// created for it further down; the previous adapter keeps pointing
								// at the previous list.
								cartItemsLinkedList.clear(); 
								cartItemsLinkedList=new LinkedList<CartItem>();
								double totalPrice = 0;
								cursor.moveToFirst();
								String color,size,price,data_from,goods_name,goods_img,last_modified,user_id_from_db,goods_number,goods_id,rec_id;
								while(!cursor.isAfterLast()){
									String id=cursor.getString(cursor.getColumnIndex("_id"));
									color=cursor.getString(cursor.getColumnIndex("color"));
									size=cursor.getString(cursor.getColumnIndex("size"));
									price=cursor.getString(cursor.getColumnIndex("price"));//单件商品的价格,保存在本地数据库.
									data_from=cursor.getString(cursor.getColumnIndex("data_from"));
									goods_name=cursor.getString(cursor.getColumnIndex("goods_name"));
									goods_img=cursor.getString(cursor.getColumnIndex("goods_img"));
									last_modified=cursor.getString(cursor.getColumnIndex("last_modified"));
									user_id_from_db=cursor.getString(cursor.getColumnIndex("user_id"));
									goods_number=cursor.getString(cursor.getColumnIndex("goods_number"));
									goods_id=cursor.getString(cursor.getColumnIndex("goods_id"));
									rec_id=cursor.getString(cursor.getColumnIndex("rec_id"));
									
									// Each load gives every item a new random placeholder, which
									// is shown until its image finishes loading.
									Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
									CartItem cartItem=null;
									
									cartItem=new CartItem(id,goods_id,goods_img, goods_name, color, size, goods_number, price, last_modified,rec_id,user_id_from_db,data_from,drawable);
									cartItemsLinkedList.add(cartItem);
									// Sums in the base currency; rateValue is applied only when
									// the total is displayed. Price "12.5" with quantity "2" adds
									// 25.0.
									totalPrice+=Double.valueOf(price)*Double.valueOf(goods_number);
									
									cursor.moveToNext();
								}
								if(cartItemsLinkedList!=null){
									LogUtils.d(TAG, "本地购物车有"+cartItemsLinkedList.size()+"个商品，总价:"+totalPrice);
								}
								//初始化左下角总体信息
								
								if("円".equals(currencyValue)){
									// For 円, 25.0 at rate 110 gives 2750.0 and prints "2750円";
									// other symbols print two decimals, such as "$25.00" at rate
									// 1.
									Double temp_totalPrice=totalPrice*Double.valueOf(rateValue);
									DecimalFormat decimalFormat = new DecimalFormat("0");  
									String tmp_temp_price = decimalFormat.format(temp_totalPrice);
									int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
								totalPriceTextView.setText(new_price+currencyValue);
								}else{
									totalPriceTextView.setText(currencyValue+String.format("%.2f", totalPrice*Double.valueOf(rateValue)));
								}
								
								String discount=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_huilv_discount", "0");
								if("0".equals(discount)){
									mobileDiscountLayout.setVisibility(View.GONE);
									totalSavingLayout.setVisibility(View.GONE);
								}else{
									mobileDiscountLayout.setVisibility(View.VISIBLE);
									double new_discount = (Double.valueOf(discount)) * 100;
									mobileDiscountTextView.setText((int)(new_discount)+"% Off");
									
									totalSavingLayout.setVisibility(View.VISIBLE);
									
									// Here the saving is taken from the base total and converted
									// afterwards: base 100, discount "0.1" and rate "0.9" with "€"
									// show "€9.00".
									double totalSaving=totalPrice*Double.valueOf(discount);
									if("円".equals(currencyValue)){
										
										Double temp_totalSaving=totalSaving*Double.valueOf(rateValue);
										DecimalFormat decimalFormat = new DecimalFormat("0");  
										String tmp_temp_price = decimalFormat.format(temp_totalSaving);
										int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
									totalSavingTextView.setText(new_price+currencyValue);
									}else{
										totalSavingTextView.setText(currencyValue+String.format("%.2f", Double.valueOf(rateValue)*totalSaving));
									}
								}
								
								// The footer checkout button is re-enabled and rewired on each
								// non-empty load, undoing the disabled look set in edit mode.
								footViewCheckOutButton.setEnabled(true);
								footViewCheckOutButton.setBackgroundResource(R.drawable.red_button_selector);
								footViewCheckOutButton.setPadding(0,0,0,0);
								footViewCheckOutButton.setOnClickListener(CartFragment.this);
								
								if (!mHasFootView && count > 0) {
									mHasFootView = true;
									footerViewLayout.setVisibility(View.VISIBLE);
								}
								mEditCartButton.setVisibility(View.VISIBLE);
								mEditCartButton.setOnClickListener(CartFragment.this);
								mEditCartButton.setTag("Edit");

								// A fresh adapter starts outside edit mode; the editting_cart
								// block below restores edit mode when needed.
								allGoodsAdapter=new AllGoodsAdapter(context, cartItemsLinkedList);
								mAllGoodsListView.setAdapter(allGoodsAdapter);
								allGoodsAdapter.notifyDataSetChanged();
								
							}
							else
							{
								// An empty cart clears edit mode and the checkout flag, hides the
								// list and footer and shows the shopping-now panel. Because
								// checkout is cleared before the finally block reads it, an empty
								// cart is never uploaded.
								LogUtils.d(TAG, "本地购物车未有任何商品");
								editting_cart=false;
								setCheckout(false);
								mAllGoodsListView.setVisibility(View.GONE);
								setEmptyViewVisibility(View.GONE);
								footerViewLayout.setVisibility(View.GONE);
								mEditCartButton.setVisibility(View.GONE);
								mNothingCartInfoLinearLayout.setVisibility(View.VISIBLE);
								
								cartItemsLinkedList.clear();
								cartItemsLinkedList=new LinkedList<CartItem>();
								
							}
							// The broadcast count is the number of rows, one per goods id, not the
							// sum of quantities.
							BroadcastUtils.getInstance().sendChangeCartCountBroadcase(context, count);
							clicked_checkout=true;
							// An empty load has just cleared editting_cart, so this block runs
							// only after a non-empty load, when the adapter exists.
							if(editting_cart){
								allGoodsAdapter.setEdit(true);
								mEditCartButton.setText("Done");
								mEditCartButton.setTag("Done");
								allGoodsAdapter.notifyDataSetChanged();
								//结算和付款按钮不可用.
								footViewCheckOutButton.setEnabled(false);
								footViewCheckOutButton.setBackgroundResource(R.drawable.ad_cart_disable);
								footViewCheckOutButton.setPadding(0,0,0,0);
								
								mTopbarCheckoutButton.setEnabled(false);
								mTopbarCheckoutButton.setBackgroundResource(R.drawable.ad_cart_disable);
								mTopbarCheckoutButton.setPadding(0,0,0,0);
								mTopbarCheckoutButton.setTextColor(getResources().getColor(R.color.white));
								
							}
							
						}
					}catch (Exception e) {
						// Any exception during the load blocks the upload in the finally block.
						clicked_checkout=false;
						e.printStackTrace();
						
					}finally{
						if(cursor!=null)
							cursor.close();
						
						// The checkout flag is consumed here. After a successful load it is
						// cleared and cart_upload runs; otherwise MSG_LOADING_WEB_CART_SUCCEED
						// closes the loading dialog.
						boolean can_checkout=checkout && clicked_checkout;
								LogUtils.d(TAG, can_checkout?"准备执行购物车上传操作":"不执行购物车上传操作");
								if(can_checkout)
									{//计划上传本地购物车数据.
									setCheckout(false);
									cart_upload();
									}else
										{
										sendMessage(MSG_LOADING_WEB_CART_SUCCEED);
										}
					}
				}
			});
		}
		
		
	}


	/**
	 * Shows a non-cancelable loading dialog and keeps it in mProgressDialog for later dismissal.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ((ProgressDialogBuilder) ProgressDialogFragment
				.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading).setCancelable(false)).show();
		
	}

	private void dismissProgressDialog(int what) {
		if(fragmentRunning){//判断fragment是否附加在activity上,否则不执行对话框的dismiss操作.
			if(mProgressDialog!=null){
				// dismissAllowingStateLoss keeps a callback that arrives after the activity saved
				// its state from throwing.
				mProgressDialog.dismissAllowingStateLoss();
			}
			
			switch(what){
			case MSG_CHECK_OUT_SUCCEED:
				
				break;
			case MSG_CHECK_OUT_FAILED:
				break;
			}
		}
		
	}

	/**
	 * Drops any queued message with the same code before sending, so at most one of each code
	 * waits in the queue. Handler.sendMessage can be called from any thread.
	 */
	private void sendMessage(int what){
		Message msg=mHandler.obtainMessage(what);
		mHandler.removeMessages(what);//先移除同类未处理的消息
		mHandler.sendMessage(msg);
	}

	/** fetches the web cart, merges it into the local database and then loads the local cart **/
	public void get_webcart_info()
	{
		// Fetches the server cart through CartBusinessUtil. Success starts a worker thread that
		// merges each server item into the database, removes uploaded local rows the server no
		// longer lists and ends with get_local_cart_info. Failure opens the gate and shows the
		// retry panel.
		LogUtils.d(CartFragment.TAG, "开始执行获取网络购物车数据操作.");
		
		try {
		
			CartBusinessUtil.getInstance().get_cart_info(context, new GetCartInfoCallback() {
			
				@Override
				public void onGetCartInfoSucceed(final String result) {
					
					// A worker thread is needed because the merge makes blocking requests through
					// HttpUtils.postRequest and runs content provider queries for each item.
					Thread newThread=new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							JSONArray jsonArray;
							Cursor cursor=null;
							try {
								jsonArray = new JSONArray(result);
								
								ArrayList<String> webcart_goods_arraylist = new ArrayList<String>();
								int length = jsonArray.length();
								
								LogUtils.d(CartFragment.TAG, "获取网络购物车数据操作成功,网络购物车共有 "+length+" 个商品");
								
								for (int i = 0; i < length; i++) {
									JSONObject get_cart_info_jsonobject = jsonArray.optJSONObject(i);
									String get_cart_info_jsonobject_last_modified=null;
									// last_modified is required. A missing key leaves null, and
									// Long.valueOf then throws, so the catch reports failure. The
									// server value is in seconds, the same unit that update_db_qty
									// stores locally.
									if(get_cart_info_jsonobject.has("last_modified"))
										get_cart_info_jsonobject_last_modified = get_cart_info_jsonobject.getString("last_modified");
									
				 // 服务端时间减去8小时
				get_cart_info_jsonobject_last_modified = String.valueOf(Long.valueOf(get_cart_info_jsonobject_last_modified)-28800);

				String get_cart_info_jsonobject_goods_number=null;
				if(get_cart_info_jsonobject.has("goods_number"))
				get_cart_info_jsonobject_goods_number = get_cart_info_jsonobject.getString("goods_number");
				String get_cart_info_jsonobject_user_id=null;
				if(get_cart_info_jsonobject.has("user_id"))
				get_cart_info_jsonobject_user_id = get_cart_info_jsonobject.getString("user_id");
				String get_cart_info_jsonobject_goods_id=null;
				if(get_cart_info_jsonobject.has("goods_id"))
				get_cart_info_jsonobject_goods_id = get_cart_info_jsonobject.getString("goods_id");
				// Every server goods id is recorded, including null when the key is missing; the
				// cleanup after the loop deletes local rows whose id is not in this list.
				webcart_goods_arraylist.add(get_cart_info_jsonobject_goods_id);
				String get_cart_info_jsonobject_rec_id=null;
				if(get_cart_info_jsonobject.has("rec_id"))
				get_cart_info_jsonobject_rec_id = get_cart_info_jsonobject.getString("rec_id");
				String get_cart_info_jsonobject_goods_price=null;
				if(get_cart_info_jsonobject.has("goods_price"))
				get_cart_info_jsonobject_goods_price = get_cart_info_jsonobject.getString("goods_price");
										
										String[] projection = new String[]{"goods_number","last_modified"};
										cursor=context.getContentResolver().query(Cart.CONTENT_URI, projection, "user_id=? and goods_id=?", new String[]{get_cart_info_jsonobject_user_id,get_cart_info_jsonobject_goods_id}, null);
										if(cursor!=null){
											int count=cursor.getCount();
											cursor.moveToFirst();
											// No local row means the item is new to this device.
											// Its details come from one extra request, and without
											// a connection the whole merge stops with a failure
											// message.
											if(count<=0){
												//不存在，新增商品
												if(!HttpUtils.isConnected(context))
												{
													cursor.close();
													sendMessage(MSG_LOADING_WEB_CART_FAILED);
													return;
												}
												LogUtils.d(CartFragment.TAG, "购物车不存在此商品时，新增此商品");
												//发送一次http请求获取商品详细信息.
												String get_goods_url=SammydressRestClient.getBaseURL()+"common.php";
												Map<String, String> get_goods_map=new HashMap<String, String>();
												get_goods_map.put("app", "1");
												get_goods_map.put("m_action", "get_multiple_goods_info");
												String get_goods_result;

												JSONArray get_goods_result_jsonarray;
												
												JSONObject get_goods_jsonobject=new JSONObject();
												get_goods_jsonobject.accumulate("goods_ids", get_cart_info_jsonobject_goods_id);
												get_goods_jsonobject.accumulate("user_id",  UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
												get_goods_map.put("m_param", get_goods_jsonobject.toString());
												
												
												
												get_goods_result=HttpUtils.postRequest(get_goods_url, get_goods_map);
												LogUtils.d(CartFragment.TAG, "购物车不存在此商品时，新增此商品,result:"+get_goods_result);
												
												// A null response stops the merge. The UI part is
												// posted to mHandler's thread, the gate opens so
												// later loads work, and the remaining server items
												// are not processed.
												if(get_goods_result==null){
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															
															mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
															setCan_get_local_cart_info(true);
															loading_data_view.setVisibility(View.GONE);
															click_to_refresh_view.setVisibility(View.VISIBLE);
															
															mTopbarCheckoutButton.setEnabled(true);
															mTopbarCheckoutButton.setBackgroundResource(R.drawable.btn_edit_cart);
															mTopbarCheckoutButton.setPadding(0,0,0,0);
															mTopbarCheckoutButton.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector)); 
														}
													});
													cursor.close();
													sendMessage(MSG_LOADING_WEB_CART_FAILED);
													return;
												}
												get_goods_result_jsonarray=new JSONArray(get_goods_result);
												
												// Only the first goods object of the response is
												// read, since the request named one goods id.
												JSONObject get_multiple_goods_info_jsonobject = get_goods_result_jsonarray.optJSONObject(0);
												
												String get_multiple_goods_info_jsonobject_goods_name=null;
												if(get_multiple_goods_info_jsonobject.has("goods_name"))
												get_multiple_goods_info_jsonobject_goods_name = get_multiple_goods_info_jsonobject.getString("goods_name");
												String get_multiple_goods_info_jsonobject_goods_img=null;
												if(get_multiple_goods_info_jsonobject.has("goods_img"))
												get_multiple_goods_info_jsonobject_goods_img = get_multiple_goods_info_jsonobject.getString("goods_img");
												String get_multiple_goods_info_jsonobject_shop_price=null;
												if(get_multiple_goods_info_jsonobject.has("shop_price"))
												get_multiple_goods_info_jsonobject_shop_price = get_multiple_goods_info_jsonobject.getString("shop_price");
												String get_multiple_goods_info_jsonobject_goods_id=null;
												if(get_multiple_goods_info_jsonobject.has("goods_id"))
												get_multiple_goods_info_jsonobject_goods_id = get_multiple_goods_info_jsonobject.getString("goods_id");
												String color=null,size=null;
												// same_goods_list is used only when it is an object.
												// Its Color and Size maps are keyed by goods id and
												// give this goods' variant; a key missing from a map
												// that is present makes getString throw.
												if(get_multiple_goods_info_jsonobject.has("same_goods_list")){
													Object same_goods_list_object=get_multiple_goods_info_jsonobject.get("same_goods_list");
													if(same_goods_list_object instanceof JSONObject){
													JSONObject same_goods_list_jsonobject=get_multiple_goods_info_jsonobject.getJSONObject("same_goods_list");
													if(same_goods_list_jsonobject.has("Color")){
														color = same_goods_list_jsonobject.getJSONObject("Color").getString(get_multiple_goods_info_jsonobject_goods_id);
													}
													if(same_goods_list_jsonobject.has("Size")){
														size = same_goods_list_jsonobject.getJSONObject("Size").getString(get_multiple_goods_info_jsonobject_goods_id);
													}
												}
												}
												
												//添加商品
												String	db_param_goods_id =get_multiple_goods_info_jsonobject_goods_id;
												String	db_param_goods_img =get_multiple_goods_info_jsonobject_goods_img;
												String	db_param_goods_name = get_multiple_goods_info_jsonobject_goods_name;
												String	db_param_color = color;
												String	db_param_size = size;
												String	db_param_buy_qty =get_cart_info_jsonobject_goods_number;
												String	db_param_shop_price =get_multiple_goods_info_jsonobject_shop_price;
												String	db_param_last_modified = get_cart_info_jsonobject_last_modified;
												String	db_param_rec_id = get_cart_info_jsonobject_rec_id;
												String	db_user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
												String	db_cat_name = null;
												String	db_if_sent_remarketing = "1";
												// A new row is marked "from web", not "has been
												// uploaded", so the cleanup below does not delete
												// it.
												String	db_param_from = "from web";
												
												 String	db_param_cat_id = get_multiple_goods_info_jsonobject.has("cat_id")?get_multiple_goods_info_jsonobject.getString("cat_id"):null;
												 
												 CartBusinessUtil.getInstance().addOneGoods(context,db_param_goods_id,db_param_goods_img,
														 db_param_goods_name,db_param_color,
														 db_param_size,db_param_buy_qty,
														 db_param_shop_price,
														 db_param_last_modified,db_param_rec_id,
														 db_user_id,db_cat_name,
														 db_if_sent_remarketing,db_param_from,db_param_cat_id);
													
												
											}
											else{
												LogUtils.d(CartFragment.TAG, "存在此商品,更新本地数据库商品参数.");
												ContentValues values=new ContentValues();
												
												cursor.getString(cursor.getColumnIndex("goods_number"));
												long db_last_modified=Long.valueOf(cursor.getString(cursor.getColumnIndex("last_modified")));
												Long web_last_modified=Long.valueOf(get_cart_info_jsonobject_last_modified);
												
												LogUtils.d(CartFragment.TAG, web_last_modified>db_last_modified?"商品数量采用网络数据库时间为准":"商品数量采用本地数据库时间为准");
												// Conflict rule on timestamps: when the server time
												// is the same or newer, its quantity and time
												// replace the local ones, so server 1700 against
												// local 1600 takes the server quantity. When the
												// local row is newer, its quantity stays and only
												// data_from is changed to "from web".
												if(web_last_modified>=db_last_modified){//如果网络时间不早于本地时间,网络的值作为标准.
													values.put("last_modified", get_cart_info_jsonobject_last_modified);
													values.put("goods_number", get_cart_info_jsonobject_goods_number);
												}
												else{//本地时间较新时,标注来源于网络.
													values.put("data_from", "from web");
												}
												// In both cases rec_id and price follow the server,
												// so the local price is replaced by the server's
												// goods_price on each merge.
												values.put("rec_id", get_cart_info_jsonobject_rec_id);
												values.put("price", get_cart_info_jsonobject_goods_price);
												
												context.getContentResolver().update(Cart.CONTENT_URI, values, "user_id=? and goods_id=?", new String[]{UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""),get_cart_info_jsonobject_goods_id});
											}
											if(cursor!=null)
											cursor.close();
										}
								}
									
									
									// Local rows whose goods id the server no longer lists are
									// deleted only if data_from is "has been uploaded"; rows never
									// uploaded stay so the next upload can send them.
									if(length>0){
										String[] projection = new String[]{"_id","color","size","price","data_from","goods_name",
												"goods_img","last_modified" 
												,"user_id","goods_number","goods_id","rec_id"};
										Cursor current_cart_cursor=context.getContentResolver().query(Cart.CONTENT_URI, projection, "user_id=? ", new String[]{UserInformation.getInstance().getStringByPrefsKey(getActivity(), "prefs_user_id", "")}, null);
										current_cart_cursor.moveToFirst();
										while(!current_cart_cursor.isAfterLast()){
											String goods_id=current_cart_cursor.getString(current_cart_cursor.getColumnIndex("goods_id"));

											boolean contain_this_goods=webcart_goods_arraylist.contains(goods_id);
											LogUtils.d(CartFragment.TAG, "current goods_id--->"+goods_id+",contain_this_goods-->"+contain_this_goods);
											
											if(!contain_this_goods){
									int deleted_goods_count=context.getContentResolver().delete(Cart.CONTENT_URI, "data_from=? and user_id=? and goods_id=?", new String[]{"has been uploaded",UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""),goods_id});
									LogUtils.d(CartFragment.TAG, "网络购物车删除了部分商品,本地也需要删除"+deleted_goods_count+"个商品.");
									}
											current_cart_cursor.moveToNext();
										}
										if(current_cart_cursor!=null)
											current_cart_cursor.close();
									}
									else//网络为空数据时,删除本地已上传的商品.
									{				
										int deleted_goods_count=context.getContentResolver().delete(Cart.CONTENT_URI, "data_from=? and user_id=?", new String[]{"has been uploaded",UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "")});
										LogUtils.d(CartFragment.TAG, "网络购物车已为空,本地也需要删除"+deleted_goods_count+"个商品.");
									}
									
									LogUtils.d(CartFragment.TAG, "开始获取本地购物车数据");
									// The gate opens only now, after every database write of the
									// merge is done.
									setCan_get_local_cart_info(true);
									get_local_cart_info();
								
							
							
								
							} catch (Exception e) {
								// Any error closes the open cursor and sends the failure message,
								// which closes the loading dialog.
								if(cursor!=null && !cursor.isClosed())
									cursor.close();
								sendMessage(MSG_LOADING_WEB_CART_FAILED);
								e.printStackTrace();
							}
						}
					});
					newThread.start();
					
				}

				@Override
				public void onGetCartInfoFailed(String result) {
					LogUtils.d(TAG, "get web_cart info failed,result:"+result);
					sendMessage(MSG_LOADING_WEB_CART_FAILED);
					setCan_get_local_cart_info(true);
					                          
					loading_data_view.setVisibility(View.GONE);
					click_to_refresh_view.setVisibility(View.VISIBLE);
					
					mTopbarCheckoutButton.setEnabled(true);
					mTopbarCheckoutButton.setBackgroundResource(R.drawable.btn_edit_cart);
					mTopbarCheckoutButton.setPadding(0,0,0,0);
					mTopbarCheckoutButton.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector)); 
					if(result == null){
						mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
					}
					
				}

				
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/** load web shopping cart. and start synchronizing thread*/
	public void loadingWebcart() {
		// Offline it only hides the empty view. Otherwise it opens the loading dialog, which is
		// closed by the merge's failure message or by the load and upload that follow.
		if(!HttpUtils.isConnected(context))
			setEmptyViewVisibility(View.GONE);
		else{
		sendMessage(MSG_LOADING_WEB_CART);
		get_webcart_info();
		}
	}

	public void setCheckout(boolean checkout) {
		this.checkout = checkout;
	}

	public void setReplaced(boolean replaced) {
		this.replaced = replaced;
	}

	public boolean isReplaced() {
		return replaced;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;//防止事件向后传递
	}

	/**
	 * Shows the signed-out cart state: the list and footer are hidden, the empty-cart panel is
	 * shown, the edit and sync buttons are made invisible and a cart count of 0 is broadcast. It
	 * does nothing for a signed-in user.
	 */
	public void hide_cart() {
		boolean isLogin=UserInformation.getInstance().isLogin(getActivity());
		if(!isLogin){//未登录,不往下执行刷新购物车操作
			LogUtils.d("CartBusinessUtil", "未登录,不往下执行购物车操作");
			mAllGoodsListView.setVisibility(View.GONE);
			mNothingCartInfoLinearLayout.setVisibility(View.VISIBLE);
			if(footerViewLayout!=null)
			footerViewLayout.setVisibility(View.GONE);
			if(mEditCartButton!=null)
			mEditCartButton.setVisibility(View.INVISIBLE);
			if(mTopbarCheckoutButton!=null)
			mTopbarCheckoutButton.setVisibility(View.INVISIBLE);
			BroadcastUtils.getInstance().sendChangeCartCountBroadcase(context, 0);
			
		}
		
	}

	/**
	 * The empty view is the one setupControlers attached to the list; without one the call does
	 * nothing.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = mAllGoodsListView.getEmptyView();
		if(emptyView != null){
			emptyView.setVisibility(visibility);
		}
	}

	public boolean isNeedOrderPay() {
		return needOrderPay;
	}

	public void setNeedOrderPay(boolean needOrderPay) {
		this.needOrderPay = needOrderPay;
	}

	public void setRefreshButtonVisibility(int visibility) {
		if(mTopbarCheckoutButton!=null)
			mTopbarCheckoutButton.setVisibility(visibility);
		
	}

	/** 生成订单后，清空本地相应的购物车数据库数据.*/
	protected void reload_cart_info() {
		// On a new thread, opens the gate, lets CartBusinessUtil.removeSpecialCartInformation
		// change the local cart and then reloads from the database.
		LogUtils.d(TAG, "生成订单后，清空本地相应的购物车数据库数据.");
		 Thread newThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					setCan_get_local_cart_info(true);
					CartBusinessUtil.getInstance().removeSpecialCartInformation(context);
					get_local_cart_info();
				}
			});
			newThread.start();
		
	}

	/**
	 * Greys out the sync button; get_local_cart_info and the failure paths of get_webcart_info
	 * enable it again.
	 */
	public void disableRefreshButton() {
		LogUtils.d(TAG, "登录成功后，get_web_cart操作未完成，设置刷新购物车按钮不可用");
		 mTopbarCheckoutButton.setEnabled(false);
		 mTopbarCheckoutButton.setBackgroundResource(R.drawable.ad_cart_disable);
		 mTopbarCheckoutButton.setPadding(0,0,0,0);
		 mTopbarCheckoutButton.setTextColor(getResources().getColor(R.color.white));
		
	}

	public boolean isCan_get_local_cart_info() {
		return can_get_local_cart_info;
	}

	public void setCan_get_local_cart_info(boolean can_get_local_cart_info) {
		this.can_get_local_cart_info = can_get_local_cart_info;
	}

	 /**
	  * Posts the goods id to user.php with action add_myFavorites_app. The request counts as
	  * successful only when the response body equals the goods id; then a toast is shown and the
	  * account fragment, if present, reloads its favorites. Any other outcome just closes the
	  * dialog, and offline nothing is sent.
	  */
	 private void add_to_favorite(final String goods_id){
	        
	        if(HttpUtils.isConnected(context))
	        {
	            try {
	            	LogUtils.d(CartFragment.TAG, "执行将此购物车商品加入到收藏夹操作.");
	                sendMessage(MSG_ADD_TO_FAVORITE);
	                String url="user.php";
	                RequestParams params=new RequestParams();
	                params.put("app", "1");
	                params.put("m_action", "add_myFavorites_app");
	                JSONObject paramJsonObject=new JSONObject();
	                paramJsonObject.accumulate("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
	                paramJsonObject.accumulate("goods_ids", goods_id);
	                params.put("m_param", paramJsonObject.toString());

	                SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
	                    
	                    @Override
	                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
	                    	LogUtils.d(CartFragment.TAG, "add to favorite,result:"+responseString);
	                        if(goods_id.equals(responseString)){
	                        	 dismissProgressDialog(-1);
	                             mToast.show(context.getString(R.string.add_to_favorite_succeed), Toast.LENGTH_SHORT);
	                            // The cast to Activity holds because context is the host activity
	                            // assigned in setupControlers.
	                            AccountFragment accountFragment=  (AccountFragment)((Activity) context).getFragmentManager()
	                                     .findFragmentById(R.id.account_fragment);
	                            if(accountFragment!=null){
	                                accountFragment.getMyFavorites();
	                            }
	                        }else
	                        {
	                        	 dismissProgressDialog(-1);
	                        }
	                    }

	                    @Override
	                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	                    	 dismissProgressDialog(-1);
	                    }
	                });
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	        }

	    }
	 /**
	  * Shows the list built by cart_upload's failure handler, using four row types: header,
	  * quantity-limit heading, not-available heading and goods row. Its quantity listeners clamp
	  * to the server's available amount and write to the database, but do not touch any totals.
	  */
	 private class SynchFailedGoodsAdapter extends BaseAdapter{

		 private List<CartItem> synch_failed_goods;
		 private Context context;
		 private LayoutInflater mInflater;
		 private DisplayImageOptions defaultOptions;
		 private List<String> displayedImages;
		 
		 public SynchFailedGoodsAdapter(Context context){
			 this.context=context;
			 synch_failed_goods=new LinkedList<CartItem>();
			 mInflater=LayoutInflater.from(context);
			 defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) 
				.cacheOnDisk(true).considerExifParams(true)
				.build();
			 displayedImages = Collections.synchronizedList(new LinkedList<String>());
		 }
		 
		 
			@Override
			public int getCount() {
				return synch_failed_goods.size();
			}

			@Override
			public Object getItem(int position) {
				return synch_failed_goods.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder0 viewHolder0=null;
			ViewHolder1 viewHolder1=null;
			ViewHolder2 viewHolder2=null;
			ViewHolder3 viewHolder3=null;
			
			// getViewTypeCount reports four types, so ListView only hands back a convertView
			// inflated for the same type, and the tag cast below matches it.
			final int type=getItemViewType(position);
			if(convertView==null){
				switch(type){
				case 0:
					convertView=mInflater.inflate(R.layout.synch_cart_failed_tips, null);
					viewHolder0=new ViewHolder0();
					viewHolder0.synch_failed_title_textview=(TextView)convertView.findViewById(R.id.synch_cart_failed_title);
					viewHolder0.synch_failed_content_textview=(TextView)convertView.findViewById(R.id.synch_cart_failed_content);
					
					convertView.setTag(viewHolder0);
					break;
				case 1:
					convertView=mInflater.inflate(R.layout.synch_cart_failed_qty_limit, null);
					viewHolder1=new ViewHolder1();
					viewHolder1.qty_limit_textview=(TextView)convertView.findViewById(R.id.synch_cart_faid_qty_limit_textview);
					
					convertView.setTag(viewHolder1);
					break;
				case 2:
					convertView=mInflater.inflate(R.layout.synch_cart_failed_not_available, null);
					viewHolder2=new ViewHolder2();
					viewHolder2.not_available_textview=(TextView)convertView.findViewById(R.id.not_available_textview);
					
					convertView.setTag(viewHolder2);
					break;
				case 3:
					convertView=mInflater.inflate(R.layout.synch_cart_failed_goods_item, null);
					viewHolder3=new ViewHolder3();
					viewHolder3.goods_image_imageview=(ImageView)convertView.findViewById(R.id.goods_imageview);
					
					viewHolder3.synch_failed_reason_textview=(TextView)convertView.findViewById(R.id.synch_failed_reason_textview);
					viewHolder3.goods_name_textview=(TextView)convertView.findViewById(R.id.goods_name_textview);
					viewHolder3.goods_color_size_textview=(TextView)convertView.findViewById(R.id.goods_size_color_textview);
					
					viewHolder3.qty_reduce_textview=(TextView)convertView.findViewById(R.id.qty_reduce_textview);
					viewHolder3.qty_edittext=(EditText)convertView.findViewById(R.id.goods_qty_edittext);
					viewHolder3.qty_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);//数量设为可编辑
					viewHolder3.qty_add_textview=(TextView)convertView.findViewById(R.id.qty_add_textview);
					viewHolder3.goods_price_textview=(TextView)convertView.findViewById(R.id.goods_price_textview);
					
					viewHolder3.add_to_favorite_button=(Button)convertView.findViewById(R.id.add_to_favorite_button);
					
					convertView.setTag(viewHolder3);
					break;
				}	
						
			}else{
				switch(type){
				case 0:
					viewHolder0=(ViewHolder0) convertView.getTag();
					break;
				case 1:
					viewHolder1=(ViewHolder1) convertView.getTag();
					break;
				case 2:
					viewHolder2=(ViewHolder2) convertView.getTag();
					break;
				case 3:
					viewHolder3=(ViewHolder3) convertView.getTag();
					break;
				}
				
			}
			switch(type){
			case 0:
				viewHolder0.synch_failed_title_textview.setText(context.getString(R.string.cart_synch_failed_title));
			
				
				int count=getCount();
			
				// The header text depends on the row count. Four or more rows, such as the header,
				// one heading and two goods, use content1; fewer use content2.
				if(count>=4){
					viewHolder0.synch_failed_content_textview.setText(context.getString(R.string.cart_synch_failed_content1));
				}else{
					viewHolder0.synch_failed_content_textview.setText(context.getString(R.string.cart_synch_failed_content2));
				}
				break;
			case 1:
				viewHolder1.qty_limit_textview.setText(context.getString(R.string.cart_qty_limit));
				
				break;
			case 2:
				viewHolder2.not_available_textview.setText(context.getString(R.string.cart_not_available));
				
				break;
			case 3:
				final CartItem goods_item=(CartItem) getItem(position);
				
				String goods_img=goods_item.getGoods_img();
				final Drawable drawable = goods_item.getDrawable();
				ImageLoader.getInstance().displayImage(goods_img, viewHolder3.goods_image_imageview, defaultOptions, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						boolean hasLoaded = displayedImages.contains(imageUri);//判断图片是否已经存在内存中.
						if(!hasLoaded){
							ImageView imageView = (ImageView) view;
							imageView.setImageDrawable(drawable);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null){//加载成功,添加到线程链表中.
							boolean hasLoaded = displayedImages.contains(imageUri);
							if(!hasLoaded){
								displayedImages.add(imageUri);
							}
						}
					
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				
                 // Out-of-stock "123|2" shows "2 Available". An item that is off sale shows the
                 // reason string instead, which wins if both are set.
                 String out_of_stock_str=goods_item.getOut_of_stock_str();
                 if(out_of_stock_str!=null){
                	 viewHolder3.synch_failed_reason_textview.setText(out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1)+" Available");
                 }
                 
                 if(goods_item.getNot_on_sale_str()!=null){
                	 viewHolder3.synch_failed_reason_textview.setText(context.getString(R.string.synch_cart_failed_reson1));
                 }
                 
                 String goods_name=goods_item.getGoods_name();
              
				viewHolder3.goods_name_textview.setText(goods_name);
				
				String color=goods_item.getColor();
				String size=goods_item.getSize();
				StringBuilder color_and_size_stringbuilder=new StringBuilder();
				boolean hasColor=false;
				if(color!=null && !"".equals(color))
				{
					hasColor=true;
					color_and_size_stringbuilder.append(color);
				}
				boolean hasSize=false;
				if(size!=null && !"".equals(size))
				{
					hasSize=true;
					if(hasColor){
						color_and_size_stringbuilder.append(", "+size);
					}else{
						color_and_size_stringbuilder.append(size);
					}
					
				}
				if(!hasColor && !hasSize)
					viewHolder3.goods_color_size_textview.setVisibility(View.GONE);
				else{
					String color_and_size=new String(color_and_size_stringbuilder);
					viewHolder3.goods_color_size_textview.setVisibility(View.VISIBLE);
					viewHolder3.goods_color_size_textview.setText(color_and_size);
				}
				
				String qty=goods_item.getGoods_number();
				boolean qty_limit=false;
				// As in AllGoodsAdapter, the old watcher is removed before setText, so rebinding a
				// recycled row does not save into the previous item.
				if(viewHolder3.qtyTextWatcher!=null){
					viewHolder3.qty_edittext.removeTextChangedListener(viewHolder3.qtyTextWatcher);
					viewHolder3.qtyTextWatcher=null;
				}
				// Out-of-stock rows show the available amount and get editing listeners, while the
				// database keeps the old quantity until the user edits it or taps the manage
				// button. Off-sale rows show their own quantity and get no listeners here.
				if(out_of_stock_str!=null)
				{
					qty_limit=true;
					viewHolder3.qty_edittext.setText(out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1));
				}else
				viewHolder3.qty_edittext.setText(qty);
				
				if(qty_limit)
				viewHolder3.qty_edittext.setOnFocusChangeListener(new QtyEditTextOnFocusChangeListener(viewHolder3, goods_item));
				
			    if(qty_limit)
				viewHolder3.qty_reduce_textview.setOnClickListener(new QtyReduceOnClickListener(viewHolder3, goods_item));
				
				if(qty_limit)
				viewHolder3.qty_add_textview.setOnClickListener(new QtyAddOnClickListener(viewHolder3, goods_item));
				
				
				String price=goods_item.getPrice();
				if("円".equals(currencyValue)){
					Double temp_price=Double.valueOf(price)*Double.valueOf(rateValue);
					DecimalFormat decimalFormat = new DecimalFormat("0");  
					String tmp_temp_price = decimalFormat.format(temp_price);
					int new_price=Integer.parseInt(tmp_temp_price);//处理四舍五入.
				viewHolder3.goods_price_textview.setText(new_price+currencyValue);
				}else{
					viewHolder3.goods_price_textview.setText(currencyValue+String.format("%.2f", Double.valueOf(price)*Double.valueOf(rateValue)));
				}
			
				// The favorite button is wired on every goods row of this list, whatever the
				// sign-in state.
				viewHolder3.add_to_favorite_button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						add_to_favorite(goods_item.getGoods_id());
		            }
		        });
				break;   
			}

			return convertView;
		}
		
		@Override
		public int getItemViewType(int position) {
			
			// Position 0 is always the header. Other rows are typed by the first non-null of the
			// two heading strings, and goods rows have neither.
			if(position<=0){
			return 0;
			}
			final CartItem item=(CartItem) getItem(position);
			String attention_qty_limit=item.getAttention_qty_limit();
			if(attention_qty_limit!=null){
				return 1;
			}
				
			String attention_not_available=item.getAttention_not_available();
			if(attention_not_available!=null){
				return 2;

			}
			return 3;
		
	}

		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		/**
		 * Replaces the default empty list with the given one; callers then call
		 * notifyDataSetChanged.
		 */
		public void setFailedGoods(ArrayList<CartItem> synch_failed_goods){
			this.synch_failed_goods=synch_failed_goods;
		}
		
		class ViewHolder0{
			
			TextView synch_failed_title_textview;
			TextView synch_failed_content_textview;
		}
		
		class ViewHolder1{
			
			TextView qty_limit_textview;
		}
		
		class ViewHolder2{
			
			TextView not_available_textview;
		}
		
		class ViewHolder3{
			ImageView goods_image_imageview;

			TextView synch_failed_reason_textview;
			TextView goods_name_textview;
			TextView goods_color_size_textview;
			TextView qty_reduce_textview;
			EditText qty_edittext;
			TextView qty_add_textview;
			TextView goods_price_textview;
			Button add_to_favorite_button;
			TextWatcher qtyTextWatcher;
		}
		 
		 /**
		  * Keeps a minimum of 1 like the main reduce listener, but updates only the field, the
		  * database and the item, since this screen shows no totals.
		  */
		 class QtyReduceOnClickListener implements OnClickListener{
				
				ViewHolder3 viewHolder3;
				CartItem goods_item;

				QtyReduceOnClickListener(ViewHolder3 viewHolder3,CartItem goods_item){
					this.viewHolder3=viewHolder3;
					this.goods_item=goods_item;
				}
				
				@Override
				public void onClick(View v) {
					viewHolder3.qty_edittext.getText().toString().length();
					try {
						int qty=Integer.valueOf(viewHolder3.qty_edittext.getText().toString().trim());
						if(qty>1){
							String user_id=goods_item.getUser_id();
							String goods_id=goods_item.getGoods_id();

							qty--;
							final int newQty=qty;
							viewHolder3.qty_edittext.setText(String.valueOf(newQty));
							

							update_db_qty(user_id, goods_id,String.valueOf(newQty));
							
							goods_item.setGoods_number(String.valueOf(newQty));
						
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			class QtyAddOnClickListener implements OnClickListener{

				ViewHolder3 viewHolder3;
				CartItem goods_item;

				QtyAddOnClickListener(ViewHolder3 viewHolder3,CartItem goods_item){
					this.viewHolder3=viewHolder3;
					this.goods_item=goods_item;
				}

				@Override
				public void onClick(View v) {
					try {
						int qty=Integer.valueOf(viewHolder3.qty_edittext.getText().toString().trim());
						
						String out_of_stock_str=goods_item.getOut_of_stock_str();
						// The ceiling is the available amount from out_of_stock_str, or 1 when
						// that string is absent; with "123|2", a quantity of 2 stays 2 when
						// tapped.
						int limit_max_qty=1;
						if(out_of_stock_str!=null){
							limit_max_qty=Integer.valueOf(out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1));
						}
						qty++;
						int newQty=qty;
						if(newQty>limit_max_qty){
							
							newQty=limit_max_qty;
						}
						String user_id=goods_item.getUser_id();
						String goods_id=goods_item.getGoods_id();
						viewHolder3.qty_edittext.setText(String.valueOf(newQty));

						update_db_qty(user_id, goods_id,String.valueOf(newQty));
						
						goods_item.setGoods_number(String.valueOf(newQty));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			
			/**
			 * The same focus-triggered watcher as in the main list, with the ceiling taken from
			 * out_of_stock_str instead of 100. A value above it is written back, and the nested
			 * watcher call saves the ceiling.
			 */
			class QtyEditTextOnFocusChangeListener implements OnFocusChangeListener{

				ViewHolder3 viewHolder3;
				CartItem goods_item;
				
				QtyEditTextOnFocusChangeListener(ViewHolder3 viewHolder3,CartItem goods_item){
					this.viewHolder3=viewHolder3;
					this.goods_item=goods_item;
				}
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){//得到焦点后,edittext添加监听事件
						if(viewHolder3.qtyTextWatcher!=null)
							viewHolder3.qty_edittext.removeTextChangedListener(viewHolder3.qtyTextWatcher);
						viewHolder3.qtyTextWatcher=new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								String textwatch_qty=s.toString().trim();
								
								if("".equals(textwatch_qty)){//如果为空时,改成1
									int qty=Integer.valueOf("1");
									String user_id=goods_item.getUser_id();
									String goods_id=goods_item.getGoods_id();
									
									
									update_db_qty(user_id, goods_id,String.valueOf(qty));
									
									goods_item.setGoods_number(String.valueOf(qty));
								
	                            }
	                            else {//不为空时判断是否改变数量，并刷新.
	                            	
	                            	int qty=Integer.valueOf(textwatch_qty);
	                            	if(qty==0)
	                            		qty=1;
	                            	
	                            	String out_of_stock_str=goods_item.getOut_of_stock_str();
	                				int limit_max_qty=1;
	                				if(out_of_stock_str!=null){
	                					limit_max_qty=Integer.valueOf(out_of_stock_str.substring(out_of_stock_str.indexOf("|")+1));
	                				}
	                            	if(qty>limit_max_qty){
	                            		qty=limit_max_qty;
	                            		viewHolder3.qty_edittext.setText(String.valueOf(qty));
	                            	}
	                            	String user_id=goods_item.getUser_id();
									String goods_id=goods_item.getGoods_id();
									
									
									update_db_qty(user_id, goods_id,String.valueOf(qty));
									goods_item.setGoods_number(String.valueOf(qty));
								
							}
							}
						};
						viewHolder3.qty_edittext.addTextChangedListener(viewHolder3.qtyTextWatcher);
						
					}
					
			       			
				}
			}
		
	 }
	 
	/**
	 * Marks all of the user's local rows as "has been uploaded", restores the normal list and
	 * footer and re-enables editing. It then reloads the cart from a new thread, and
	 * get_local_cart_info posts that work back to mHandler.
	 */
	private void hideSynchFaildView() {

		LogUtils.d(TAG, "已对下架商品或数量受限商品做处理.");
		
		String newStatu="has been uploaded";
		CartBusinessUtil.getInstance().updateCartStatu(context, UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""), newStatu);
		
		m_synch_fail_goods_layout.setVisibility(View.GONE);
		m_apply_to_manage_fail_goods_button.setVisibility(View.GONE);
		
		m_normal_goods_layout.setVisibility(View.VISIBLE);
		m_footerview_checkout_layout.setVisibility(View.VISIBLE);
		
		mEditCartButton.setEnabled(true);
		
		Thread newThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				get_local_cart_info();
			}
		});
		newThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// After an address is chosen with OK, the order page opens through startActivity, so no
		// result comes back here; a cancel does nothing.
		case REQUESTCODE_CONFIRM_ADDRESS:
			LogUtils.d(TAG, "resultCode-->"+resultCode);
			 
			 if(resultCode ==Activity.RESULT_CANCELED){// 取消时
         		
             }else if(resultCode == Activity.RESULT_OK){// 设置成功时

    			LogUtils.d(TAG, "上传操作成功后,准备跳转至订单页");
    			Intent intent=new Intent(context,OrderInformationActivity.class);
    			intent.putExtra("old_order", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
            }
			break;
			
			case REQUESTCODE_TO_PAY:
				// Result 101 from the order page carries a goods_id extra. The cart frame is
				// replaced by that goods' detail, and Back returns to the cart.
				if(resultCode==101)
				{
					//get goods id
					 GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
					 Bundle arguments = new Bundle();
		        	 String goods_id=data.getStringExtra("goods_id");
					 arguments.putString("goods_id", goods_id);
					 arguments.putBoolean("need_get_multiple_goods_info", true);//需要获取详细信息,价格,图片等数据
					 goodsDetailFragment.setArguments(arguments);
					 FragmentManager fragmentManager = getFragmentManager();
					 fragmentManager.beginTransaction()
						.replace(R.id.cart_fragment_framelayout, goodsDetailFragment, "goods_detail_fragment")
						.addToBackStack("entrance_cart_fragment")
						.commit();
					 
				}
				break;
			 // After a successful login, the signed-out rows stored under user_id "0" are
			 // reassigned to the new user id. The flags are set so that the next
			 // get_local_cart_info run with a non-empty cart uploads it and continues to the
			 // address or order page.
			 case REQUEST_CODE_LOGIN:
				 
				 if(resultCode == Activity.RESULT_OK)
		            {
					LogUtils.d(TAG, "已登录成功,开始同步购物车并跳转至订单详情页");
					
					try {
						
						                sendMessage(MSG_LOADING_WEB_CART);
										setCheckout(true);
						                setNeedOrderPay(true);
						           
						                ContentValues values=new ContentValues();
						                values.put("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
						                context.getContentResolver().update(Cart.CONTENT_URI, values, "user_id=?", new String[]{"0"});
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					
		            	
					}
						break;
		
					
		}
	}
}

/*
 * Shows a paged list of goods that match a search keyword and lets the user re-sort it. The list
 * is fetched through CommonBusinessUtil and drawn by the inner DetailGoodsAdapter. setupControlers
 * reads the keyword from the fragment arguments, wires the views and requests page 1. Scrolling to
 * the bottom calls onLoadMore, which asks for the next page, and a successful response is parsed
 * into Goods objects appended to goodsItems. The flag mHasRequestedMore keeps page requests from
 * overlapping, and requestGeneration lets a sort change discard page responses started before it.
 * A broadcast receiver, live from onAttach to onDetach, redraws prices after a currency change and
 * closes the progress dialog on network errors.
 */
package com.valvato.app.sammydress.categories;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.home.Goods;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own click, list, touch and sort-dialog listener, so all of those callbacks
 * arrive on this instance and share its fields.
 */
public class GoodsBySearchFragment extends Fragment implements View.OnClickListener , XListView.IXListViewListener, View.OnTouchListener, IGoodsBySearchSortByDialogListener
{
    public static final String TAG = "GoodsBySearchFragment";
    TextView mTitleNameTextView;
    XListView mAdapterView = null;
    DetailGoodsAdapter detailGoodsAdapter = null;
    /**
     * Every loaded item, in display order. After the first successful load the adapter holds this
     * same list object, so clearing it here also empties the adapter.
     */
    LinkedList<Goods> goodsItems = new LinkedList<Goods>();
    LinearLayout mRightLinearLayout;
    
    Context context;
    ProgressDialogFragment mProgressDialog;
    CustomToast mToast;
    /**
     * Carries the sort path's progress dialog through the message queue. MSG_SEARCHING opens the
     * dialog and either result code closes it; sendMessage in this class only ever posts
     * MSG_SEARCHING.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SEARCHING:
                    showProgressDialog(msg.what);
                    break;
                case MSG_SEARCHING_SUCCEED:
                case MSG_SEARCHING_FAILED:
                    dismissProgressDialog(msg.what);
                    
                    break;
            }
        }
    };
    public static final int MSG_SEARCHING = 0;
    public static final int MSG_SEARCHING_SUCCEED = 1;
    public static final int MSG_SEARCHING_FAILED = 2;
    
    TextView mNoResultTipsTextView;
    LinearLayout mNoResultLayout;
    
    /**
     * Currency settings read from preferences. rateValue multiplies each shop price and
     * currencyValue is the symbol shown with it. The defaults "USD", "1" and "$" show prices
     * unchanged with a dollar sign, and mReceiver reloads all three on a currency change.
     */
    String rateName;
    String rateValue;
    String currencyValue;
    
    String mKeyword = "";
    String mOrderBy = "";
    String mUserId = "";
    /**
     * The last page whose rows were appended. It starts at 1, advances only in the success
     * callback and is reset to 1 by a sort change; limit is the page size sent with each request.
     */
    int page = 1;
    int limit = 20;
    
    View loading_data_view;
    View click_to_refresh_view;
    Button click_to_refresh_button;
    
    TextView noSearchedTips;
    
    /**
     * True while a page request is outstanding; onLoadMore sends nothing while it is set.
     */
    private boolean mHasRequestedMore = false;
    /**
     * Bumped on each sort change. A non-sort request remembers the value it started with, and its
     * response is ignored if the value has moved on since.
     */
    private int requestGeneration = 0;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
        // Registered on attach and unregistered in onDetach.
        activity.registerReceiver(mReceiver, intentFilter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.goods_by_search_fragment, null, false);
        
        // Views are wired and the first request is sent before the view is returned, so callbacks
        // from that request find the fields they touch already assigned.
        setupControlers(view);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Prevent touch event pass through
        view.setOnTouchListener(this);

        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
    }
    
    private void setupControlers(View view)
    {
        // The host activity; the adapter's click handler casts this context back to Activity to
        // reach its fragment manager.
        context = getActivity();
        mToast = new CustomToast(context);
        
        rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
        rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
        currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
        
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding "searched_keyword". Without
        // arguments getArguments returns null and this line throws.
        mKeyword = bundle.getString("searched_keyword");  
        // The first order is "hot" while sort_by_condition starts at 0, the position the sort
        // dialog is opened with.
        mOrderBy = "hot";
        
        LinearLayout top_bar_left_layout = (LinearLayout) view.findViewById(R.id.top_bar_left_layout);
        top_bar_left_layout.setOnClickListener(this);
        
        ImageView mBackwardImageView = (ImageView) view.findViewById(R.id.top_bar_left_imageview);
        mBackwardImageView.setOnClickListener(this);
        
        mTitleNameTextView = (TextView) view.findViewById(R.id.title_name);
        mTitleNameTextView.setText("Result");
        
        noSearchedTips = (TextView)view.findViewById(R.id.no_searched_result_textview3);
        noSearchedTips.setOnClickListener(this);
        
        mRightLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
        mRightLinearLayout.setOnClickListener(this);
        
        mNoResultLayout = (LinearLayout)view.findViewById(R.id.no_searched_result_layout);
        mNoResultTipsTextView = (TextView)view.findViewById(R.id.no_searched_result_textview1);
        // The text is built once with the keyword and stays hidden until a response reports zero
        // results.
        mNoResultTipsTextView.setText("No search results found for '" + mKeyword + "'");
        mNoResultLayout.setVisibility(View.GONE);
        
        mAdapterView = (XListView) view.findViewById(R.id.list);
        // Load-more is on and pull-refresh is off, so only bottom-of-list paging fetches data;
        // onRefresh is left empty.
        mAdapterView.setPullLoadEnable(true);
        
        XListViewFooter footer = mAdapterView.getmFooterView();
        if (footer != null)
        {
            footer.setState(4);
        }
        
        mAdapterView.setPullRefreshEnable(false);
        mAdapterView.setXListViewListener(this);
        
        detailGoodsAdapter = new DetailGoodsAdapter(context);
        mAdapterView.setAdapter(detailGoodsAdapter);
        
        // The empty view has two states, a loading indicator and a retry button. A failure swaps
        // it to the retry state, and the retry button swaps it back and repeats the request.
        View emptyLayout = view.findViewById(R.id.empty_view);
        loading_data_view = emptyLayout.findViewById(R.id.loading_data_layout);
        click_to_refresh_view = emptyLayout.findViewById(R.id.click_to_refresh_layout);
        
        click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
        click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
        
        mAdapterView.setEmptyView(emptyLayout);
        
        // While the list is still empty, the empty view shows as the loading state.
        setEmptyViewVisibility(View.VISIBLE);
        
        // An empty string when no user id is stored; it is sent with every request.
        mUserId = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id",
                "");
        
        // The first request is page 1 with order "hot" and limit 20. It is not a sort change, so
        // requestGeneration stays 0.
        getGoodsDataByKeyword(mKeyword, page, mUserId, mOrderBy, limit, false);
    }
    
    public void getGoodsDataByKeyword(final String keyword , int page, String user_id, String orderby, int limit, boolean enableOrderBy)
    {
        // A sort change empties the list and redraws at once, so rows in the old order vanish
        // before the new ones arrive.
        if(enableOrderBy && goodsItems != null){
            goodsItems.clear();
            detailGoodsAdapter.notifyDataSetChanged();
        }
        // Set before the request goes out, and cleared in the success callback's finally block or
        // in the failure callback.
        mHasRequestedMore = true;
        if (enableOrderBy)
        {
            requestGeneration++;
        }
        // Each request captures the generation current when it starts, for the check in the
        // success callback.
        final int generation = requestGeneration;
        
        try
        {
            CommonBusinessUtil.getInstance().get_goods_by_search(context, keyword, page, user_id, orderby, limit, new GetGoodsBySearchCallback()
            {

                @Override
                public void onGetGoodsBySearchSucceed(String result)
                {                    
                    // Stale page responses are dropped. Example: a load-more for page 2 starts at
                    // generation 0; the user then sorts, which raises the generation to 1; when
                    // the page-2 response arrives, 0 differs from 1 and it returns here. Sort
                    // requests never return at this point.
                    if (!enableOrderBy && generation != requestGeneration)
                    {
                        return;
                    }
                    try
                    {
                        // Closes the sort progress dialog, if one was shown, before the body is
                        // parsed.
                        dismissProgressDialog(MSG_SEARCHING_SUCCEED);
                            
                        JSONObject jsonObj = new JSONObject(result);
                        // The counts arrive as strings. Integer.valueOf throws on a non-numeric
                        // value, which lands in the catch below and shows the retry view.
                        String jsonObj_result_num = jsonObj.getString("result_num");
                        String jsonObj_cur_page = jsonObj.getString("cur_page");
                        String jsonObj_total_page = jsonObj.getString("total_page");
                        
                        // Zero results hide the list and the sort button and show the no-result
                        // layout. The finally block still clears mHasRequestedMore after this
                        // return.
                        if(Integer.valueOf(jsonObj_result_num).intValue() <= 0)
                        {
                            mRightLinearLayout.setEnabled(false);
                            
                            mAdapterView.setVisibility(View.GONE);
                            mNoResultLayout.setVisibility(View.VISIBLE);
                            mRightLinearLayout.setVisibility(View.INVISIBLE);
                            
                            setEmptyViewVisibility(View.GONE);
                            
                            return;
                        }
                        
                        // Rows are appended only if fewer items are held than the server total and
                        // the requested page does not pass the server's current page. Example: 20
                        // items held, result_num 45, page 2 requested, cur_page 2, so the page is
                        // appended. With 45 held, or with page 3 requested and cur_page 2, nothing
                        // is added.
                        if((goodsItems.size() < Integer.valueOf(jsonObj_result_num).intValue()) && (page <= Integer.valueOf(jsonObj_cur_page).intValue()))
                        {
                            JSONArray jsonArray = jsonObj.getJSONArray("goods_list");
                            // Each entry becomes one Goods. A missing required key throws and the
                            // catch shows the retry view; entries added before it stay in
                            // goodsItems.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String goods_sn = jsonObject.getString("goods_sn");
                                String goods_number = jsonObject.getString("goods_number");
                                String goods_name = jsonObject.getString("goods_name");
                                String original_img = jsonObject.getString("original_img");
                                String goods_img = jsonObject.getString("goods_img");
                                String cat_name = jsonObject.getString("cat_name");
                                String cat_id = jsonObject.getString("cat_id");
                                String saveperce = jsonObject.getString("saveperce");
                                String shop_price = jsonObject.getString("shop_price");
                                String market_price = jsonObject.getString("market_price");
                                
                                String s = "";
                                // image_size is optional and kept as JSON text. An empty string
                                // means it was absent, and getView then uses its default tile
                                // size.
                                if(jsonObject.has("image_size")){
                                    s = jsonObject.getJSONObject("image_size").toString();
                                }
                                
                                String goods_grid = jsonObject.getString("goods_grid");
                                String goods_id = jsonObject.getString("goods_id");
                                String saveprice = jsonObject.getString("saveprice");
                                
                                // A random placeholder is picked once per item, so a row keeps the
                                // same placeholder each time it is redrawn while its image loads.
                                Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
                                // The page totals are copied into every item, so the detail screen
                                // receives them with the rest of the fields.
                                Goods goods = new Goods(jsonObj_result_num,jsonObj_cur_page,jsonObj_total_page,
                                        goods_sn,goods_number,goods_name,original_img,goods_img,cat_name,
                                        cat_id,saveperce,shop_price,market_price,
                                        s,
                                        goods_grid,goods_id,saveprice,drawable);
                                
                                goodsItems.add(goods);
                            }
                            
                            mAdapterView.stopLoadMore();
                              
                            // From here on the adapter and this fragment share one list object.
                            detailGoodsAdapter.setGoodsLinkedList(goodsItems);
                            detailGoodsAdapter.notifyDataSetChanged();
                            // `page` here is the requested page, the method parameter, so the
                            // field advances only when rows were appended. Example: field 2, page
                            // 3 appended, field becomes 3.
                            GoodsBySearchFragment.this.page = page;
                        }
                        else
                        {
                            // Nothing was appended, either because every result is already held or
                            // because the server's current page is below the one requested.
                            // Loading stops and the footer hint is hidden.
                            mAdapterView.stopLoadMore();
                            XListViewFooter footer = mAdapterView.getmFooterView();
                            if (footer != null)
                            {
                                footer.setHintViewVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        dismissProgressDialog(MSG_SEARCHING_FAILED);
                    }
                    finally{
                        mHasRequestedMore = false;
                    }
                }

                @Override
                public void onGetGoodsBySearchFailed(String result)
                {
                    // A null result is treated as a timeout and reported with a toast. Any other
                    // failure only closes the dialog and shows the retry view.
                    if (result == null)
                    {
                        mToast.show(
                                context.getResources().getString(
                                        R.string.request_timeout_str),
                                Toast.LENGTH_SHORT);
                    }
                    dismissProgressDialog(MSG_SEARCHING_FAILED);
                    
                    mHasRequestedMore = false;
                }
                
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dismissProgressDialog(MSG_SEARCHING_FAILED);
        }
    }
    
    class ClickToRefreshOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Retry asks again for the page in the field page, which stays 1 until a page is
            // appended.
            click_to_refresh_view.setVisibility(View.GONE);
            loading_data_view.setVisibility(View.VISIBLE);
            getGoodsDataByKeyword(mKeyword, page, mUserId,
                    mOrderBy, limit, false);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_imageview:{
                // Leaves the results by popping this fragment off the back stack.
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.top_bar_right_layout:{
                // The current sort position goes to the dialog. A chosen position is applied by
                // onSortByListItemSelected, from the sort-dialog listener interface this class
                // implements.
                int sort_by_checked_item = sort_by_condition;
                GoodsBySearchSortByDialogFragment.show(getActivity(),sort_by_checked_item);
                break;
            }
            case R.id.no_searched_result_textview3:{
                // Shows the search tips message in a dialog with a single OK button.
                SimpleDialogFragment.createBuilder(
                        context,
                        getFragmentManager(), null)
                        .setMessage(R.string.showtips_message)
                        .setPositiveButtonText(R.string.dialog_ok)
                        .show();
                break;
            }
        }
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY"))
            {
                // Reloads all three currency values with the same keys and defaults as
                // setupControlers.
                rateName = UserInformation.getInstance()
                        .getStringByPrefsKey(context, "prefs_ratename",
                                "USD");
                rateValue = UserInformation.getInstance().getStringByPrefsKey(
                        context, "prefs_ratevalue",
                        "1");
                currencyValue = UserInformation.getInstance()
                        .getStringByPrefsKey(context,
                                "prefs_currencyvalue",
                                "$");

                // The receiver is registered in onAttach, before onCreateView builds the adapter,
                // so a broadcast can arrive while the adapter is still null.
                if (detailGoodsAdapter != null)
                {
                    // Redrawing rows is enough to apply the new currency, because getView computes
                    // each price from rateValue and currencyValue every time a row is bound.
                    detailGoodsAdapter.notifyDataSetChanged();
                }
            }
            else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR"))
            {
                // -1 matches no case in dismissProgressDialog, so this only closes the dialog and
                // shows no retry view.
                dismissProgressDialog(-1);
            }
        }
    };

    /**
     * Builds one image-and-price tile per Goods. setGoodsLinkedList replaces its list by reference
     * rather than copying it.
     */
    class DetailGoodsAdapter extends BaseAdapter
    {

        private LayoutInflater layoutInflater;
        private Context context;
        private LinkedList<Goods> goodsItemLinkedList;
        private DisplayImageOptions defaultOptions;
        /**
         * URIs whose image has finished loading with a bitmap, wrapped in a synchronized list.
         */
        private List<String> displayedImages;

        public DetailGoodsAdapter(Context cxt)
        {
            this.context = cxt;
            layoutInflater = LayoutInflater.from(context);
            goodsItemLinkedList = new LinkedList<Goods>();

            // Images are cached in memory and on disk, and EXIF orientation is applied.
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            displayedImages = Collections
                    .synchronizedList(new LinkedList<String>());
        }

        @Override
        public int getCount()
        {
            return goodsItemLinkedList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return goodsItemLinkedList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Holds the two child views of a row so a recycled row skips its findViewById lookups.
         */
        class ViewHolder
        {
            ScaleImageView imageView;
            TextView mPriceTextView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            final ViewHolder holder;

            // A row is inflated only when there is no view to recycle; otherwise its holder comes
            // back from the view's tag.
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.home_fragment_item,
                        null);

                holder = new ViewHolder();

                holder.imageView = (ScaleImageView) view
                        .findViewById(R.id.news_pic);

                holder.mPriceTextView = (TextView) view
                        .findViewById(R.id.price_textview);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            try
            {
                Goods goods = (Goods) getItem(position);
                
                final String result_num = goods.getResult_num();
                final String cur_page = goods.getCur_page();
                final String total_page = goods.getTotal_page();
                final String goods_sn = goods.getGoods_sn();
                final String goods_number = goods.getGoods_number();
                final String goods_name = goods.getGoods_name();
                final String original_img = goods.getOriginal_img();
                final String goods_img = goods.getGoods_img();
                final String cat_name = goods.getCat_name();
                final String cat_id = goods.getCat_id();
                final String saveperce = goods.getSaveperce();
                final String shop_price = goods.getShop_price();
                final String market_price = goods.getMarket_price();
                
                final String image_size_jsonobject_str = goods.getImage_size_jsonobject_str();
                String image_size_original_img;  
                
                final String goods_grid = goods.getGoods_grid();
                final String goods_id = goods.getGoods_id();
                final String saveprice = goods.getSaveprice();
                
                final Drawable drawable = goods.getDrawable();
                
                int width,height;
                String[] pic_property;
                
                // Tile size rule: no size data gives a 140dp square, a bare "x" gives a 480 by 480
                // tile, and anything else is parsed as width and height.
                if("".equals(image_size_jsonobject_str)){
                    width = SammydressUtil.dip2px(context, 140.0F);
                    height = SammydressUtil.dip2px(context, 140.0F);
                }else{
                    JSONObject image_size_jsonobject = new JSONObject(image_size_jsonobject_str);
                    
                    image_size_original_img = image_size_jsonobject.getString("original_img");
                    // a bare "x" means the size is unknown
                    if("x".equals(image_size_original_img))
                    {
                        width = 480;
                        height = 480;
                    }else
                    {
                        // The size is "WIDTHxHEIGHT", e.g. "600x800" gives width 600 and height
                        // 800. A value that does not parse throws into the catch below, and the
                        // row is cleared there.
                        pic_property = image_size_original_img.split("x");
                        width = Integer.valueOf(pic_property[0]);
                        height = Integer.valueOf(pic_property[1]);
                    }
                }
                
                // The size is set on the view before the image load starts.
                holder.imageView.setImageWidth(width);
                holder.imageView.setImageHeight(height);
                
                ImageLoader.getInstance().displayImage(goods_img,
                        holder.imageView, defaultOptions,
                        new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view)
                            {
                                // The random placeholder appears only for URIs that have never
                                // finished loading; an image already loaded once goes without it.
                                boolean flag = displayedImages
                                        .contains(imageUri);
                                if (!flag)
                                {
                                    ImageView imageView = (ImageView) view;
                                    imageView.setImageDrawable(drawable);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason)
                            {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage)
                            {
                                // Only loads that produced a bitmap are recorded, so after a
                                // failure the next bind shows the placeholder again.
                                if (loadedImage != null)
                                {
                                    boolean flag = displayedImages
                                            .contains(imageUri);
                                    if (!flag)
                                    {
                                        displayedImages.add(imageUri);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view)
                            {
                            }
                        });

                // Under this one currency symbol the converted price is rounded by DecimalFormat
                // to a whole number with the symbol after it. Example: shop_price "12.34" times
                // rateValue "100" gives 1234.0, shown as "1234" followed by the symbol.
                if ("\u5186".equals(currencyValue))
                {
                    Double temp_shop_price = Double.valueOf(shop_price)
                            * Double.valueOf(rateValue);
                    DecimalFormat df = new DecimalFormat("0");
                    int new_price = Integer
                            .parseInt(df.format(temp_shop_price));

                    holder.mPriceTextView.setText(new_price + "\u5186");
                }
                else
                {
                    // Under any other symbol the price goes after the symbol with two decimals.
                    // Example: "10" times "1.25" with "$" shows "$12.50".
                    holder.mPriceTextView
                            .setText(currencyValue
                                    + String.format(
                                            "%.2f",
                                            Double.valueOf(shop_price)
                                                    * Double
                                                            .valueOf(rateValue)));
                }

                // The handler uses the final copies taken above, so a click opens the item bound
                // at this moment even after the view is recycled.
                view.setOnClickListener(new View.OnClickListener()
                {  
                    @Override
                    public void onClick(View v)
                    {
                        GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
  
                        Bundle bundle = new Bundle();
                        bundle.putString("result_num", result_num);
                        bundle.putString("cur_page", cur_page);
                        bundle.putString("total_page", total_page);
                        bundle.putString("goods_sn", goods_sn);
                        bundle.putString("goods_number", goods_number);
                        bundle.putString("goods_name", goods_name);
                        bundle.putString("original_img", original_img);
                        bundle.putString("goods_img", goods_img);
                        bundle.putString("cat_name", cat_name);
                        bundle.putString("cat_id", cat_id);
                        bundle.putString("saveperce", saveperce);
                        bundle.putString("shop_price", shop_price);
                        bundle.putString("market_price", market_price);
                        bundle.putString("image_size_jsonobject_str", image_size_jsonobject_str);
                        bundle.putString("goods_grid", goods_grid);
                        bundle.putString("goods_id", goods_id);
                        bundle.putString("saveprice", saveprice);
                        goodsDetailFragment.setArguments(bundle);
                        
                        ((Activity)context).getFragmentManager().beginTransaction()
                        .replace(R.id.goods_by_search_layout,
                                goodsDetailFragment,
                                "goods_detail_fragment")
                        .addToBackStack(null).commit();
                    }
                });
            }
            catch (Exception e)
            {
                // On a parse or format error the row is blanked, so a recycled view keeps no
                // image, price or click target from its last item.
                e.printStackTrace();
                holder.imageView.setImageDrawable(null);
                holder.mPriceTextView.setText("");
                view.setOnClickListener(null);
            }
            return view;
        }

        public void addItemLast(List<Goods> result)
        {
            // Appends the items in their given order.
            this.goodsItemLinkedList.addAll(result);
        }

        public void addItemTop(List<Goods> result)
        {
            // Each item goes to the front one at a time, so their order is reversed. Example: list
            // [c] with result [a, b] becomes [b, a, c].
            for (Goods item : result)
            {
                this.goodsItemLinkedList.addFirst(item);
            }
        }

        public LinkedList<Goods> getGoodsLinkedList()
        {
            return this.goodsItemLinkedList;
        }

        public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList)
        {
            this.goodsItemLinkedList = goodsLinkedList;
        }
    }
    
    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
        // Offline, only the footer's loading state is stopped and no request is sent.
        if(!HttpUtils.isConnected(context)){
            mAdapterView.stopLoadMore();
        }else{
            // Scroll-triggered calls that arrive while a request is pending are dropped. The
            // request asks for the next page, and the field page advances once its rows arrive.
            if (!mHasRequestedMore) {
                getGoodsDataByKeyword(mKeyword, page + 1, mUserId, mOrderBy, limit, false);
                
            }
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes every touch on the root view.
        return true;
    }
    
    public void setEmptyViewVisibility(int visibility)
    {
        // XListView holds the empty view set in setupControlers; it is null-checked in case none
        // was set.
        View emptyView = mAdapterView.getEmptyView();
        if (emptyView != null)
        {
            emptyView.setVisibility(visibility);
        }
    }
    
    /**
     * The dialog cannot be cancelled, so it stays up until a result closes it. The reference is
     * kept for dismissProgressDialog.
     */
    private void showProgressDialog(int msgType){
        mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(
                context, getFragmentManager())
                .setMessage(R.string.loading)
                .setCancelable(false).show();
    }
    
    private void dismissProgressDialog(final int msgType)
    {
        // mProgressDialog is null until the sort path first shows a dialog.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismissAllowingStateLoss();
        }
       
        // Every code closes the dialog, but only MSG_SEARCHING_FAILED also stops load-more and
        // swaps the empty view to its retry state.
        switch (msgType)
        {
            case MSG_SEARCHING_FAILED:
                mAdapterView.stopLoadMore();
                
                loading_data_view.setVisibility(View.GONE);
                click_to_refresh_view.setVisibility(View.VISIBLE);
                
                break;
        }
    }
    
    private void sendMessage(int what)
    {
        // The message is obtained before removeMessages, so it is not yet queued and survives the
        // removal. Any earlier pending message with the same code is dropped, which leaves at most
        // one queued.
        Message msg = mHandler.obtainMessage(what);
        mHandler.removeMessages(what);
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void onSortByListItemSelected(int position)
    {
        // Offline, a chosen sort is ignored, and the list and order stay as they were.
        if (HttpUtils.isConnected(context))
        {
             sendMessage(MSG_SEARCHING);
             
             sort_by_condition = position;
             page = 1;
             // The position indexes the search_orderby_value array. Example: position 1 selects
             // its second entry.
             mOrderBy = getActivity().getResources().getStringArray(R.array.search_orderby_value)[position];
             
             // enableOrderBy true clears the list and raises requestGeneration, so any page
             // response still pending is discarded on arrival.
             getGoodsDataByKeyword(mKeyword , 1, mUserId, mOrderBy, 20, true);
        }
        
    }

    /**
     * The chosen sort position, 0 until the user picks one; it is handed to the sort dialog when
     * it opens.
     */
    int sort_by_condition = 0;
}

/*
 * Shows a two-pane category browser: an asynchronous request returns a flat category list, which
 * is assembled into a ManyTreeNode tree under a synthetic root. The root's direct children fill
 * the left list, and the children of the selected left entry fill the right list. Clicks on the
 * right list, the two banners or a submitted search replace the shared container with a goods,
 * next-level, search or promotion fragment and push that onto the back stack. Loading starts only
 * from the refresh button, from load_categories or from the categories broadcast. A deep-link
 * broadcast stores a category id and flag, and the next successful load consumes them to open that
 * category's goods.
 */
package com.valvato.app.sammydress.categories;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.ImageUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the click and item-click handlers, the fragment is the touch listener of its own root
 * view, and onTouch consumes every event delivered there.
 */
public class CategoriesFragment extends Fragment implements View.OnTouchListener,View.OnClickListener,AdapterView.OnItemClickListener {

    public static final String TAG = "CategoriesFragment";
    private Context context;

    private ListView mFirstLevelCategoriesListView;

    private ListView mSecondCategoriesListView;
    /**
     * Synthetic root rebuilt on each successful load; its children are the categories whose
     * parent_id is 0. It stays null until the first load succeeds.
     */
    private ManyTreeNode node;
    private View categoriesTopbarView;
    /**
     * Flat list exactly as parsed from the response; it is replaced on every load, and the tree is
     * built from it in list order.
     */
    private List<Category> currentCategoriesList;

    /**
     * Pixel width of the display, read once in onCreate; it picks the resolution tier of the
     * banner and icon images.
     */
    private int screenWidth = 0;
    /**
     * Target width of each banner, half the screen width; for example, 1080 px gives 540 px per
     * banner.
     */
    private int itemBannerWidth = 0;
    private DisplayImageOptions defaultOptions;
    private String bannerFreeShopping = "";
    private String bannerClean = "";
    private ImageView mBannerFreeShopping;
    private ImageView mBannerClean;
    /**
     * Written by the deep-link receiver and by non-"All" clicks in the right list; the deep-link
     * path looks the category name up with it.
     */
    private int mCurrentCategoryID;
    private String mCurrentCategoryName;
    View emptyRootView;
    View loading_data_view;
    View click_to_refresh_view;
    Button click_to_refresh_button;
    /**
     * First-level node shown in the right list. Row 0 of that list stands for this node itself,
     * and row p for its child p-1.
     */
    private ManyTreeNode currentTreeNode;

    private FirstLevelCategoriesAdapter firstLevelCategoriesAdapter;
    private SecondLevelCategoriesAdapter secondLevelCategoriesAdapter;
    /**
     * Set by the deep-link receiver and cleared by the next successful load, which then opens the
     * linked category's goods.
     */
    boolean from_deep_link = false;
    private SearchView mSearchView;

    /**
     * 特例类别
     */
    private LinearLayout mSpecialLevelContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        currentCategoriesList = new ArrayList<Category>();
        DisplayMetrics display = getResources().getDisplayMetrics();
        this.screenWidth = display.widthPixels;

        // Shared image options cache on disk and in memory, decode to RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888) and downsample by an integer factor to limit memory.
        this.defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.categories_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init all controls
        setupControlers(view);

        // Three tiers by width: above 800 px loads the @3x banners, above 400 px the @2x ones,
        // otherwise the base files. For example, 1080 gives @3x, 720 gives @2x and 360 gives base.
        if (this.screenWidth > 800) {
            bannerFreeShopping = "http://m2.store.example/temp/default/images/bannerFreeShipping@3x.png";
            bannerClean = "http://m2.store.example/temp/default/images/bannerClearance@3x.png";
        } else if (this.screenWidth > 400) {
            bannerFreeShopping = "http://m2.store.example/temp/default/images/bannerFreeShipping@2x.png";
            bannerClean = "http://m2.store.example/temp/default/images/bannerClearance@2x.png";
        } else {
            bannerFreeShopping = "http://m2.store.example/temp/default/images/bannerFreeShipping.png";
            bannerClean = "http://m2.store.example/temp/default/images/bannerClearance.png";
        }
        //加载首次进入是的图片
        itemBannerWidth = this.screenWidth / 2;
        // When the bitmap arrives, the banner view is resized to itemBannerWidth wide and a height
        // computed by ImageUtils.getImgHeight from the bitmap's own width and height.
        ImageLoader.getInstance().displayImage(bannerFreeShopping, mBannerFreeShopping, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int bannerWidth = loadedImage.getWidth();
                int bannerHeight = loadedImage.getHeight();
                int _height = ImageUtils.getImgHeight(bannerWidth, bannerHeight, itemBannerWidth);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemBannerWidth, _height);
                mBannerFreeShopping.setLayoutParams(layoutParams);
            }
        });
        // Same sizing as the free-shipping banner, applied to the clearance banner view.
        ImageLoader.getInstance().displayImage(bannerClean, mBannerClean, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int bannerWidth = loadedImage.getWidth();
                int bannerHeight = loadedImage.getHeight();
                int _height = ImageUtils.getImgHeight(bannerWidth, bannerHeight, itemBannerWidth);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemBannerWidth, _height);
                mBannerClean.setLayoutParams(layoutParams);
            }
        });

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_CATEGORIES");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_DEEP_LINK_CATEGORY");
        getActivity().registerReceiver(mReceiver, filter);

        //刚启动的时候,显示空的界面
        emptyRootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d(TAG, "onDetach()");
        getActivity().unregisterReceiver(mReceiver);//解注册
    }

    /**
     * Must run before any other method touches the view fields. It finds all views, attaches both
     * adapters with empty lists and wires every click, item-click, touch and search listener.
     */
    private void setupControlers(View view) {
        categoriesTopbarView = view.findViewById(R.id.categories_top_bar_layout);
        mSearchView = (SearchView) view.findViewById(R.id.searchview);
        mFirstLevelCategoriesListView = (ListView) view.findViewById(R.id.first_level_categories_listview);
        mSecondCategoriesListView = (ListView) view.findViewById(R.id.second_level_categories_listview);
        mBannerFreeShopping = (ImageView) view.findViewById(R.id.banner_fress_shipping);
        mBannerClean = (ImageView) view.findViewById(R.id.banner_clean);

        emptyRootView = view.findViewById(R.id.empty_view);
        loading_data_view = emptyRootView.findViewById(R.id.loading_data_layout);
        click_to_refresh_view = emptyRootView.findViewById(R.id.click_to_refresh_layout);
        click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);

        // Container of the special entries, made visible only after a successful load.
        mSpecialLevelContainer= (LinearLayout) view.findViewById(R.id.special_level_categories_container);


        firstLevelCategoriesAdapter = new FirstLevelCategoriesAdapter(context);
        mFirstLevelCategoriesListView.setAdapter(firstLevelCategoriesAdapter);

        secondLevelCategoriesAdapter = new SecondLevelCategoriesAdapter(context);
        mSecondCategoriesListView.setAdapter(secondLevelCategoriesAdapter);




        mBannerFreeShopping.setOnClickListener(this);
        mBannerClean.setOnClickListener(this);
        click_to_refresh_button.setOnClickListener(this);
        mFirstLevelCategoriesListView.setOnItemClickListener(this);
        mSecondCategoriesListView.setOnItemClickListener(this);

        // The root view consumes touches through onTouch, so they are not handled further by
        // whatever lies behind it.
        view.setOnTouchListener(this);

        // Returning false from onQueryTextSubmit lets the SearchView also run its default submit
        // handling after this code.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.d(TAG, "onQueryTextSubmit");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                // The keyboard is hidden on every submit, but a null or empty query opens nothing.
                if (null != query && !query.equals("")) {
                    // do search
                    SammydressUtil.googleAnalyticsEvent(getActivity(), getString(R.string.action_search_category), getString(R.string.action_search_action), query);

                    clearSearchViewFocus(false);

                    //显示搜索数据fragment,并且将搜索关键字传递过去
                    GoodsBySearchFragment goodsBySearchFragment = new GoodsBySearchFragment();//显示更多数据的fragment
                    Bundle bundle=new Bundle();
                    bundle.putString("searched_keyword",query);

                    goodsBySearchFragment.setArguments(bundle);
                    // The search results take over the shared container, and the back stack entry
                    // lets Back return to the categories.
                    getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout,goodsBySearchFragment,"goods_by_search_fragment").addToBackStack("entrance_categories").commit();

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


    }

    /**
     * Clears focus only when hasFocus is false; passing true does nothing.
     */
    public void clearSearchViewFocus(boolean hasFocus) {
        if (mSearchView != null) {
            if (!hasFocus) {
                mSearchView.clearFocus();
            }
        }
    }

    /**
     * Depth-first search of treeNode's descendants for the node whose cat_id equals category's
     * parent_id, attaching a new leaf there. A category whose parent is not yet in the tree is
     * dropped, so parents must come before children in the input. Example: A(id 1, parent 0) and
     * B(id 5, parent 1) are already placed, so C(parent 5) misses A, recurses into A, matches B
     * and is added under B. The return only leaves the current recursion level, so outer loops
     * keep scanning the remaining siblings.
     */
    public void addChild(ManyTreeNode treeNode,Category category){
        for(ManyTreeNode tn : treeNode.getChildList()){
            if(tn.getData().getCat_id() == category.getParent_id()){
                tn.getChildList().add(new ManyTreeNode(category));
                return;
            }else{
                if(tn.getChildList() !=  null && tn.getChildList().size() > 0){
                    addChild(tn,category);
                }
            }
        }
    }
    /**
     * Returns the data of the direct children only, in insertion order; deeper levels are not
     * included. A null treeNode gives null.
     */
    public List<Category> getNodeTree(ManyTreeNode treeNode){
        if(treeNode != null){
            List<Category> list = new ArrayList<Category>();
            for(ManyTreeNode tn: treeNode.getChildList()){
                list.add(tn.getData());
            }
            return list;

        }
        return null;
    }



    /**
     * Without a connection, it shows the retry prompt and sends no request. Otherwise
     * CommonBusinessUtil.get_all_category runs the request, and one of the two callbacks updates
     * the UI.
     */
    private void getAllCategory() {
        //判断是否有网络连接
        if (HttpUtils.isConnected(context) == false) {
            emptyRootView.setVisibility(View.VISIBLE);
            loading_data_view.setVisibility(View.GONE);
            click_to_refresh_view.setVisibility(View.VISIBLE);
        } else {
            LogUtils.d(TAG, "get_all_category");
            CommonBusinessUtil.getInstance().get_all_category(context, new GetAllCategoryCallback() {

                @Override
                public void onGetAllCategorySucceed(String result) {
                    try {

                        // A new root on every success, so a reload rebuilds the tree instead of
                        // appending to the old one.
                        node = new ManyTreeNode(new Category(0,0,null,0,0,0,""));

                        currentCategoriesList=CommonBusinessUtil.getInstance().getLevelCategoriesData(result);

                        // Top-level categories become root children; every other one is attached
                        // by addChild, which depends on list order.
                        for(Category c:currentCategoriesList){
                            if(0 == c.getParent_id()){
                                node.getChildList().add(new ManyTreeNode(c));
                            }else{
                                addChild(node, c);
                            }
                        }

                        List<Category> first_level_category_list = new ArrayList<Category>();
                        // Copies the root's children into a new list for the left adapter.
                        first_level_category_list.addAll(getNodeTree(node));

                        firstLevelCategoriesAdapter.setFirstLevelCategoriesList(first_level_category_list);
                        categoriesTopbarView.setVisibility(View.VISIBLE);
                        firstLevelCategoriesAdapter.notifyDataSetChanged();
                        // Marks row 0 as selected; the tint for it is applied in getView when that
                        // row's icon finishes loading.
                        firstLevelCategoriesAdapter.setSelectedPosition(0);



                        // The first first-level category is preselected. If the list is empty,
                        // get(0) throws and the catch below logs it and shows the retry prompt.
                        currentTreeNode = node.getChildList().get(0);
                        int cat_from_id=  currentTreeNode.getData().getCat_id();
                        String name=currentTreeNode.getData().getName();
                        // The right list starts with a new node built from the first-level
                        // category's id and name, then holds that category's children. The adapter
                        // labels row 0 "All", and clicks map row p>0 to child p-1.
                        List<ManyTreeNode> secondManyTreeNode=new ArrayList<ManyTreeNode>();
                        Category _firstLevelCategory=new Category(0,cat_from_id,null,0,0,0,name);
                        ManyTreeNode firstLevelItem=new ManyTreeNode(_firstLevelCategory);
                        secondManyTreeNode.add(0,firstLevelItem);
                        secondManyTreeNode.addAll(currentTreeNode.getChildList());
                        //填充adapter中的数据
                        secondLevelCategoriesAdapter.setCategoryArrayList(secondManyTreeNode);
                        secondLevelCategoriesAdapter.notifyDataSetChanged();


                        // Deep link: the name for mCurrentCategoryID is found in the raw response,
                        // and the goods fragment opens with that id and name. If no entry matches,
                        // the name passed is null.
                        if (from_deep_link) {
                            from_deep_link = false;
                            mCurrentCategoryName = getLevelCategoriesData(result);
                            GoodsByCatIdFragment goodsByCatIdFragment = new GoodsByCatIdFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("cid", String.valueOf(mCurrentCategoryID));
                            bundle.putString("category_name", mCurrentCategoryName);
                            goodsByCatIdFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, goodsByCatIdFragment, "goods_by_cat_id_fragment").addToBackStack("entrance_second_category").commit();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (node == null || node.getChildList().isEmpty()) {
                            emptyRootView.setVisibility(View.VISIBLE);
                            loading_data_view.setVisibility(View.GONE);
                            click_to_refresh_view.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Runs once categories were parsed, even if the deep link lookup failed.
                    mSpecialLevelContainer.setVisibility(View.VISIBLE);
                    mBannerFreeShopping.setVisibility(View.VISIBLE);
                    mBannerClean.setVisibility(View.VISIBLE);
                    emptyRootView.setVisibility(View.GONE);
                }

                @Override
                public void onGetAllCategoryFailed(String result) {
                    emptyRootView.setVisibility(View.VISIBLE);
                    loading_data_view.setVisibility(View.GONE);
                    click_to_refresh_view.setVisibility(View.VISIBLE);
                }
            });
        }
    }





    /**
     * Consuming every touch stops events on the root view from being handled elsewhere.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Public entry point that starts the same load as the broadcast and the refresh button.
     */
    public void load_categories() {
        LogUtils.d(TAG, "load_categories()");
        getAllCategory();
    }

    /**
     * Parses the response as a JSON object whose values are objects with cat_id and name, and
     * returns the name of the first value whose cat_id equals mCurrentCategoryID. For example,
     * {"a":{"cat_id":12,"name":"Dresses"}} with id 12 returns "Dresses". It returns null when the
     * input is null or nothing matches, and malformed JSON throws to the caller.
     */
    public String getLevelCategoriesData(String param_data) throws Exception {
        if (param_data != null) {
            JSONObject json_object_param_data = new JSONObject(param_data);
            Iterator<String> it = json_object_param_data.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject detail_a_category_jsonobject = json_object_param_data.optJSONObject(key);
                int cat_id = detail_a_category_jsonobject.getInt("cat_id");
                String name = detail_a_category_jsonobject.getString("name");
                if (cat_id == mCurrentCategoryID) {
                    return name;
                }
            }
        }
        return null;
    }



    /**
     * 设置广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // The categories action reloads at once; the deep-link action only records the target for
        // the next load.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "接收到广播,action:" + action);
            if (action.equals("com.valvato.app.sammydress.action.ACTION_CATEGORIES")) {
                getAllCategory();

            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_DEEP_LINK_CATEGORY")) {
                try {

                    // Switches MainActivity to the categories tab, then reads the "category_info"
                    // extra as an integer id. A non-numeric extra throws before from_deep_link is
                    // set, so the flag keeps its old value.
                    RadioButton categories_radiobutton = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.categories_radiobutton);
                    categories_radiobutton.setChecked(true);

                    String category_info = intent.getStringExtra("category_info");
                    mCurrentCategoryID = Integer.valueOf(category_info);

                    from_deep_link = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };



    @Override
    public void onClick(View v) {
        // Each banner opens its fragment only when no fragment with that tag is already in the
        // manager, so repeated taps do not stack copies. The refresh button swaps the prompt for
        // the loading view before reloading.
        switch (v.getId()) {
            case R.id.banner_fress_shipping:
                FreeshippingFragment freeshippingFragment = (FreeshippingFragment) getFragmentManager().findFragmentByTag("freeshipping_fragment");
                if (null == freeshippingFragment) {
                    FreeshippingFragment freeshippingfragment = new FreeshippingFragment();
                    getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, freeshippingfragment, "freeshipping_fragment").addToBackStack("entrance_freeshipping_category").commit();
                }
                break;
            case R.id.banner_clean:
                ClearanceFragment clearanceFragment = (ClearanceFragment) getFragmentManager().findFragmentByTag("clearance_fragment");
                if (null == clearanceFragment) {
                    ClearanceFragment cleanfragment = new ClearanceFragment();
                    getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, cleanfragment, "clearance_fragment").addToBackStack("entrance_clearance_category").commit();
                }
                break;
            // Hides the retry prompt and shows the loading view, which stays until a callback
            // changes it.
            case R.id.click_to_refresh_button:
                click_to_refresh_view.setVisibility(View.GONE);
                loading_data_view.setVisibility(View.VISIBLE);
                getAllCategory();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent , View view, int position, long id) {

        // One handler serves both lists, told apart by the id of the clicked list.
        switch (parent.getId()){
            case R.id.first_level_categories_listview:
                // Moves the highlight, then rebuilds the right list with the same "All" row plus
                // children layout as the load path. An exception, such as node still being null,
                // is only logged.
                firstLevelCategoriesAdapter.setSelectedPosition(position);
                firstLevelCategoriesAdapter.notifyDataSetChanged();
                try {
                    currentTreeNode = node.getChildList().get(position);
                    int cat_from_id=  currentTreeNode.getData().getCat_id();
                    String name=currentTreeNode.getData().getName();
                    List<ManyTreeNode> secondManyTreeNode=new ArrayList<ManyTreeNode>();
                    Category _firstLevelCategory=new Category(0,cat_from_id,null,0,0,0,name);
                    ManyTreeNode _firstLevelItem=new ManyTreeNode(_firstLevelCategory);
                    secondManyTreeNode.add(0,_firstLevelItem);
                    secondManyTreeNode.addAll(currentTreeNode.getChildList());
                    //填充adapter中的数据
                    secondLevelCategoriesAdapter.setCategoryArrayList(secondManyTreeNode);
                    secondLevelCategoriesAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case  R.id.second_level_categories_listview:
                // The "All" row opens goods for the first-level category itself, using
                // currentTreeNode's id and name.
                if (position == 0) {
                    int cat_id=  currentTreeNode.getData().getCat_id();
                    String name=currentTreeNode.getData().getName();
                    GoodsByCatIdFragment goodsByCatIdFragment = (GoodsByCatIdFragment) getFragmentManager().findFragmentByTag("goods_by_cat_id_fragment");
                    if (null == goodsByCatIdFragment) {
                        GoodsByCatIdFragment goodsByCatId = new GoodsByCatIdFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", String.valueOf(cat_id));
                        bundle.putString("category_name", name);
                        goodsByCatId.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, goodsByCatId, "goods_by_cat_id_fragment").addToBackStack("entrance_second_category").commit();
                    }
                }else {


                    // Right-list rows are offset by the "All" row; for example, position 3 is
                    // child index 2.
                    Category _category=currentTreeNode.getChildList().get(position-1).getData();
                    mCurrentCategoryID = _category.getCat_id();
                    mCurrentCategoryName = _category.getName();

                    // A child that has its own children opens NextLevelCategoryFragment with that
                    // whole subtree passed as a Serializable. A leaf opens its goods list instead.
                    if (currentTreeNode.getChildList().get(position-1).getChildList().size()>0){
                        NextLevelCategoryFragment secondFragment=new NextLevelCategoryFragment();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("category_data",(Serializable) currentTreeNode.getChildList().get(position-1));
                        bundle.putString("category_name", mCurrentCategoryName);
                        secondFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, secondFragment, "next_category_fragment").addToBackStack("entrance_second_category").commit();

                    }else{
                        // As with the "All" row, nothing opens while a goods fragment with this
                        // tag is still in the manager.
                        GoodsByCatIdFragment goodsByCatIdFragment = (GoodsByCatIdFragment) getFragmentManager().findFragmentByTag("goods_by_cat_id_fragment");
                        if (null == goodsByCatIdFragment) {
                            GoodsByCatIdFragment goodsByCatId = new GoodsByCatIdFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("cid", String.valueOf(mCurrentCategoryID));
                            bundle.putString("category_name", mCurrentCategoryName);
                            goodsByCatId.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.special_level_categories_fragment_linearlayout, goodsByCatId, "goods_by_cat_id_fragment").addToBackStack("entrance_second_category").commit();
                        }
                    }
                }
                break;
            default:
                break;
        }


    }
    /**
     * Left-list adapter. curPostion -1 means no row is selected, and the selected row's icon gets
     * a red tint.
     */
    class FirstLevelCategoriesAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater layoutInflater;
        private List<Category> firstLevelCategoriesList;
        private int curPostion = -1;
        /**
         * 防止图片的重复加载
         */
        private List<String> displayedImages=Collections.synchronizedList(new LinkedList<String>());
        /**
         * Starts with an empty list, so getCount returns 0 until setFirstLevelCategoriesList
         * supplies data.
         */
        public FirstLevelCategoriesAdapter(Context context){
            this.context=context;
            layoutInflater=LayoutInflater.from(context);
            firstLevelCategoriesList=new ArrayList<Category>();
            displayedImages= Collections.synchronizedList(new LinkedList<String>());
        }
        public void setSelectedPosition(int position){
            curPostion = position;
        }
        public void setFirstLevelCategoriesList(List<Category> firstLevelCategoriesList ){
            this.firstLevelCategoriesList=firstLevelCategoriesList;
        }

        @Override
        public int getCount() {
            return firstLevelCategoriesList.size();
        }

        @Override
        public Object getItem(int position) {
            return firstLevelCategoriesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View itemView=layoutInflater.inflate(R.layout.first_level_categories_item,null);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.first_level_imagiview);
            //获取当前类别
            Category category = (Category) getItem(position);
            // The icon file name is the lowercased category name, URI-encoded; for example, "Tops
            // & Tees" becomes "tops%20%26%20tees".
            String url_path_end = category.getName().toLowerCase();
            try {
                url_path_end = Uri.encode(url_path_end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Drawable defaultDrawable = getResources().getDrawable(R.drawable.ic_sammydress_middle);
            String imgPath = "";
            // Only two tiers here: above 800 px uses @3x, and every other width uses @2x.
            if (screenWidth > 800) {
                imgPath = "http://m2.store.example/temp/default/images/category_icon/" + url_path_end + "@3x.png";
            } else {
                imgPath = "http://m2.store.example/temp/default/images/category_icon/" + url_path_end + "@2x.png";
            }
            ImageLoader.getInstance().displayImage(imgPath, imageView, defaultOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The placeholder is set only for a URI not yet recorded as loaded, so icons
                    // seen before do not flash the default drawable.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        ImageView _imageView = (ImageView) view;
                        _imageView.setImageDrawable(defaultDrawable);
                    }


                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A URI is recorded only after a non-null bitmap arrives, so failed loads keep
                    // showing the placeholder on later attempts.
                    if (loadedImage != null) {
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            displayedImages.add(imageUri);
                        }
                    }
                    // The tint is applied only on load completion, so the selected row's icon is
                    // tinted only once its image has loaded.
                    if (position == curPostion) {
                        imageView.setColorFilter(Color.parseColor("#EB5B4C"));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            return itemView;
        }
    }

    /**
     * Right-list adapter over tree nodes; index 0 is always the "All" row built by the fragment.
     */
    class SecondLevelCategoriesAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private List<ManyTreeNode> categoryArrayList;
        /**
         * Starts with an empty list; the fragment supplies data through setCategoryArrayList and
         * then calls notifyDataSetChanged.
         */
        public SecondLevelCategoriesAdapter(Context context){
            this.mContext=context;
            this.mInflater=LayoutInflater.from(mContext);
            categoryArrayList=new ArrayList<ManyTreeNode>();
        }
        public void setCategoryArrayList(List<ManyTreeNode> categoryArrayList){
            this.categoryArrayList=categoryArrayList;
        }

        @Override
        public int getCount() {
            return categoryArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Category category= categoryArrayList.get(position).getData();
            List<ManyTreeNode> childNode=categoryArrayList.get(position).getChildList();
            //填充一个布局
            View itemView=mInflater.inflate(R.layout.second_level_categories_item,null);
            TextView categoryName=(TextView) itemView.findViewById(R.id.category_name);
            //箭头
            ImageView markNextMenuIv=(ImageView) itemView.findViewById(R.id.mark_next_menu_iv);
            // Row 0 always reads "All", whatever name its node holds.
            if (position==0){
                categoryName.setText("All");
            }else {
                categoryName.setText(category.getName());
            }
            // The arrow shows when a node has children, which matches the click path that opens
            // NextLevelCategoryFragment instead of goods.
            if (childNode!=null&&childNode.size()>0){
                //显示箭头
                markNextMenuIv.setVisibility(View.VISIBLE);
            }else {
                //否则不显示箭头
                markNextMenuIv.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    /**
     * Click listener that shows the empty view again and restarts the category load.
     */
    class NetworkError implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            emptyRootView.setVisibility(View.VISIBLE);
            getAllCategory();
        }
    }
}

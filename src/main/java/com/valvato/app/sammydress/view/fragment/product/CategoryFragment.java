/*
 * Shows a two-pane category browser: loadCategories fetches a flat category list through SammyApi
 * and links it into a tree under a synthetic root node. The first RecyclerView lists the root's
 * children, and the second lists a header entry plus the children of the selected top-level node.
 * rootNode and selectedNode are shared state: loading and first-level clicks write them, and
 * second-level clicks read them to pick the goods screen or the next-level screen. The class also
 * switches between loading, error and content views, runs pull-to-refresh, and updates a toolbar
 * cart badge from local broadcasts.
 */
package com.valvato.app.sammydress.view.fragment.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.FirstLevelCategoriesAdapter;
import com.valvato.app.sammydress.adapter.SecondLevelCategoriesAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.mode.ManyTreeNode;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsByCategoryIdActivity;
import com.valvato.app.sammydress.view.activity.product.NextLevelCategoryActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.log.Logger;
import com.valvato.library.util.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener,
		FirstLevelCategoriesAdapter.OnCategoryClickListener,SecondLevelCategoriesAdapter.OnCategoryClickListener{

	private LinearLayoutManager firstLayoutManager;
	private LinearLayoutManager secondLayoutManager;
	private FirstLevelCategoriesAdapter firstLevelAdapter;
	private SecondLevelCategoriesAdapter secondLevelAdapter;
	private SwipeRefreshLayout swipeLayout;
	private TextView noDataText;
	private LinearLayout loadingContainer;
	private LinearLayout errorContainer;
	/**
	 * Flat list returned by parseCategories, replaced on each successful load; the tree is built
	 * from it in list order.
	 */
	private List<Category> categories;
	private RecyclerView firstRecyclerView;
	private RecyclerView secondRecyclerView;
	private Button refreshButton;
	/**
	 * Holds the screen width from ScreenUtils, not an index; it is only handed to the first-level
	 * adapter.
	 */
	private int siteIndex = 0 ;
	/**
	 * Stays null until onCreateOptionsMenu inflates the cart action view, which is why
	 * updateCartCount checks it first.
	 */
	private TextView cartCountText;
	/**
	 * Rebuilt on every load; its direct children are the categories whose parent id is 0, kept in
	 * parse order.
	 */
	private ManyTreeNode rootNode;
	/**
	 * The top-level node whose children fill the second list, so adapter positions there are
	 * offsets into its child list.
	 */
	private ManyTreeNode selectedNode;
	/**
	 * Id and name of the last second-level item tapped, written in onCategoryClick just before the
	 * next screen is started.
	 */
	private int categoryId;
	private String categoryName;
	LocalBroadcastManager localBroadcastManager;
	
	/**
	 * 商品分类主页面工厂方法
	 *
	 * @return CategoryFragment
	 */
	public static CategoryFragment newInstance() {
		// Passes an empty arguments bundle, since the fragment needs no input.
		Bundle args = new Bundle();
		CategoryFragment fragment = new CategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_category;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		siteIndex = ScreenUtils.getScreenWidth(context);
		categories = new ArrayList<>();
		// Two separate managers are needed because a RecyclerView cannot share its LayoutManager
		// with another RecyclerView.
		firstLayoutManager = new LinearLayoutManager(context);
		secondLayoutManager = new LinearLayoutManager(context);
		firstLevelAdapter = new FirstLevelCategoriesAdapter(context);
		secondLevelAdapter = new SecondLevelCategoriesAdapter(context);
		firstLevelAdapter.setScreenWidth(siteIndex);
		// Without this call the framework never calls onCreateOptionsMenu, and the cart badge and
		// search item never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		super.initView(rootView, savedInstanceState);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//将BroadcastReceiver注册到LocalManager，用以获取购物车商品数量
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered for three actions, but onReceive acts only on
		// ACTION_SHOW_CART_COUNTS; the other two are only logged.
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");

		// Kept in a field so onDetach can unregister the same receiver from the same manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(cartCountReceiver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views must be bound first, because showLoading and the load callbacks change their
		// visibility.
		bindViews(view);
		showLoading();
		loadCategories();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.debug("CategoryFragment","onDetach");
		localBroadcastManager.unregisterReceiver(cartCountReceiver);
	}

	/**
	 * 查看是否隐藏
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.debug("CategoryFragment","onHiddenChanged" + hidden);
		// Runs only when the fragment becomes visible: it restores the toolbar title and logs a
		// screen view, and it does not reload categories.
		if (!hidden) {
			refreshData();
		}
	}

	@Override
	public void refreshData() {
		if (toolbarListener != null) {
			toolbarListener.setLogoVisible(false);
			toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_categories));
		}
		AnalyticsHelper.getInstance().
				sendScreenView(context, getResources().getString(R.string.screen_name_catetory), null);
	}

	public void bindViews(View view) {
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.category_container);
		noDataText = (TextView) view.findViewById(R.id.no_data_msg);
		loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);
		errorContainer = (LinearLayout) view.findViewById(R.id.network_error_container);

		firstRecyclerView = (RecyclerView) view.findViewById(R.id.category_listView_first);
		secondRecyclerView = (RecyclerView) view.findViewById(R.id.category_listView_second);

		refreshButton = (Button) view.findViewById(R.id.click_to_refresh_button);

		if (toolbarListener != null) {
			toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_categories));
		}

		swipeLayout.setColorSchemeResources(R.color.style_color_accent);
		// Uses the managers and adapters created in initData, so initData must have run before the
		// views are bound.
		firstRecyclerView.setLayoutManager(firstLayoutManager);
		secondRecyclerView.setLayoutManager(secondLayoutManager);
		firstRecyclerView.setAdapter(firstLevelAdapter);
		secondRecyclerView.setAdapter(secondLevelAdapter);
		firstRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both lists share one swipeLayout, so the list scrolled last decides: if the
                // second list is scrolled so item 4 is first, refresh turns off, and then
                // scrolling the first list back to item 0 turns it on again.
                int first = firstLayoutManager.findFirstCompletelyVisibleItemPosition();
                swipeLayout.setEnabled(first == 0);
            }
        });
		secondRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first = secondLayoutManager.findFirstCompletelyVisibleItemPosition();
                swipeLayout.setEnabled(first == 0);
            }
        });

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Calls loadCategories directly, without showLoading, so the old lists stay
				// visible until the result arrives.
				swipeLayout.setRefreshing(true);
				loadCategories();
			}
		});

		refreshButton.setOnClickListener(this);

		//设置一级、二级目录的点击事件
		firstLevelAdapter.setOnCategoryClickListener(this);
		secondLevelAdapter.setOnCategoryClickListener(this);
	}

	//显示数据
	public void showContent() {
		swipeLayout.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
	}

	//显示加载
	public void showLoading() {
		swipeLayout.setVisibility(View.GONE);
		errorContainer.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * 显示错误
	 */
	public  void showError() {
		swipeLayout.setVisibility(View.GONE);
		errorContainer.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * 将树数据转为List数据
	 */
	public List<Category> getChildCategories(ManyTreeNode tree){
		// Copies only the direct children's Category data, in order; grandchildren are left out. A
		// null tree yields null, not an empty list.
		if (tree != null){
			List<Category> categoryList = new ArrayList<>();
			for (ManyTreeNode categoryTreeNode: tree.getChildList()){
				categoryList.add(categoryTreeNode.getData());
			}
			return categoryList;
		}
		return null;
	}

	/**
	 * 向分类树种插入分类
	 */
	public void addCategoryToTree(ManyTreeNode rootNode, Category childCategory){
		// Searches depth-first for the node whose id equals the child's parent id. For example,
		// with A(id 1, parent 0) and B(id 2, parent 1) already placed, C(id 3, parent 2) fails to
		// match A, recurses into A, and is added under B. If the parent is not in the tree yet,
		// the category is dropped.
		for (ManyTreeNode manyTreeNode : rootNode.getChildList())
		{
			if (manyTreeNode.getData().getCatId() == childCategory.getParentId()) {
				manyTreeNode.getChildList().add(new ManyTreeNode(childCategory));
				// The break ends only this level's loop; callers further up keep scanning their
				// remaining siblings, so a parent id matched in two branches gets the child twice.
				break;
			}else if (manyTreeNode.getChildList() != null && manyTreeNode.getChildList().size() > 0){
				addCategoryToTree(manyTreeNode, childCategory);
			}
		}
	}

	//加载分类数据
	private void loadCategories(){
		SammyApi.getInstance().getAllCategories(context, new PageCallback() {
			@Override
			public void loadUrl(String content) {
				try {
					Logger.debug("getAllCategory>>>result:" + content);
					//关系树
					rootNode = new ManyTreeNode(new Category(0,0,null,0,0,0,""));
					categories = SammyApi.getInstance().parseCategories(content);

					//构建关系树
					for (Category category : categories) {
						if (category.getParentId() == 0) {
							rootNode.getChildList().add(new ManyTreeNode(category));
						} else {
							addCategoryToTree(rootNode,category);
						}
					}

					List<Category> childCategories = new ArrayList<>();
					// Copied into a new list so the adapter does not hold the list that
					// getChildCategories built.
					childCategories.addAll(getChildCategories(rootNode));

					firstLevelAdapter.setCategories(childCategories);
					firstLevelAdapter.notifyDataSetChanged();
					// Marks the first top-level entry as selected, matching selectedNode set from
					// child 0 below.
					firstLevelAdapter.setSelectedPosition(0);

					//处理二级目录
					selectedNode = (ManyTreeNode) rootNode.getChildList().get(0);
					int selectedCategoryId = selectedNode.getData().getCatId();
					String selectedCategoryName = selectedNode.getData().getName();

					//组装数据，用于适配器设置到RecyclerView上
					List<ManyTreeNode> secondCategories = new ArrayList<>();
					//添加第一个“页面头部”，手动构建数据
					Category headCategory = new Category(0,selectedCategoryId,null,0,0,0,selectedCategoryName);
					// The header is placed at index 0, so tree child i sits at adapter position i
					// + 1; onCategoryClick undoes this shift.
					secondCategories.add(0,new ManyTreeNode(headCategory));
					secondCategories.addAll(selectedNode.getChildList());

					secondLevelAdapter.setCategories(secondCategories);
					secondLevelAdapter.notifyDataSetChanged();
					showContent();
				} catch (Exception e) {
					e.printStackTrace();
					showError();
				} finally {
					// Runs on success and on failure, so the pull-to-refresh spinner always stops
					// once a response is handled.
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void loadPage(int loadResult, String result) {
				// The failure callback only shows the error view and stops the spinner; the
				// existing tree and adapters are left unchanged.
				showError();
				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * 一级目录点击事件
	 * @param position 点击的位置
	 */
	@Override
	public void onFirstLevelCategoryClick(int position) {
		Logger.debug("CategoryFragment","onCategoryMainClick:"+position);
		// Highlighting the tapped entry happens before the try, so it takes effect even if
		// rebuilding the second list fails.
		firstLevelAdapter.setSelectedPosition(position);
		firstLevelAdapter.notifyDataSetChanged();
		try {
			//处理二级目录
			selectedNode = (ManyTreeNode) rootNode.getChildList().get(position);
			int selectedCategoryId = selectedNode.getData().getCatId();
			String selectedCategoryName = selectedNode.getData().getName();

			List<ManyTreeNode> secondCategories = new ArrayList<>();
			//添加第一个“页面头部”，手动构建数据
			Category headCategory = new Category(0,selectedCategoryId,null,0,0,0,selectedCategoryName);
			secondCategories.add(0,new ManyTreeNode(headCategory));
			secondCategories.addAll(selectedNode.getChildList());

			secondLevelAdapter.setCategories(secondCategories);
			secondLevelAdapter.notifyDataSetChanged();
			Logger.debug("CategoryFragment","onCategoryMainClick secondManyTreeNode size:"+secondCategories.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二级目录点击事件
	 * @param position 点击的位置
	 */
	@Override
	public void onCategoryClick(int position) {
		Logger.debug("CategoryFragment","onCategoryItemClick:" + position);
		// Position 0 is the synthetic header, so it opens the goods list for the selected
		// top-level category itself.
		if (position == 0) {
			int selectedCategoryId = selectedNode.getData().getCatId();
			String selectedCategoryName = selectedNode.getData().getName();

			Bundle bundle = new Bundle();
			bundle.putString("CATEGORY_NAME", selectedCategoryName);
			bundle.putInt("CATEGORY_ID", selectedCategoryId);

			Intent intent = new Intent(context, GoodsByCategoryIdActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			// Subtracts 1 to skip the header: tapping adapter position 3 reads child index 2 of
			// selectedNode.
			List<ManyTreeNode> secondCategories = selectedNode.getChildList();
			Category category = secondCategories.get(position - 1).getData();
			categoryId = category.getCatId();
			categoryName = category.getName();
			List<ManyTreeNode> childCategories = ((ManyTreeNode) selectedNode.getChildList().get(position - 1)).getChildList();
			// A child that has its own children opens the next-level screen with that whole
			// subtree; a leaf opens its goods list.
			if (childCategories.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("category_name", categoryName);
				// The node is passed as a Serializable extra, so ManyTreeNode must implement
				// Serializable or this cast throws.
				bundle.putSerializable("category_data", (Serializable) selectedNode.getChildList().get(position - 1));
				Intent intent = new Intent(context, NextLevelCategoryActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("CATEGORY_NAME", categoryName);
				bundle.putInt("CATEGORY_ID", categoryId);
				Intent intent = new Intent(context, GoodsByCategoryIdActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		//添加菜单
		inflater.inflate(R.menu.menu_main, menu);

		// The badge view is inflated fresh on each menu creation, and cartCountText is repointed
		// to the new TextView.
		View view = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart,null);
		ImageView img = (ImageView) view.findViewById(R.id.goods_counts_in_cart_imageview);
		img.setOnClickListener(this);
		cartCountText = (TextView) view.findViewById(R.id.goods_counts_in_cart_textview);

		MenuItem item = menu.findItem(R.id.action_cart);
		item.setActionView(view);
		// Feeds the value from getNetworkEnvironment to updateCartCount as the initial badge
		// count.
		int mNetworkEnvironment = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
		updateCartCount(mNetworkEnvironment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		int toolBarItemClickId = R.id.action_search;

		//搜索
		if (id == toolBarItemClickId) {
			Logger.debug("CategoryFragment","menu item:action_search");
			Intent intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
		}else{
			Logger.debug("CategoryFragment","menu item:" + id);
		}
		// Returns the superclass result for every item, search included.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 更新购物车商品数量
	 * @param counts 购物车商品数量
	 */
	private void updateCartCount(int counts){
		// Broadcasts that arrive before the menu exists are ignored rather than stored.
		if (cartCountText == null){
			return;
		}
		Logger.debug("CategoryFragment","显示购物车商品数量");
		// Zero or negative counts hide the badge and reset its text to "0"; for example, 3 shows
		// "3".
		if (counts > 0){
			cartCountText.setVisibility(View.VISIBLE);
			cartCountText.setText(String.valueOf(counts));
		}else {
			cartCountText.setVisibility(View.GONE);
			cartCountText.setText("0");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		//刷新
		if (id == R.id.click_to_refresh_button) {
			// Retrying from the error view shows the loading view first, unlike pull-to-refresh.
			showLoading();
			loadCategories();
		} else if (id == R.id.goods_counts_in_cart_imageview) {//启动购物车
			Intent intent = new Intent(context, CartActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a CartActivity already in the task by removing the
			// activities stacked above it, rather than opening a second cart.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	/**
	 * 接收购物车商品数量广播
	 */
	BroadcastReceiver cartCountReceiver =  new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("CategoryFragment","action-->" + action);

				if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)){
					// The count comes from the application's getNetworkEnvironment value, not from
					// the intent's extras.
					int counts = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
					//更新购物车商品数量
					updateCartCount(counts);
				}
			}

	};
}

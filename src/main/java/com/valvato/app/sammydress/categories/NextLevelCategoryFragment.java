/*
 * Shows one level of a category tree as a list and lets the user drill down, open a product list,
 * or search. The fragment arguments supply the starting tree node and title. Each list is built as
 * a synthetic "All" row followed by the node's children, so list position minus one gives the
 * child index. Drilling into a child with children swaps the adapter's list in place and updates
 * mCurrentTreeNode. Choosing "All" or a leaf, or submitting a search, replaces the shared
 * container with a goods fragment and adds that step to the back stack.
 */
package com.valvato.app.sammydress.categories;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类列表
 */
public class NextLevelCategoryFragment extends Fragment implements
		View.OnTouchListener {

	/**
	 * Log tag used by the LogUtils calls in this fragment.
	 */
	public static final String TAG = "SecondLevelFragment";

	// 当前的分类节点
	private ManyTreeNode mCurrentTreeNode;

	// 当前分类的ID
	private int mCurrentCategoryID;

	// 当前种类的名称
	private String mCurrentCategoryName;

	// 当前页的listview
	private ListView mNextLevelCategoriesListView;

	// 自定义adapter
	private NextLevelAdapter nextCategoryAdapter;

	/**
	 * Hosting activity, captured in onCreate; used for the adapter and the input method service.
	 */
	private Context context;

	/**
	 * The right-hand top bar layout is hidden in setupControlers and never shown again here.
	 */
	private LinearLayout mTopBarLeftlayout, mTopBarRightLayout;

	// 顶部menu
	private TextView mTopbarModuleName;

	private SearchView mSearchView;

	/**
	 * Expects arguments holding a serializable ManyTreeNode under "category_data" and a title
	 * under "category_name"; without arguments, getArguments() returns null and the next call
	 * throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle bundle = getArguments();
		mCurrentTreeNode = (ManyTreeNode) bundle
				.getSerializable("category_data");
		mCurrentCategoryName = bundle.getString("category_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// Inflating with a null parent means the root element's layout_ attributes are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.next_level_categories_fragment,
				null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Because onTouch returns true, touches on the root view are consumed here and are not
		// passed on.
		view.setOnTouchListener(this);
		setupControlers(view);
	}

	/**
	 * Builds the first list from mCurrentTreeNode, so onCreate must already have read it from the
	 * arguments.
	 */
	private void setupControlers(View view) {
		mNextLevelCategoriesListView = (ListView) view
				.findViewById(R.id.next_level_categories_listview);
		mTopBarLeftlayout = (LinearLayout) view
				.findViewById(R.id.topbar_left_layout);
		mTopBarRightLayout = (LinearLayout) view
				.findViewById(R.id.topbar_right_layout);
		mTopbarModuleName = (TextView) view
				.findViewById(R.id.topbar_module_name_textview);
		mSearchView = (SearchView) view.findViewById(R.id.searchview);
		mTopBarRightLayout.setVisibility(View.INVISIBLE);
		List<ManyTreeNode> nextLevelList = new ArrayList<ManyTreeNode>();

		// 添加“ALL”的选项到第二级列表中。
		int categoryId = mCurrentTreeNode.getData().getCat_id();
		String categoryName = mCurrentTreeNode.getData().getName();
		// Synthetic row that carries the current node's id and name; the adapter draws position 0
		// as "All" whatever name it holds.
		Category categoryItem = new Category(0, categoryId, null, 0, 0, 0,
				categoryName);
		ManyTreeNode treeNodeItem = new ManyTreeNode(categoryItem);
		nextLevelList.add(0, treeNodeItem);
		// Children follow the "All" row, so child i sits at list position i + 1.
		nextLevelList.addAll(mCurrentTreeNode.getChildList());
		nextCategoryAdapter = new NextLevelAdapter(context, nextLevelList);
		mNextLevelCategoriesListView.setAdapter(nextCategoryAdapter);

		mTopbarModuleName.setText(mCurrentCategoryName);
		mTopBarLeftlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the fragment back stack; drill-down levels inside this list are adapter
				// swaps, so they are not on that stack.
				getFragmentManager().popBackStack();
			}
		});
		mNextLevelCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

						// Resets id and name to the level currently shown, so position 0 opens
						// that whole category.
						mCurrentCategoryID = mCurrentTreeNode.getData()
								.getCat_id();
						mCurrentCategoryName = mCurrentTreeNode.getData()
								.getName();

						if (position == 0) {
							GoodsByCatIdFragment fragment = (GoodsByCatIdFragment) getFragmentManager()
									.findFragmentByTag(
											"goods_by_cat_id_fragment");
							// A goods fragment is added only if none with this tag exists yet.
							if (fragment == null) {
								GoodsByCatIdFragment newFragment = new GoodsByCatIdFragment();
								Bundle bundle = new Bundle();
								bundle.putString("cid",
										String.valueOf(mCurrentCategoryID));
								bundle.putString("category_name",
										mCurrentCategoryName);
								newFragment.setArguments(bundle);

								// Replaces the shared container; Back then returns to this
								// fragment.
								getFragmentManager()
										.beginTransaction()
										.replace(
												R.id.special_level_categories_fragment_linearlayout,
												newFragment,
												"goods_by_cat_id_fragment")
										.addToBackStack(
												"entrance_second_category")
										.commit();
							}
						} else {
							// The offset skips the "All" row: for example, position 3 maps to
							// child index 2.
							Category secondItem = mCurrentTreeNode
									.getChildList().get(position - 1).getData();
							mCurrentCategoryName = secondItem.getName();
							mCurrentCategoryID = secondItem.getCat_id();
							// A child that has its own children is opened in place instead of
							// opening a goods list.
							if (mCurrentTreeNode.getChildList()
									.get(position - 1).getChildList().size() > 0) {
								// From here on, later clicks index into this child's list,
								// matching the list the adapter now shows.
								mCurrentTreeNode = mCurrentTreeNode
										.getChildList().get(position - 1);
								// 下一级列表同样以“ALL”选项开头
								List<ManyTreeNode> childLevelList = new ArrayList<ManyTreeNode>();
								childLevelList.add(new ManyTreeNode(new Category(0,
										mCurrentCategoryID, null, 0, 0, 0,
										mCurrentCategoryName)));
								childLevelList.addAll(mCurrentTreeNode
										.getChildList());
								// The adapter only keeps the list reference, so
								// notifyDataSetChanged is needed to redraw the rows.
								nextCategoryAdapter.setCategoryArrayList(childLevelList);
								nextCategoryAdapter.notifyDataSetChanged();
								mTopbarModuleName.setText(mCurrentCategoryName);
							} else {
								// Leaf child: its id and name, set above, become the "cid" and
								// title of the goods list.
								GoodsByCatIdFragment fragment = (GoodsByCatIdFragment) getFragmentManager()
										.findFragmentByTag(
												"goods_by_cat_id_fragment");
								if (fragment == null) {
									GoodsByCatIdFragment newFragment = new GoodsByCatIdFragment();
									Bundle bundle = new Bundle();
									bundle.putString("cid",
											String.valueOf(mCurrentCategoryID));
									bundle.putString("category_name",
											mCurrentCategoryName);
									newFragment.setArguments(bundle);

									getFragmentManager()
											.beginTransaction()
											.replace(
													R.id.special_level_categories_fragment_linearlayout,
													newFragment,
													"goods_by_cat_id_fragment")
											.addToBackStack(
													"entrance_second_category")
											.commit();
								}
								// Sets the name back to the shown level's name, so it no longer
								// holds the leaf's name that was just sent.
								mCurrentCategoryName = mCurrentTreeNode.getData()
										.getName();
							}
						}
					}
				});
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				LogUtils.d(TAG, "onQueryTextSubmit");
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				// Null or empty queries do nothing except hide the keyboard above.
				if ((query != null) && !(query.equals(""))) {
					// 统计流量分析
					SammydressUtil.googleAnalyticsEvent(getActivity(),
							getString(R.string.action_search_category),
							getString(R.string.action_search_action), query);
					// Passing false clears focus from the search view before the fragment is
					// replaced.
					clearSearchViewFocus(false);
					GoodsBySearchFragment fragment = new GoodsBySearchFragment();
					Bundle bundle = new Bundle();
					bundle.putString("searched_keyword", query);
					fragment.setArguments(bundle);
					getFragmentManager()
							.beginTransaction()
							.replace(
									R.id.special_level_categories_fragment_linearlayout,
									fragment,
									"goods_by_search_fragment")
							.addToBackStack("entrance_categories")
							.commit();
				}
				// Returning false lets SearchView also run its default submit handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Clears focus only when focus is false; passing true has no effect.
	 */
	public void clearSearchViewFocus(boolean focus) {
		if (mSearchView != null && !focus) {
			mSearchView.clearFocus();
		}
	}

	/**
	 * 自定义的adapter
	 */
	class NextLevelAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater layoutInflater;

		private List<ManyTreeNode> nextLevelCategoriesList;

		/**
		 * Keeps the caller's list as is; later changes go through setCategoryArrayList.
		 */
		public NextLevelAdapter(Context context,
				List<ManyTreeNode> nextLevelCategoriesList) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);

			this.nextLevelCategoriesList = nextLevelCategoriesList;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards for the ListView to show the new list.
		 */
		public void setCategoryArrayList(
				List<ManyTreeNode> nextLevelCategoriesList) {
			this.nextLevelCategoriesList = nextLevelCategoriesList;
		}

		@Override
		public int getCount() {
			return nextLevelCategoriesList.size();
		}

		@Override
		public Object getItem(int position) {
			return nextLevelCategoriesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids are not stable across list swaps.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// New rows are inflated and get a ViewHolder; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.second_level_categories_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.category_name);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.mark_next_menu_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Category category = nextLevelCategoriesList.get(position).getData();
			List<ManyTreeNode> childList = nextLevelCategoriesList
					.get(position).getChildList();
			// The next-level arrow shows only when the node has a non-null, non-empty child list.
			if (childList != null && childList.size() > 0) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}

			// TODO all的选项，要根据不同的国家获取不同的语言。
			if (position == 0) {
				// Row 0 is always the synthetic "All" entry, so its label is fixed instead of
				// taken from the category.
				viewHolder.nameTextView.setText("All");
			} else {
				viewHolder.nameTextView.setText(category.getName());
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {

			TextView nameTextView;

			ImageView imageView;
		}
	}
}

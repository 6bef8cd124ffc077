/*
 * Lists one level of a category tree. The node passed in the launching intent becomes an "All" row
 * at the top, followed by its direct children, and tapping any row opens GoodsByCategoryIdActivity
 * with that category's id and name. initData reads the node and builds the row list, adapter and
 * layout manager. initViews then attaches them to the RecyclerView, so initData must run first.
 * The inner adapter reads the activity's categoryNodes list directly instead of holding its own
 * copy.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.mode.ManyTreeNode;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NextLevelCategoryActivity extends BaseActivity {

    /**
     * Node received under the "category_data" extra. Its data supplies the "All" row and its child
     * list supplies the remaining rows.
     */
    private ManyTreeNode rootNode;
    private String categoryName;
    private RecyclerView categoryListView;

    private LinearLayoutManager layoutManager;
    private NextCategoriesAdapter adapter;
    /**
     * Rows in display order. Index 0 is a new node built from the root's id and name, followed by
     * the root's children in their original order. Its size is the adapter's item count.
     */
    private List<ManyTreeNode> categoryNodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextlevel_category);
        initData();
        initViews();
    }

    public void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            rootNode = (ManyTreeNode) bundle.getSerializable("category_data");
            categoryName = bundle.getString("category_name");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //添加当前root节点到列表
        categoryNodes = new ArrayList<>();
        // A new node carrying only the root's id and name is placed first, so row 0 opens the
        // goods of the parent category as a whole.
        final int categoryId = rootNode.getData().getCatId();
        final String name = rootNode.getData().getName();
        Category category = new Category(0, categoryId, null, 0, 0, 0, name);
        ManyTreeNode next = new ManyTreeNode(category);
        categoryNodes.add(0, next);
        // Children follow the root row, so child i sits at position i + 1.
        categoryNodes.addAll(rootNode.getChildList());
        // These are created here rather than in initViews, which only wires them into the
        // RecyclerView; this is why initData has to run before initViews.
        layoutManager = new LinearLayoutManager(context);
        adapter = new NextCategoriesAdapter();
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_next_level_category),null);
    }

    public void initViews() {
        categoryListView = (RecyclerView) findViewById(R.id.category_listView_next);
        categoryListView.setLayoutManager(layoutManager);
        categoryListView.setAdapter(adapter);
    }

    public class NextCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_level_categories_item, parent, false);
            return new CategoryItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CategoryItemHolder itemHolder = (CategoryItemHolder) holder;
            final Category category = categoryNodes.get(position).getData();
            final int categoryId = category.getCatId();
            final String categoryName = category.getName();
            List<ManyTreeNode> childNode = categoryNodes.get(position).getChildList();
            // Row 0 is labelled "All", but its click still carries the root's real name, because
            // categoryName above comes from the bound Category and not from this label.
            if (0 == position) {
                itemHolder.getNameView().setText("All");
            } else {
                itemHolder.getNameView().setText(category.getName());
            }
            // The arrow mark shows only when the node has a non-empty child list; a null list
            // counts as none. A tap still opens the goods screen rather than a deeper level.
            if (childNode != null && childNode.size() > 0) {
                itemHolder.getMarkView().setVisibility(View.VISIBLE);
            } else {
                itemHolder.getMarkView().setVisibility(View.GONE);
            }
            // The listener captures this row's id and name as finals. A recycled holder gets a new
            // listener on every bind, so it never reuses an earlier row's values.
            itemHolder.getItemContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CATEGORY_NAME", categoryName);
                    bundle.putInt("CATEGORY_ID", categoryId);
                    Intent intent = new Intent(context, GoodsByCategoryIdActivity.class);
                    intent.putExtras(bundle);
                    NextLevelCategoryActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryNodes.size();
        }

        /**
         * tab二级类目布局ViewHolder
         */
         class CategoryItemHolder extends RecyclerView.ViewHolder {

            private final LinearLayout itemContainer;
            private final TextView nameView;
            private final ImageView markView;

            public CategoryItemHolder(View itemView) {
                super(itemView);
                itemContainer = (LinearLayout) itemView.findViewById(R.id.category_item_container);
                nameView = (TextView) itemView.findViewById(R.id.category_name);
                markView = (ImageView) itemView.findViewById(R.id.mark_next_menu_iv);
            }

            public LinearLayout getItemContainer() {
                return itemContainer;
            }

            public TextView getNameView() {
                return nameView;
            }

            public ImageView getMarkView() {
                return markView;
            }
        }
    }

}

/*
 * Lists the nodes of one level of a category tree, one row per ManyTreeNode. onBindViewHolder
 * labels each row from the node's Category, shows an arrow when the node has children, and reports
 * taps by position through OnCategoryClickListener. The list is replaced whole through
 * setCategories, and the row count always equals its size.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.mode.ManyTreeNode;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private List<ManyTreeNode> categories;
    private OnCategoryClickListener onCategoryClickListener;

    public SecondLevelCategoriesAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        categories = new ArrayList<ManyTreeNode>();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger
     * the redraw. getItemCount calls size() on the list, so it must not be null.
     */
    public void setCategories(List<ManyTreeNode> categories) {
        this.categories = categories;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.second_level_categories_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        Category category = categories.get(position).getData();
        List<ManyTreeNode> children = categories.get(position).getChildList();
        // Row 0 is always labelled "All" and ignores its Category name. The other rows call
        // getName, so their getData must not return null.
        if (position == 0) {
            categoryViewHolder.getName().setText("All");
        } else {
            categoryViewHolder.getName().setText(category.getName());
        }

        // A null or empty child list hides the arrow, so the arrow appears only on nodes with at
        // least one child.
        if (children != null && children.size() > 0) {
            categoryViewHolder.getArrow().setVisibility(View.VISIBLE);
        } else {
            categoryViewHolder.getArrow().setVisibility(View.GONE);
        }

        // Only the position is reported, so the receiver must index the same list that was passed
        // to setCategories.
        categoryViewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final TextView nameView;
        private final ImageView arrowView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.category_item_container);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
            arrowView = (ImageView) itemView.findViewById(R.id.mark_next_menu_iv);
        }

        public LinearLayout getContainer() {
            return container;
        }

        public TextView getName() {
            return nameView;
        }

        public ImageView getArrow() {
            return arrowView;
        }
    }

    /**
     * Receives the tapped row's position, where 0 is the "All" row.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}

/*
 * Shows top-level category icons in a RecyclerView and tints the selected one. Each icon URL is
 * built from the category's name under the app base URL, with a sharper image variant on wide
 * screens. Taps report the bound position to an OnCategoryClickListener. None of the setters
 * notify, so callers must refresh the RecyclerView after changing the selection, width or list.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FirstLevelCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Category> categories;
    private String tag = "FirstLevelCategoriesAdapter";
    /**
     * -1 matches no position, so no icon gets the selection tint until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    private OnCategoryClickListener listener;
    private int screenWidth = 0;

    public FirstLevelCategoriesAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categories = new ArrayList<>();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list by reference; positions index straight into it.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.first_level_categories_item, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);

        return categoryViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        final Category category = categories.get(position);
        String categoryName = category.getName().toLowerCase();
        try {
            categoryName = Uri.encode(categoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String categoryUrl = "";
        // Widths strictly above 800 load the @3x file; 800 and below, including the default 0,
        // load @2x.
        if (this.screenWidth > 800) {
            categoryUrl = UrlConstants.appBaseUrl + "temp/default/images/category_icon/" + categoryName + "@3x.png";
        } else {
            categoryUrl = UrlConstants.appBaseUrl + "temp/default/images/category_icon/" + categoryName + "@2x.png";
        }
        Logger.debug(tag, "CategoryName:" + categoryUrl);

        Picasso.with(context).load(categoryUrl).placeholder(R.drawable.ic_sammydress_big).into(categoryViewHolder.getImageView());
        Logger.debug(tag, "onSuccess:" + position + "==" + selectedPosition);
        // Every bind sets a colour filter, so a recycled view never keeps the previous row's
        // selection tint.
        if (position == selectedPosition) {
            categoryViewHolder.getImageView().setColorFilter(Color.parseColor("#EB5B4C"));
        } else {
            categoryViewHolder.getImageView().setColorFilter(Color.parseColor("#00000000"));
        }

        categoryViewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time; the listener decides what
                    // selecting it means.
                    listener.onFirstLevelCategoryClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final RelativeLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.first_level_container);
            imageView = (ImageView) itemView.findViewById(R.id.first_level_imagiview);
        }

        public RelativeLayout getContainer() {
            return container;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    public interface OnCategoryClickListener {
        public void onFirstLevelCategoryClick(int position);
    }
}

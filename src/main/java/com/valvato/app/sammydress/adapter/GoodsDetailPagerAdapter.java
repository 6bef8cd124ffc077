/*
 * Shows one product picture per page of a ViewPager, loading the original-size image with Picasso
 * while a circular progress view spins, and opening DetailedImageActivity with the full list and
 * the tapped index when a page is clicked. Callers fill the adapter through setPictures, which
 * copies entries into the adapter's own list that getCount and instantiateItem read.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild all
 * its pages. setPrimaryItem remembers the last primary position and calls onPageSelected only when
 * that position changes.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.view.activity.product.DetailedImageActivity;
import com.valvato.library.util.log.Logger;
import com.valvato.library.view.widget.progressbar.CircularProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoodsDetailPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;

    private ArrayList<GoodsPicture> pictures;
    private String pageTag;

    private PageListener listener;
    /**
     * Starts at -1, which no page can have, so the first setPrimaryItem call for any page counts
     * as a change.
     */
    private int currentPosition = -1;

    public GoodsDetailPagerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;

        this.pictures = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, so
     * later edits to the argument do not reach the pager; the caller still has to call
     * notifyDataSetChanged, and a null argument makes addAll throw.
     */
    public void setPictures(ArrayList<GoodsPicture> pictures) {
        this.pictures.clear();
        this.pictures.addAll(pictures);
    }

    public void clearPictures() {
        if (pictures != null) {
            pictures.clear();
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager may report the same primary page more than once, so this guard limits
        // onPageSelected to one call per real change, e.g. 2, 2, 3 calls it for 2 and then 3.
        if (currentPosition == position) {
            return;
        }

        currentPosition = position;
        onPageSelected(position);
    }

    // Nothing is done when a new page becomes the primary item.
    private void onPageSelected(int position) {
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Not attached here, because the page is added to the container explicitly at the end of
        // this method.
        View pictureView = inflater.inflate(R.layout.goods_detail_picture_item, container, false);
        final ImageView imageView = (ImageView) pictureView.findViewById(R.id.goods_picture_iv);
        final CircularProgressView progressView = (CircularProgressView) pictureView.findViewById(R.id.pb_loading);
        GoodsPicture picture = pictures.get(position);
        String imgUri = picture.getImgOriginal();
        Logger.debug("ViewPager:imgUri=>" + imgUri + "="+picture.getImgUrl()+"="+picture.getThumbUrl());
        // The listener holds the adapter's list and this page's position, so the viewer opens on
        // the same picture, e.g. a tap on page 2 sends the whole list plus position 2.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailedImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("img_list", pictures);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The spinner stays visible until the Picasso callback runs; success and failure both end
        // the same way, with the image shown and the spinner removed.
        progressView.setVisibility(View.VISIBLE);

        if (pictures.size() > 0) {
            // A color resource is loaded as a drawable and used as the placeholder while the image
            // downloads.
            Drawable background = ContextCompat.getDrawable(context, R.color.goods_detail_item_bg);

            Picasso.with(context).load(imgUri).placeholder(background).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            });
        }

        container.addView(pictureView, 0);
        return pictureView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as changed means data swapped by setPictures or clearPictures is
        // redrawn, at the cost of recreating all current pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since instantiateItem returns the inflated page view
        // itself as the key.
        return view == object;
    }

    public interface PageListener {
    }

}

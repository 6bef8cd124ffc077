/*
 * Pages full-size goods pictures in a ViewPager, each inside a zoomable TouchImageView loaded with
 * Picasso. Tapping a picture calls onBackPressed on the host, so the Context passed in must be an
 * Activity. getItemPosition returns POSITION_NONE, so after setPictures a notifyDataSetChanged
 * call rebuilds every page from the new list.
 */
package com.valvato.app.sammydress.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.view.widget.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailedImageAdapter extends PagerAdapter {
    private ArrayList<GoodsPicture> pictures;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 matches no page, so the first setPrimaryItem call always passes through.
     */
    private int currentPosition = -1;

    public DetailedImageAdapter(Context context,LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        pictures = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * Replaces the list by reference without notifying; call notifyDataSetChanged afterwards.
     */
    public void setPictures(ArrayList<GoodsPicture> pictures) {
        this.pictures = pictures;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The ViewPager calls setPrimaryItem repeatedly for the same page; this check forwards
        // only a change of page to onPageSelected.
        if (this.currentPosition == position) return;
        this.currentPosition = position;
        onPageSelected(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.detailed_imageview_item, container, false);
        final TouchImageView imageView = (TouchImageView)view.findViewById(R.id.detailed_imageview_main);

        final GoodsPicture picture = pictures.get(position);
        if (pictures.size() > 0) {
            Picasso.with(context).load(picture.getImgOriginal()).into(
                    imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a failed load the placeholder is shown centred and the view is
                            // disabled and made unfocusable in touch mode.
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.ic_sammydress_big);
                            imageView.setEnabled(false);
                            imageView.setFocusableInTouchMode(false);
                        }
                    }

            );
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).onBackPressed();
            }
        });

        // The inflated view itself is returned as the page key, which isViewFromObject compares by
        // identity and destroyItem removes.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    private void onPageSelected(int position) {

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

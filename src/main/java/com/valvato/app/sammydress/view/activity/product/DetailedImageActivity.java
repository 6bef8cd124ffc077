/*
 * Opens a full-screen pager over a list of pictures passed in the intent. The extras "img_list"
 * and "position" are read in onCreate and fed to a DetailedImageAdapter. A circle indicator then
 * tracks the page.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.DetailedImageAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The page shows the pictures in a pager, starting at the given position.
 */
public class DetailedImageActivity extends BaseActivity {

    private DetailedImageAdapter imageAdapter;
    private ViewPager viewPager;
    private ArrayList<GoodsPicture> pictures;
    private CirclePageIndicator pageIndicator;
    private LayoutInflater inflater;
    private Context activityContext;
    private int startPosition;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.detailed_image);

        activityContext = this;
        inflater = LayoutInflater.from(activityContext);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The list must be a serializable ArrayList of GoodsPicture, as CommunityBuyerShowActivity
        // puts it under "img_list".
        pictures = (ArrayList<GoodsPicture>) bundle.getSerializable("img_list");
        // getInt gives 0 when "position" is absent, so the pager then opens on the first picture.
        startPosition = bundle.getInt("position");

        viewPager = (ViewPager) findViewById(R.id.detail_picture_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.detail_picture_indicator);

        imageAdapter = new DetailedImageAdapter(activityContext, inflater);
        imageAdapter.setPictures(pictures);
        viewPager.setAdapter(imageAdapter);
        // The indicator is bound only after the pager has its adapter, which CirclePageIndicator
        // requires.
        pageIndicator.setViewPager(viewPager);
        // The start page is set after the adapter, so the index refers to the loaded pictures.
        viewPager.setCurrentItem(startPosition);

        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_show_big_picture), null);

    }
}

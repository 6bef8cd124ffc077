/*
 * Lists a product's reviews page by page in a RecyclerView. onCreate reads the goods id, builds
 * the list and loads page 1. Each time the list's bottom is reached, the scroll listener loads the
 * next page. The loading flag keeps only one request in flight at a time. page moves forward only
 * after a reply is parsed. Four show methods switch among the content, loading, error and no-data
 * views, with exactly one of them visible.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.GoodsReviewsAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.GoodsReviews;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsReviewsDetailActivity extends BaseActivity{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String goodsId;
    private GoodsReviewsAdapter reviewsAdapter;
    private ArrayList<Goods> goodsList;
    /**
     * This is the next page number to request. It starts at 1 and grows by one per successfully
     * parsed reply.
     */
    private int page;
    /**
     * This is true while a request is in flight, and it blocks bottom-reached loads from starting
     * another one.
     */
    private boolean loading;
    private String userId;

    private RelativeLayout contentContainer;
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_reviews_detail);
        initData();
        initViews();
        // The flag is set before the first request, so scrolling can't start a second request for
        // page 1.
        loading = true;
        showLoading();
        loadReviews();
    }

    public void initData(){

        ActionBar actionBar= getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            // The product's id comes from the "goods_id" extra and is sent with every page
            // request.
            goodsId = bundle.getString("goods_id");
        }

        page =1;
        loading = false;
        goodsList = new ArrayList<>();
        reviewsAdapter = new GoodsReviewsAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");

       AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_goods_review),null);
    }

    public void initViews(){

        contentContainer = (RelativeLayout)findViewById(R.id.goods_reviews_detail_container);
        noDataView = (TextView)findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout)findViewById(R.id.loading_container);
        errorContainer = (LinearLayout)findViewById(R.id.network_error_container);

        recyclerView =  (RecyclerView)findViewById(R.id.goods_reviews_detail_listView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reviewsAdapter);
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * A field initializer runs when the activity is constructed, so the listener already exists
     * when initViews registers it.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onBottomReached() {

            // A bottom reached during a load is ignored, so the same page is never requested twice
            // at once.
            if (!loading) {
                loading = true;
                loadReviews();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Each of these four methods shows one container and hides the other three.
     */
    public void showContent(){
        contentContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }
    public void showLoading(){
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }
    public void showError(){
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    public void showNoData(){
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }


    private void loadReviews() {

        try {
            // No request is sent here, and only a first page turns into the error view.
            if (!NetworkChecker.checkNetworkWithTip(true)) {
                // No request is sent, so this ends the load as a failed one would.
                loading = false;
                if (page == 1) {
                    showError();
                }
                return;
            }
            // The footer shows a loading state while the request runs. Each reply path below
            // replaces it.
            reviewsAdapter.setLoadState(GoodsReviewsAdapter.LOAD_STATE.LOADING);

            SammyApi.getInstance().getGoodsReviews(context, userId, goodsId, page, new PageCallback() {
                @Override
                public void loadPage(int webViewIntCode, String webResponse) {
                    Logger.json(webResponse);
                    //加载失败，显示请求失败布局
                    // Only a failed first page shows the error view. A failed later page keeps
                    // the loaded reviews on screen.
                    reviewsAdapter.setLoadState(GoodsReviewsAdapter.LOAD_STATE.LOAD_FAILED);
                    if (page == 1) {
                        showError();
                    }
                    loading = false;


                }

                @Override
                public void loadUrl(String webResponse) {

                    Logger.json(webResponse);

                    try {
                        JSONObject response= new JSONObject(webResponse);
                        parseReviews(response);
                        // page advances only after a successful parse. A failure retries the same
                        // page, while a parsed page 2 makes the next request ask for page 3.
                        page++;
                        reviewsAdapter.setLoadState(GoodsReviewsAdapter.LOAD_STATE.LOAD_END);

                        showContent();

                    }catch(Exception e){
                        // Any exception while parsing, on any page, replaces the list with the
                        // no-data view.
                        showNoData();
                    }finally{
                        // The flag is cleared on both paths, so the next bottom reached can load
                        // again.
                        loading = false;
                    }
                }
            });

            } catch(Exception e){
                // An exception while sending the request shows the error view.
                showError();
            }
        }

    public void parseReviews(JSONObject response) throws JSONException {

            String reviewCount = response.optString("review_count");
            // The fraction is kept, so an avg_rate of 4.6 reaches the adapter as 4.6. A missing
            // value gives 0.
            double avgRate = response.optDouble("avg_rate", 0);
            // This is null when the reply has no "reviews" array. length() then throws, and
            // loadUrl turns that into the no-data view.
            JSONArray jsonReviews = response.optJSONArray("reviews");
            ArrayList<GoodsReviews> list = new ArrayList<>();


            for (int i = 0; i < jsonReviews.length(); i++) {
                JSONObject jsonReview = jsonReviews.optJSONObject(i);
                String grSubject = jsonReview.optString("subject");
                String grContent = jsonReview.optString("content");
                String grDate = jsonReview.optString("date");
                String grGoodsId = jsonReview.optString("goods_id");
                String grReviewId = jsonReview.optString("review_id");
                // Without a default, optDouble gives NaN when "rate_overall" is missing.
                double grRate = jsonReview.optDouble("rate_overall");
                String grIsLike = jsonReview.optString("is_like");
                String grReviewReplyNum = jsonReview.optString("review_reply_num");
                String grReviewLikeNum = jsonReview.optString("review_like_num");

                // A review without pic, video or user gets "" for it, which the adapter shows as
                // no pictures and a blank author.
                String grPic = jsonReview.optString("pic");
                String grVideo = jsonReview.optString("video");
                String grUser = jsonReview.optString("user");




                String grImagesSize = jsonReview.optString("image_size");
                GoodsReviews reviews = new GoodsReviews(grSubject, grContent, grDate, grGoodsId, grReviewId, grRate, grIsLike, grReviewReplyNum, grReviewLikeNum, grPic, grVideo, grUser, grImagesSize);
                list.add(reviews);
            }
            // The rating and count are replaced on every page with the values from the latest
            // reply.
            reviewsAdapter.setRating(avgRate);
            reviewsAdapter.setReviewCount(reviewCount);
            reviewsAdapter.addReviews(list);

            Logger.print("reviewslength:" + jsonReviews.length());
            // An empty page hides the footer, while a page with reviews keeps it showing for the
            // next load.
            if (jsonReviews.length() == 0) {

                if (reviewsAdapter != null) {
                    reviewsAdapter.setShowFooter(false);
                }

            } else {

                if (reviewsAdapter != null) {
                    reviewsAdapter.setShowFooter(true);
                }

            }

            // The adapter is notified once, after the rating, count, reviews and footer have all
            // been updated.
            reviewsAdapter.notifyDataSetChanged();

    }

}

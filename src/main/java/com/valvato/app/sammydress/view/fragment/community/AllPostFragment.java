/*
 * Shows community posts in a staggered grid, loaded a page at a time from SammyApi.getAllReviews,
 * and switches among a loading view, an error view and the list. Every load goes through
 * loadPosts: first open, swipe refresh, the retry button, reaching the bottom, the adapter's
 * retry, and login or logout broadcasts each set or keep page and then call it. Three shared
 * fields tie these paths together. page decides whether a response replaces or appends, isLoading
 * stops the scroll and retry paths from starting a second load, and requestCount drops answers
 * that a later request has overtaken.
 */
package com.valvato.app.sammydress.view.fragment.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.PostsStaggeredGridAdapter;
import com.valvato.app.sammydress.mode.CommunityPosts;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.view.activity.community.CommunityBuyerShowActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.log.Logger;
import com.valvato.library.util.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPostFragment extends BaseFragment implements View.OnClickListener, PostsStaggeredGridAdapter.OnPostClickListener,
        RefreshListener {
    private String logTag = AllPostFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayout loadingContainer, networkErrorContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button refreshButton;
    private PostsStaggeredGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * page is the next page to request. It is 1 before the first load and after any reset, and
     * loadUrl advances it only after an accepted response.
     */
    private int columns, screenWidth, itemWidth, page, previousCount;
    private String userId, requestTime;
    /**
     * Set while a request is out; the bottom-reached, refresh and retry paths check it so they do
     * not start a second request for the same page.
     */
    private boolean isLoading;
    /**
     * Grows by one on every loadPosts call; each callback compares its own number with it to tell
     * whether it is still the latest request.
     */
    private int requestCount;

    LocalBroadcastManager broadcastManager;
    /**
     * The toolbar hides and shows with the scroll direction. Reaching the bottom starts the next
     * page only when no load is running, because page advances only when the response arrives and
     * a second call would ask for the same page again.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onShow() {
            showToolbar();
        }

        @Override
        public void onHide() {
            hideToolbar();
        }

        @Override
        public void onBottomReached() {
            if (!isLoading) {
                isLoading = true;
                loadPosts();
            }

        }
    };
    BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login and logout both read the user id again and reload from page 1, so parsePosts
            // replaces the list with the new user's first page.
            if (action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")) {
                showLoading();
                userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                page = 1;
                loadPosts();
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")) {
                showLoading();
                userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                page = 1;
                loadPosts();
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE")) {
                // The like count and goods_is_like are written back, so a reopened post knows it is liked.
                String goodsIsLike = intent.getStringExtra("goods_is_like");
                String likeCount = intent.getStringExtra("like_count");
                String replayId = intent.getStringExtra("replay_id");
                Logger.debug(logTag, "update like:" + goodsIsLike + ":" + likeCount + ":" + replayId);
                // Only the first post whose review id equals replay_id is updated, and only that
                // cell is redrawn; if none matches, nothing changes.
                int size = adapter.getPosts().size();
                for (int i = 0; i < size; i++) {
                    CommunityPosts posts = adapter.getPosts().get(i);
                    if (posts.getReviewId().equals(replayId)) {
                        posts.setReviewLikeNum(likeCount);
                        posts.setIsLike(goodsIsLike);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_post;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initViews reads columns and adapter, which are set here, so this must have run before
        // onViewCreated.
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The first load shows the full-screen loading view; loadUrl switches to the list through
        // showContent.
        showLoading();
        loadPosts();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registerReceiver call in initData.
        broadcastManager.unregisterReceiver(likeReceiver);
    }

    @Override
    public void onClick(View view) {
        // page is left as it is, so the button asks again for the page that failed.
        if (view.getId() == R.id.click_to_refresh_button) {
            showLoading();
            loadPosts();
        }
    }

    /**
     * Called by the parent's pager. Unlike a swipe, it empties the list at once and shows the
     * loading view. It does nothing while a load is running, so it never overtakes a pending
     * request.
     */
    public void refresh() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        page = 1;
        adapter.clearPosts();
        adapter.notifyDataSetChanged();
        showLoading();
        loadPosts();
    }

    public void initData() {
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        page = 1;
        // The column count comes from a resource for each orientation and is used both for the
        // grid and for the item width below.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = resources.getInteger(R.integer.staggered_columns_portrait);
        }
        // Fixed once here, so every page request sends the same value, including reloads after
        // refresh or login.
        requestTime = String.valueOf(TimeUtils.getCurrentTime() / 1000L);
        float padding = resources.getDimension(R.dimen.goods_horizontal_padding);
        float margin = resources.getDimension(R.dimen.goods_horizontal_margin);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Horizontal space taken by padding and margins. Example: 2 columns, padding 4, margin 6,
        // screen 720 px gives 16 + 12 + 12 = 40, so itemWidth = (720 - 40) / 2 = 340.
        float space = columns * padding * 2f + margin * 2f + (columns - 1) * margin * 2f;
        itemWidth = (screenWidth - (int) (space)) / columns;

        adapter = new PostsStaggeredGridAdapter(context, -2147483646);
        adapter.setGoodsImageWidth(itemWidth);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE");
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before any view exists, so broadcasts can arrive before
        // initViews has run.
        broadcastManager.registerReceiver(likeReceiver, intentFilter);
    }

    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.all_post_listView);
        loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) view.findViewById(R.id.network_error_container);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.community_all_post_main);
        refreshButton = (Button) view.findViewById(R.id.click_to_refresh_button);

        // The grid uses the column count computed in initData.
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin, false);
        recyclerView.addItemDecoration(itemDecoration);


        swipeRefreshLayout.setColorSchemeResources(R.color.style_color_accent);
        recyclerView.setAdapter(adapter);


        //事件监听

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page to 1 makes the response replace the list. The old posts stay
                // visible until the response arrives. A page request still pending is
                // overtaken: only the latest request's answer is used.
                swipeRefreshLayout.setRefreshing(true);
                page = 1;
                loadPosts();

            }
        });
        refreshButton.setOnClickListener(this);
        adapter.setOnPostClickListener(this);
        // The adapter calls onTryAgain back through this listener.
        adapter.setOnLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /*
  *显示内容
  */
    public void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    /*
       *显示正在加载
      */
    public void showLoading() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /*
    *显示错误信息
    */
    public void showError() {

        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

    }

    /*
    *加载帖子
    */

    public void loadPosts() {
        try {

            isLoading = true;
            // Numbering each call lets the callbacks below tell whether another loadPosts has
            // started since this one.
            final int request = ++requestCount;

            SammyApi.getInstance().getAllReviews(context, userId, page, requestTime, new PageCallback() {
                @Override
                public void loadUrl(String content) {
                    Logger.debug(logTag, "succeed,statusCode:" + content);
                    // A stale answer returns before the finally block. It neither advances page
                    // nor clears isLoading; the newer request does both.
                    if (request != requestCount) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        Logger.debug(logTag, "getAllPosts:result" + jsonObject.toString());
                        // previousCount is the count this page starts from (0 for page 1, which
                        // replaces the list). A page that adds no posts is the end of the data.
                        previousCount = page == 1 ? 0 : adapter.getPosts().size();
                        parsePosts(jsonObject);
                        // Example: page 3 starts with 40 posts. If 20 arrive, the size is 60,
                        // which is not 40, so the state is LOADING. An empty reviews array leaves
                        // 40, so the state is LOAD_END. On page 1 the comparison is against 0.
                        if (previousCount == adapter.getPosts().size()) {
                            adapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOAD_END);//加载完成
                        } else {
                            adapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOADING);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isLoading = false;
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        page++;
                        showContent();
                    }

                }

                @Override
                public void loadPage(int statusCode, String errorResponse) {
                    Logger.debug(logTag, "Failed,statusCode:" + errorResponse);
                    if (request != requestCount) {
                        return;
                    }
                    // With posts on screen, the failure shows in the adapter's footer state and
                    // the list stays. With none, a toast and the full error view replace it. page
                    // is not advanced on failure, so any retry asks for the same page.
                    if (adapter != null && adapter.getPosts().size() > 0) {
                        adapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);//加载失败
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showError();
                    }
                    isLoading = false;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            // If the request cannot be started, clearing isLoading lets scrolling or retry try
            // again; the visible view is left as it was.
            e.printStackTrace();
            isLoading = false;
        }
    }

    /**
     * Builds one CommunityPosts per entry of Array.reviews. Each one carries the page-level
     * cur_page and total_page and the top-level pass_review_num. Missing fields become empty
     * strings through optString. If Array or reviews is absent, the adapter is left untouched.
     */
    public void parsePosts(JSONObject jsonObject) throws JSONException {

        JSONObject jo = jsonObject.optJSONObject("Array");

        if (jo != null) {
            String passReviewNum = jsonObject.optString("pass_review_num");
            String curPage = jo.optString("cur_page");
            String totalPage = jo.optString("total_page");
            JSONArray reviewsArray = jo.optJSONArray("reviews");

            CommunityPosts currentPosts;
            if (reviewsArray != null) {
                ArrayList<CommunityPosts> posts = new ArrayList<>();
                for (int i = 0; i < reviewsArray.length(); i++) {
                    JSONObject jsonObject1 = reviewsArray.optJSONObject(i);
                    String subject = jsonObject1.optString("subject");
                    String content = jsonObject1.optString("content");
                    String date = jsonObject1.optString("date");
                    String goodsId = jsonObject1.optString("goods_id");
                    String reviewId = jsonObject1.optString("review_id");
                    String isLike = jsonObject1.optString("is_like");
                    String reviewReplyNum = jsonObject1.optString("review_reply_num");
                    String reviewLikeNum = jsonObject1.optString("review_like_num");
                    String pic = jsonObject1.optString("pic");
                    String video = jsonObject1.optString("video");
                    String user = jsonObject1.optString("user");
                    String imageSize = jsonObject1.optString("image_size");
                    currentPosts = new CommunityPosts(curPage, totalPage, passReviewNum, subject,
                            content, date, goodsId, reviewId, isLike, reviewReplyNum, reviewLikeNum,
                            pic, video, user, imageSize);
                    posts.add(currentPosts);
                }

                // page still holds the number of the page just received, because loadUrl
                // increments it only after this returns.
                if (page == 1) {
                    adapter.setPosts(posts);
                } else {

                    adapter.appendPosts(posts);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPostClick(View view, int position) {
        // position is the adapter position reported by the click. putSerializable requires
        // CommunityPosts to be Serializable.
        CommunityPosts posts = adapter.getPosts().get(position);
        Intent intent = new Intent(getActivity(), CommunityBuyerShowActivity.class);
        //封装数据
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_posts", posts);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onTryAgain() {
        Logger.debug(logTag, "action:onTryAgain");
        // Reached from the adapter after a failed page load. Since page was not advanced, this
        // asks for the failed page again.
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadPosts();
    }
}

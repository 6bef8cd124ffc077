/*
 * Shows the signed-in user's own community posts in a staggered grid, loaded one page at a time
 * through SammyApi.getMyReviews. initData sizes the grid, builds the layout manager and adapter
 * and registers for broadcasts; initViews binds those to the views, and onViewCreated starts the
 * first load. Swipe refresh, the retry button, the adapter's footer retry, reaching the bottom,
 * reload() and login or logout broadcasts all go through loadPosts, and a successful answer goes
 * on to parsePosts. The shared fields currentPage, loading and requestCount decide which page is
 * asked for, whether a new load may start, and which answer is used.
 */
package com.valvato.app.sammydress.view.fragment.account;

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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostFragment extends BaseFragment implements View.OnClickListener, PostsStaggeredGridAdapter.OnPostClickListener, RefreshListener {

    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noPostsContainer;
    private RecyclerView postsList;
    private Button refreshButton;
    private TextView noPostsText;
    private LocalBroadcastManager broadcastManager;
    private boolean needsUpdate = false;
    private StaggeredGridLayoutManager layoutManager;
    private PostsStaggeredGridAdapter postsAdapter;
    private ItemOffsetDecoration itemDecoration;

    private String userId;
    /**
     * Page the next request asks for. It is set to 1 for a fresh list and raised only after a page
     * parses without error, so a failed page is asked for again on retry.
     */
    private int currentPage;
    /**
     * Set while a request is out. The scroll listener, reload and onTryAgain start nothing while
     * it is true, and only the latest request's callback clears it.
     */
    private boolean loading;
    /**
     * Counts requests. Each callback compares the value it captured with this one, so only the
     * newest request's answer changes the list.
     */
    private int requestCount;
    /**
     * Width in pixels handed to the adapter for each grid image, computed in initData from the
     * screen width and the column count.
     */
    private int itemWidth;
    private int screenWidth;
    /**
     * Current time divided by 1000 as a string, taken again before every request and sent with it.
     */
    private String timestamp;
    private String noPostsHtml;
    /**
     * Number of grid columns, read from resources by the current orientation.
     */
    private int columnCount;
    private String tag = MyPostFragment.class.getSimpleName();

    // Records post updates and reloads the list after login or logout
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS")) {
                needsUpdate = intent.getBooleanExtra("update_My_post", false);
                Logger.debug(tag, "change_data" + needsUpdate);
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")) {
                showLoading();
                userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                loading = true;
                currentPage = 1;
                postsAdapter.clearPosts();
                postsAdapter.notifyDataSetChanged();
                loadPosts();
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")) {
                showLoading();
                userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                loading = true;
                currentPage = 1;
                postsAdapter.clearPosts();
                postsAdapter.notifyDataSetChanged();
                loadPosts();
            }

        }
    };
    /**
     * Only onBottomReached acts; the hide and show hooks are left empty.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onBottomReached() {
            // Asks for currentPage, which a successful load has already moved past the last page
            // received, so the list grows by appending.
            if (!loading) {
                loading = true;
                loadPosts();
            }

        }
    };

    @Override
    public void initData(Bundle b) {
        super.initData(b);
        // Hands off to the no-argument initData, which must have run before initViews because
        // initViews uses the layout manager, decoration, adapter and noPostsHtml made there.
        initData();
    }


    @Override
    public void initView(View v, Bundle b) {
        super.initView(v, b);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the first load, because the load callbacks and the show methods
        // touch these views.
        initViews(view);
        showLoading();
        loadPosts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData, so broadcasts stop reaching this
        // fragment once it is destroyed.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_post;
    }

    /**
     * Full reload from page 1 that clears the grid first. It does nothing while a request is out.
     */
    public void reload() {
        if (!loading) {
            loading = true;
            currentPage = 1;
            postsAdapter.clearPosts();
            postsAdapter.notifyDataSetChanged();
            showLoading();
            loadPosts();
        }
    }

    //init some data
    public void initData() {
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        currentPage = 1;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = resources.getInteger(R.integer.staggered_columns_portrait);
        }
        String timestampStr = String.valueOf(TimeUtils.getCurrentTime() / 1000);
        timestamp = timestampStr;
        float gridHorizontalPadding = resources.getDimension(R.dimen.goods_horizontal_padding);
        float gridHorizontalMargin = resources.getDimension(R.dimen.goods_horizontal_margin);

        broadcastManager = LocalBroadcastManager.getInstance(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Space taken by padding and margins across the row. Example with 2 columns, padding 8 and
        // margin 4: 8*2*2 + 4*2*1 + 4*2 = 48. On a 1080 px screen that gives 1032 px of images and
        // an item width of 516. The cast truncates the float sum.
        int totalPadding = (int) (gridHorizontalPadding * 2 * columnCount + (gridHorizontalMargin * 2 * (columnCount - 1))
                + gridHorizontalMargin * 2);
        int gridImageWidth = screenWidth - totalPadding;
        itemWidth = gridImageWidth / columnCount;
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin, false);
        postsAdapter = new PostsStaggeredGridAdapter(context, -2147483645);
        postsAdapter.setGoodsImageWidth(itemWidth);
        // Turns newlines into br tags, so the line breaks survive when initViews passes the text
        // through Html.fromHtml.
        noPostsHtml = getString(R.string.no_posts_data).replaceAll("\n", "<br>");
        // Listen for post update, login and logout broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        broadcastManager.registerReceiver(updateReceiver, filter);
    }

    //init view
    public void initViews(View rootView) {
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) rootView.findViewById(R.id.network_error_container);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.community_my_post_main);
        noPostsContainer = (LinearLayout) rootView.findViewById(R.id.no_my_posts_data_container);
        postsList = (RecyclerView) rootView.findViewById(R.id.my_post_listView);
        refreshButton = (Button) rootView.findViewById(R.id.click_to_refresh_button);
        noPostsText = (TextView) rootView.findViewById(R.id.no_posts_data_tv);
        noPostsText.setText(Html.fromHtml(noPostsHtml));
        refreshLayout.setColorSchemeResources(R.color.style_color_accent);
        postsList.setLayoutManager(layoutManager);
        postsList.addItemDecoration(itemDecoration);
        postsList.setAdapter(postsAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1. A page request still pending is overtaken: only the latest
                // request's answer is used.
                refreshLayout.setRefreshing(true);
                // The adapter is not cleared here, so old posts stay on screen until the answer
                // comes; parsePosts then replaces them because currentPage is 1.
                currentPage = 1;
                loadPosts();
            }
        });
        refreshButton.setOnClickListener(this);
        postsList.addOnScrollListener(scrollListener);
        postsAdapter.setOnPostClickListener(this);
        postsAdapter.setOnLoadMoreListener(this);
    }

    /**
     * Hides the loading, error and empty views, so the refresh layout holding the grid is the only
     * one of the four shown.
     */
    public void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        noPostsContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    public void showLoading() {
        refreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    public void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    public void showNoData() {
        refreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noPostsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the footer to loading, takes a fresh timestamp and sends the request for currentPage
     * with the current userId. Success goes to loadUrl, which parses the body; failure goes to
     * loadPage.
     */
    public void loadPosts() {
        postsAdapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOADING);
        String timestampStr = String.valueOf(TimeUtils.getCurrentTime() / 1000);
        timestamp = timestampStr;
        try {
            loading = true;
            // Example: page 3 is pending when a swipe refresh fires, so requestCount goes from 3
            // to 4. Page 3's answer then sees 3 != 4 and returns without touching the list or the
            // loading flag, which request 4 clears.
            final int request = ++requestCount;
            SammyApi.getInstance().getMyReviews(context, userId, currentPage, timestamp, new PageCallback() {
                @Override
                public void loadUrl(String url) {
                    Logger.debug(tag, "succeed,statusCode:" + url);
                    if (request != requestCount) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(url);
                        Logger.debug(tag, "getMyPosts:result" + jsonObject.toString());
                        parsePosts(jsonObject);
                        // Raised only after parsePosts succeeds, which is why parsePosts sees
                        // currentPage == 1 only for a first page.
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error while posts are already shown marks the footer as failed,
                        // so the user can retry; with nothing shown it falls back to the empty
                        // view.
                        if (postsAdapter.getPosts().size() > 0) {
                            postsAdapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                            postsAdapter.notifyDataSetChanged();
                        } else {
                            showNoData();
                        }
                    } finally {
                        // Runs for both outcomes of the parse, so the loading guard and the swipe
                        // spinner are always released for the latest request.
                        loading = false;
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void loadPage(int errorCode, String message) {
                    Logger.debug(tag, "Failed,statusCode:" + message);
                    if (request != requestCount) {
                        return;
                    }
                    // Same split as a parse error, except that with no posts shown a timeout toast
                    // and the network error view appear instead of the empty view.
                    if (postsAdapter != null && postsAdapter.getPosts().size() > 0) {
                        postsAdapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                        postsAdapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }


                    loading = false;
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            // Covers only exceptions thrown while sending the request; the flag is cleared so
            // later loads are not blocked.
            e.printStackTrace();
            loading = false;
        }
    }

    public void parsePosts(JSONObject jsonObject) throws JSONException {
        // A missing "Array" object throws here. The exception reaches loadUrl's catch, which shows
        // the empty view, or the footer's failed state when posts are already shown.
        JSONObject object = jsonObject.getJSONObject("Array");
        // Read from the top-level object rather than from "Array", and copied into every post of
        // the page along with the page numbers.
        String passReviewNum = jsonObject.optString("pass_review_num");
        String curPage = object.optString("cur_page");
        String totalPage = object.optString("total_page");
        JSONArray array = object.optJSONArray("reviews");
        ArrayList<CommunityPosts> posts = new ArrayList<>();
        // A missing reviews array is treated as an empty page.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String subject = json.optString("subject");//帖子标题
                String content = json.optString("content"); //帖子内容
                String date = json.optString("date"); // 该帖子的发布时间
                String goodsId = json.optString("goods_id"); //帖子对应商品的 ID
                String reviewId = json.optString("review_id"); //帖子 ID
                String isLike = json.optString("is_like"); //是否赞过该帖子
                String reviewReplyNum = json.optString("review_reply_num"); // 该帖子的评论数量
                String reviewLikeNum = json.optString("review_like_num"); // 赞过该帖子的用户数量
                // Unlike the opt reads above, these throw when a post lacks pic, video or user,
                // and the whole page is then dropped through loadUrl's catch.
                String picsStr = json.getJSONArray("pic").toString();
                String videoStr = json.getJSONObject("video").toString();
                String userStr = json.getJSONObject("user").toString();
                String imageSize = json.optString("image_size");
                String isPass = json.optString("is_pass");
                CommunityPosts communityPosts = new CommunityPosts(curPage, totalPage, passReviewNum, subject, content, date,
                        goodsId, reviewId, isLike, reviewReplyNum, reviewLikeNum, picsStr, videoStr, userStr, imageSize);
                communityPosts.setIsPass(isPass);
                posts.add(communityPosts);
            }
        }
        // The empty view is shown only when both this page and the adapter are empty. An empty
        // later page just ends the footer with LOAD_END and keeps the posts already shown.
        if (posts.size() == 0 && postsAdapter.getPosts().size() == 0) {
            showNoData();
        } else {
            postsAdapter.setLoadState(PostsStaggeredGridAdapter.LOAD_STATE.LOAD_END);
            // Page 1 replaces the list, which covers swipe refresh; later pages are appended.
            if (currentPage == 1)
                postsAdapter.setPosts(posts);
            else
                postsAdapter.appendPosts(posts);
            postsAdapter.notifyDataSetChanged();
            showContent();
        }
    }

    @Override
    public void onPostClick(View caller, int position) {
        // The position indexes the adapter's own post list, which is the list the grid draws from.
        CommunityPosts posts = postsAdapter.getPosts().get(position);
        Intent intent = new Intent(getActivity(), CommunityBuyerShowActivity.class);
        Bundle bundle = new Bundle();
        // The whole post goes to the detail screen as a Serializable under "current_posts".
        bundle.putSerializable("current_posts", posts);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onTryAgain() {
        Logger.debug(tag, "action:onTryAgain");
        if (!loading) {
            loading = true;
            loadPosts();
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike reload, the retry button neither checks the loading flag nor resets the page. It
        // shows the spinner and asks again for currentPage.
        switch (v.getId()) {
            case R.id.click_to_refresh_button://点击重试
                showLoading();
                loadPosts();
                break;
        }
    }
}

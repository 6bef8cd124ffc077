/*
 * Shows one buyer review or community post in full and lets the user like or unlike it. onCreate
 * runs initData, which copies the fields of whichever object came in the intent and parses its
 * author and picture JSON. It then runs initViews, which fills the views and adds one tappable
 * thumbnail per picture. A tap on the like area needs a login and a network, then plays a bounce;
 * when it ends, sendLike flips the state on the server. On success it updates the counter and icon
 * and broadcasts the change. likedFlag and nextLikeState carry the like state from the tap to the
 * server reply.
 */
package com.valvato.app.sammydress.view.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.CommunityPhotoAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.CommunityPosts;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.mode.GoodsReviews;
import com.valvato.app.sammydress.mode.PostsPhoto;
import com.valvato.app.sammydress.object.CircleTransform;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.DateFormatter;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.product.DetailedImageActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityBuyerShowActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = CommunityBuyerShowActivity.class.getSimpleName();

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView likedNumText;
    private TextView dateView;
    private TextView contentView;
    private ImageView likeIcon;
    private LinearLayout likedContainer;
    private TextView lookUpView;
    private ProgressBar loadingBar;
    private HorizontalScrollView photoScrollView;
    private FrameLayout photoLayout;
    private LinearLayoutManager layoutManager;
    private CommunityPhotoAdapter photoAdapter;
    private LinearLayout photoListLayout;

    private CommunityPosts posts;
    private String likeCount;
    private String picturesJson;
    private String shareUrl;
    private String authorJson;
    private String authorName;
    private String avatarUrl;
    private String dateText;
    private String contentText;
    private String goodsId;
    private String userId;
    private ArrayList<PostsPhoto> pictures;
    /**
     * "0" means not liked. Any other value, null included, counts as liked, both for the icon
     * shown and for which request sendLike sends.
     */
    private String likedFlag;
    private String postId;
    private String timestamp;
    private String extraInfo;
    /**
     * "1" asks the server to like, "2" to unlike. It is kept in a field so the reply callback can
     * tell which request it is answering.
     */
    private String nextLikeState;

    private GoodsReviews reviews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_buy_show);

        // initData must run before initViews, because initViews only shows the values initData
        // prepared.
        initData();
        initViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow acts like Back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Either extra may be absent, and the fields below are filled from whichever one is
        // present.
        posts = (CommunityPosts) bundle.getSerializable("current_posts");
        reviews = (GoodsReviews)bundle.getSerializable("current_reviews");
        // This default name stays when the author JSON can't be read.
        authorName = context.getString(R.string.unknown);
        pictures = new ArrayList<>();
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        photoAdapter = new CommunityPhotoAdapter(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        if(posts!=null){
            Logger.debug(TAG,"posts:"+posts);
            goodsId = posts.getGoodsId();
            postId = posts.getReviewId();
            timestamp = posts.getDate();
            contentText = posts.getContent();
            extraInfo = posts.getSubject();
            likedFlag = posts.getIsLike();
            likeCount = posts.getReviewLikeNum();
            picturesJson = posts.getPicJsonarrayStr();
            shareUrl = posts.getImageSizeJsonobjectStr();
            authorJson = posts.getUserJsonobjectStr();

        }

        // When both extras are present, the review's values are applied second and replace the
        // post's.
        if(reviews!=null){
            Logger.debug(TAG,"posts:"+reviews);
            goodsId = reviews.getGoodsId();
            postId = reviews.getReviewId();
            timestamp = reviews.getDate();
            contentText = reviews.getContent();
            extraInfo = reviews.getSubject();
            likedFlag = reviews.getIsLike();
            likeCount = reviews.getReviewLikeNum();
            picturesJson = reviews.getPicJsonArray();
            shareUrl = reviews.getImageSizeJsonObject();
            authorJson = reviews.getUserJsonObject();
        }



        // author and avatar use getString, which throws on a missing key. The catch then skips the
        // picture loop, so a post with a bad author shows no pictures. A bad picture entry ends
        // the loop but keeps the pictures added before it.
        try {
            JSONObject jsonUser = new JSONObject(authorJson);
            authorName = jsonUser.getString("author");
            avatarUrl = jsonUser.getString("avatar");
            JSONArray jsonPictures = new JSONArray(picturesJson);


            for (int i = 0; i < jsonPictures.length(); i++) {
                JSONObject pictureObject = jsonPictures.optJSONObject(i);
                String mSmallImg = pictureObject.getString("small_img");
                String mImgUrl = pictureObject.getString("big_img");
                String mId = pictureObject.getString("id");
                String mImgId = pictureObject.getString("img_id");
                PostsPhoto photo = new PostsPhoto(mSmallImg, mImgUrl, mId, mImgId);
                pictures.add(photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        long mCurrent = System.currentTimeMillis();

        long mTimestamp = Long.valueOf(timestamp);

        // timestamp must hold whole seconds as a decimal string. Multiplying by 1000 gives the
        // milliseconds DateFormatter takes, so "1000" becomes 1000000 ms.
        dateText = new StringBuilder(DateFormatter.format(context, Long.valueOf(timestamp) * 1000L)).toString();


        photoAdapter.addPhotos(pictures);

        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_buyer_show), null);
    }

    public void initViews() {
        avatarView = (ImageView) findViewById(R.id.posts_avatar_iv);
        likeIcon = (ImageView) findViewById(R.id.posts_liked_iv);
        nicknameView = (TextView) findViewById(R.id.posts_nickname_tv);
        likedNumText = (TextView) findViewById(R.id.posts_liked_num_tv);
        dateView = (TextView) findViewById(R.id.posts_date_tv);
        contentView = (TextView) findViewById(R.id.posts_content_tv);
        photoListLayout = (LinearLayout) findViewById(R.id.posts_horizontal_list);
        likedContainer = (LinearLayout) findViewById(R.id.liked_container);
        lookUpView = (TextView) findViewById(R.id.look_up_container);
        loadingBar = (ProgressBar) findViewById(R.id.posts_loading_container);
        photoScrollView = (HorizontalScrollView) findViewById(R.id.posts_list_container);
        photoLayout = (FrameLayout) findViewById(R.id.post_list_layout);



        nicknameView.setText(authorName);
        likedNumText.setText(likeCount);
        dateView.setText(dateText);
        contentView.setText(contentText);

        if ("0".equals(likedFlag)) {
            likeIcon.setImageResource(R.drawable.ic_finger_like);
        } else {
            likeIcon.setImageResource(R.drawable.ic_finger_like_hover);
        }

        // One params object is shared by every thumbnail: the width follows the image, the height
        // fills the strip, and there are 5 dp on each side.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5), 0);

        // The loop fills this list, and every click listener captures it. By the time a thumbnail
        // is tapped the list holds every picture, so the viewer gets the full set plus the tapped
        // index.
        final  ArrayList<GoodsPicture> goodsPictures = new ArrayList<>();




        // With no pictures, the whole photo area is hidden and no thumbnails are built.
        if (pictures.size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < pictures.size(); i++) {
                String url = pictures.get(i).getBigImg();
                GoodsPicture picture = new GoodsPicture(url);
                goodsPictures.add(picture);
               // A final copy of i is needed, because the anonymous listener can only capture an
               // effectively final value.
               final int position = i;

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(params);

                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailedImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("img_list", goodsPictures);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // The thumbnail loads the big image URL, the same one the full-screen viewer
                // receives.
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.ic_sammydress_big)
                        .into(imageView,new Callback() {
                            @Override
                            public void onSuccess() {
                                // Whichever image finishes first swaps the loading bar for the
                                // scroll view. The GONE check makes later completions do nothing.
                                if (photoScrollView.getVisibility() == View.GONE) {
                                    photoScrollView.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed load also reveals the strip, so a broken picture leaves
                                // its placeholder showing instead of the loading bar.
                                if (photoScrollView.getVisibility() == View.GONE) {
                                    photoScrollView.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }
                        });


                photoListLayout.addView(imageView);
            }
        }else{
            photoLayout.setVisibility(View.GONE);
        }

        Logger.debug(TAG,"avatar:"+avatarUrl);

        // The avatar is cropped to a circle, with the grey account icon shown while it loads.
        Picasso.with(context)
                .load(avatarUrl)
                .placeholder(R.drawable.ic_account_grey)
                .transform(new CircleTransform())
                .into(avatarView);



        // The product link and the like area both go through the onClick below, which tells them
        // apart by view id.
        lookUpView.setOnClickListener(this);
        likedContainer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_up_container:
                Bundle bundle = new Bundle();
                // The product page is opened with the goodsId taken from the post or review.
                bundle.putString("GOODS_ID", goodsId);
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.liked_container:

                // A logged-out tap opens the login screen with CLEAR_TOP and sends nothing, so the
                // user must tap again after logging in.
                if (!PrefsManager.getInstance().isLoggedIn(context)) {
                    Intent login = new Intent(context, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    return;
                }
                if (!NetworkChecker.checkNetworkWithTip(true)) {
                    return;
                }
                // The request waits for the bounce to finish. The listener is attached in the same
                // main-thread call, before the animation's first frame, so its end is still
                // reported.
                final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
                likeIcon.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sendLike();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                break;
        }
    }

    public void sendLike(){
        // The icon switches at once, before the server answers, and the reply then sets it again.
        if ("0".equals(likedFlag)) {
            nextLikeState ="1";
            likeIcon.setImageResource(R.drawable.ic_finger_like_hover);
        } else {
            nextLikeState ="2";
            likeIcon.setImageResource(R.drawable.ic_finger_like);
        }

        try {
            // The user id is read fresh from prefs, so a login made after this screen opened is
            // used.
            SammyApi.getInstance().likeReview(context, nextLikeState, postId, PrefsManager.getInstance().getString(context, "prefs_user_id", ""), new PageCallback() {
                @Override
                public void loadPage(int webViewIntCode, String webResponse) {

                }

                @Override
                public void loadUrl(String webResponse) {
                    try {
                        JSONObject object = new JSONObject(webResponse);
                        String mStatus = object.optString("status");
                        if ("success".equals(mStatus)) {

                            // like_count is the server's new total, and it replaces the counter
                            // text.
                            String msg = object.optString("like_count");
                            String message = object.optString("msg");
                            likedNumText.setText(msg);

                            // The new flag comes from the request that was sent, not from the
                            // reply: a "1" request leaves "1", and a "2" request leaves "0".
                            if ("1".equals(nextLikeState)) {
                                likedFlag ="1";
                                likeIcon.setImageResource(R.drawable.ic_finger_like_hover);
                            } else {
                                likedFlag ="0";
                                likeIcon.setImageResource(R.drawable.ic_finger_like);
                            }

                            // The new count, flag and post id are broadcast so other screens
                            // showing this post can match it.
                            AppBroadcastSender.getInstance().sendUpdateLike(context,msg,likedFlag,postId);

                        }else if("failed".equals(mStatus)){

                            // On failure the server message is toasted and the flag keeps the state
                            // from before the tap, so the next tap sends the same request again.
                            String message = object.optString("msg");
                            showToast(message,Toast.LENGTH_SHORT);
                            likedFlag = "1".equals(nextLikeState) ? "0" : "1";

                        }
                    } catch (Exception e) {
                        // A reply that isn't valid JSON is only printed, and the like state stays
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

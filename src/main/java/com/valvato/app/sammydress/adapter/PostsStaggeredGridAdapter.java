/*
 * Feeds a staggered-grid RecyclerView with community posts followed by one full-width footer row.
 * getItemViewType marks every position below posts.size() as an item and the rest as the footer.
 * onCreateViewHolder picks the item layout from the postsType given to the constructor.
 * onBindViewHolder fills each card from a CommunityPosts, sizing its image from a width and height
 * read out of the big image URL. The footer shows a loading indicator, a retry row or nothing,
 * according to the loadState callers set through setLoadState; the adapter never calls notify on
 * itself, so callers must trigger redraws after changing the list or state.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.CommunityPosts;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.DateFormatter;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsStaggeredGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String TAG = "PostsStaggeredGridAdapter";
    /**
     * Footer states: LOADING shows the indicator, LOAD_FAILED shows the retry row and LOAD_END
     * shows neither. An empty list overrides all three and hides both.
     */
    public static enum LOAD_STATE {
        LOADING,
        LOAD_END,
        LOAD_FAILED
    }

    /**
     * TYPE_ITEM and TYPE_FOOTER are the values getItemViewType returns. POSTS_ALL_MODEL is
     * compared with postsType, not with a view type.
     */
    private static final int TYPE_ITEM = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int POSTS_ALL_MODEL = Integer.MIN_VALUE + 2;

    private Context context;
    private int footerCount; // 底部footer的数量
    private ArrayList<CommunityPosts> posts;
    /**
     * goodsImageWidth is the pixel width of every item image and the base of its height; it stays
     * 0 until setGoodsImageWidth is called, which gives images a zero-size layout. itemHeight is
     * overwritten on every item bind and holds only the last computed height.
     */
    private int goodsImageWidth, itemHeight;
    private OnPostClickListener onPostClickListener;
    private RefreshListener onLoadMoreListener;
    private LOAD_STATE loadState;
    /**
     * These are color resource ids, not color values. Each item bind picks one at random with
     * nextInt(5), so the array must keep its five entries.
     */
    private int[] placeholderColors;
    /**
     * Fixed at construction. POSTS_ALL_MODEL selects the all-posts card layout; any other value
     * selects the my-posts layout with its not-passed label.
     */
    private int postsType;

    public PostsStaggeredGridAdapter(Context context, int postsType) {
        this.context = context;
        posts = new ArrayList<CommunityPosts>();
        footerCount = 1;
        this.postsType = postsType;
        // Starting in LOADING means the first footer bind with a non-empty list shows the progress
        // indicator.
        loadState = LOAD_STATE.LOADING;
        placeholderColors = new int[] {R.color.goods_item_bg_one, R.color.goods_item_bg_two,
                R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};
    }

    /**
     * Returns the live list, not a copy, so edits made through it show after the next notify.
     */
    public ArrayList<CommunityPosts> getPosts() {
        return posts;
    }

    /**
     * Replaces the backing list reference. It must not be null, because getItemCount calls size()
     * on it without a check.
     */
    public void setPosts(ArrayList<CommunityPosts> posts){
        this.posts = posts;
    }

    /**
     * Adds to whichever list is current, including one handed in through setPosts. The caller must
     * notify the RecyclerView of the inserted range.
     */
    public void appendPosts(ArrayList<CommunityPosts> posts){
        this.posts.addAll(posts);
    }

    public void clearPosts(){
        posts.clear();
    }

    public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
        this.onPostClickListener = onPostClickListener;
    }

    public void setOnLoadMoreListener(RefreshListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The footer reflects the new state only once it is rebound, for example after a notify for
     * position posts.size().
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    public void setGoodsImageWidth(int width) {
        Logger.debug(TAG, "goods image width:" + width);
        this.goodsImageWidth = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug(TAG, "onCreateViewHolder");
        //判断一下当前类型是否是FooterView
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.goods_footerview, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Full span makes the footer stretch across every column of the staggered grid instead
            // of taking a single cell.
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            return new PostsFooterViewHolder(view);
        } else {
            // The layout depends only on postsType, so one adapter instance never mixes all-posts
            // and my-posts cards.
            if (postsType == POSTS_ALL_MODEL) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.community_all_posts_item, parent, false);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // Items take a single column, so cards of differing heights interleave across the
                // grid.
                layoutParams.setFullSpan(false);
                view.setLayoutParams(layoutParams);
                return new AllPostsViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.community_my_posts_item, parent, false);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.setFullSpan(false);
                view.setLayoutParams(layoutParams);
                return new MyPostsViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Logger.debug(TAG, "onBindViewHolder");
        if (holder instanceof AllPostsViewHolder) {
            final AllPostsViewHolder allPostsViewHolder = (AllPostsViewHolder) holder;
            // Only TYPE_ITEM positions reach this branch, so position is always below
            // posts.size().
            final CommunityPosts post = posts.get(position);
            String subject = post.getSubject();
            String content = post.getContent();
            String likedNum = post.getReviewLikeNum();
            String date = post.getDate();
            String goodsImageUri = post.getPicJsonarrayStr();
            String goodsImageSize = post.getImageSizeJsonobjectStr();

            long nowTimeMillis = System.currentTimeMillis();
            // date holds seconds as a decimal string. Long.valueOf throws NumberFormatException on
            // a non-numeric or null value, and this line sits outside the try, so such a post
            // fails the bind.
            long dateTimeMillis = Long.valueOf(date);
            // Multiplying by 1000 turns seconds into the milliseconds DateFormatter receives; for
            // example "90" becomes 90000.
            StringBuilder dateBuilder = new StringBuilder(DateFormatter.format(context, Long.valueOf(date) * 1000));
            //get height
            int imgUrl_w = 0, imgUrl_h = 0;
            // Width and height stay 0 unless parsing succeeds, and a height of 0 selects the
            // square fallback below.
            String smallImgUrl = null, bigImgUrl = null;
            try {
                // Only the first entry of the picture array is used. optJSONObject returns null
                // for an empty array or a non-object entry, which leaves both URLs null.
                JSONArray jsonArray = new JSONArray(goodsImageUri);
                JSONObject imgObject = jsonArray.optJSONObject(0);
                if (imgObject != null) {
                    bigImgUrl = imgObject.optString("big_img");
                    smallImgUrl = imgObject.optString("small_img");

                    // Strips the extension, then the directory. For ".../abc_400-600.jpg" the
                    // first substring gives ".../abc_400-600" and the second gives "abc_400-600";
                    // the slash index taken on the full URL still fits the shortened string
                    // because the slash comes before the last dot.
                    String imgUrl = bigImgUrl.substring(0, bigImgUrl.lastIndexOf(".")).substring(bigImgUrl.lastIndexOf("/") + 1);
                    // Keeps the text after the last underscore, which is "400-600" in the example.
                    String widthHeightStr = imgUrl.substring(imgUrl.lastIndexOf("_") + 1);
                    // Without a dash the size is unknown, and both values stay 0.
                    if (widthHeightStr.contains("-")) {
                        String[] widthHeight = widthHeightStr.split("-");
                        // Integer.valueOf throws on non-digits, and the generic catch absorbs it.
                        // If only the width parsed, the height stays 0 and the square fallback
                        // applies.
                        imgUrl_w = Integer.valueOf(widthHeight[0]);
                        imgUrl_h = Integer.valueOf(widthHeight[1]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Random random = new Random();
            // The placeholder color is drawn fresh on every bind, so the same post can show a
            // different color each time it is rebound.
            int colorIndex = random.nextInt(5);
            Logger.debug(TAG, "goodsImageSize:" + goodsImageSize);
            Logger.debug(TAG, "goodsPhotoUri:" + goodsImageUri);
            // The height keeps the source aspect ratio at the column width. With goodsImageWidth
            // 300 and "400-600", the result is 300 * 600 / 400 = 450 (integer division); an
            // unparsed size gives a 300 by 300 square.
            if (imgUrl_h == 0) {
                itemHeight = goodsImageWidth;
            } else {
                itemHeight = (goodsImageWidth * imgUrl_h) / imgUrl_w;
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(goodsImageWidth, itemHeight);
            Logger.debug(TAG, "Home item height:" + itemHeight);
            allPostsViewHolder.getGoodsImage().setLayoutParams(layoutParams);
            allPostsViewHolder.getSubjectText().setText(content);
            allPostsViewHolder.getLikesText().setText(likedNum);
            allPostsViewHolder.getDateText().setText(dateBuilder.toString());
            // A new listener replaces the old one on each bind of a recycled holder. It reports
            // the position captured at bind time.
            allPostsViewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPostClickListener != null) {
                        onPostClickListener.onPostClick(allPostsViewHolder.getCardView(), position);
                    }
                }
            });
            // The small image loads into a view already sized from the big image's dimensions. If
            // parsing left smallImgUrl null, Picasso shows only the placeholder.
            Picasso.with(context).load(smallImgUrl).placeholder(placeholderColors[colorIndex]).into(allPostsViewHolder.getGoodsImage());
        } else if (holder instanceof MyPostsViewHolder) {
            final MyPostsViewHolder myPostsViewHolder = (MyPostsViewHolder) holder;
            // Same flow as the all-posts branch, plus the review-status label and a different size
            // parse.
            final CommunityPosts post = posts.get(position);
            String subject = post.getSubject();
            String content = post.getContent();
            String likedNum = post.getReviewLikeNum();
            String date = post.getDate();
            String isPass = post.getIsPass();
            String goodsImageUri = post.getPicJsonarrayStr();
            String goodsImageSize = post.getImageSizeJsonobjectStr();

            long nowTimeMillis = System.currentTimeMillis();
            long dateTimeMillis = Long.valueOf(date);
            StringBuilder dateBuilder = new StringBuilder(DateFormatter.format(context, Long.valueOf(date) * 1000));
            //get height
            int imgUrl_w = 0, imgUrl_h = 0;
            String smallImgUrl = null, bigImgUrl = null;
            try {
                JSONArray jsonArray = new JSONArray(goodsImageUri);
                JSONObject imgObject = jsonArray.optJSONObject(0);
                if (imgObject != null) {
                    bigImgUrl = imgObject.optString("big_img");
                    smallImgUrl = imgObject.optString("small_img");
                    // Only the extension is removed, so ".../abc_400-600.jpg" becomes
                    // ".../abc_400-600". The underscore index taken on the full URL still fits,
                    // because the underscore comes before the dot, and the result is "400-600".
                    String imgUrl = bigImgUrl.substring(0, bigImgUrl.lastIndexOf("."));
                    String widthHeightStr = imgUrl.substring(bigImgUrl.lastIndexOf("_") + 1);
                    // With no dash, split yields one element and reading widthHeight[1] throws.
                    // The generic catch absorbs it, so imgUrl_h stays 0 and the image falls back
                    // to a square.
                    String[] widthHeight = widthHeightStr.split("-");
                    imgUrl_w = Integer.valueOf(widthHeight[0]);
                    imgUrl_h = Integer.valueOf(widthHeight[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Random random = new Random();
            int colorIndex = random.nextInt(5);
            Logger.debug(TAG, "goodsImageSize:" + goodsImageSize);
            Logger.debug(TAG, "goodsPhotoUri:" + goodsImageUri);
            if (imgUrl_h == 0) {
                itemHeight = goodsImageWidth;
            } else {
                itemHeight = (goodsImageWidth * imgUrl_h) / imgUrl_w;
            }
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(goodsImageWidth, itemHeight);
            Logger.debug(TAG, "Home item height:" + itemHeight);
            Logger.debug(TAG, "isPass?:" + isPass);
            // Only isPass values "1" and "5" hide the not-passed label. Any other value, null
            // included, shows it.
            if ("1".equals(isPass) || "5".equals(isPass)) {
                myPostsViewHolder.getNotPassedText().setVisibility(View.GONE);
            } else {
                myPostsViewHolder.getNotPassedText().setVisibility(View.VISIBLE);
            }
            myPostsViewHolder.getGoodsImage().setLayoutParams(layoutParams);
            myPostsViewHolder.getSubjectText().setText(content);
            myPostsViewHolder.getLikesText().setText(likedNum);
            myPostsViewHolder.getDateText().setText(dateBuilder.toString());
            myPostsViewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPostClickListener != null) {
                        onPostClickListener.onPostClick(myPostsViewHolder.getCardView(), position);
                    }
                }
            });
            Picasso.with(context).load(smallImgUrl).placeholder(placeholderColors[colorIndex]).into(myPostsViewHolder.getGoodsImage());
        } else if (holder instanceof PostsFooterViewHolder) {
            final PostsFooterViewHolder footerViewHolder = (PostsFooterViewHolder) holder;
            // An empty list hides both footer parts whatever loadState says, so the lone footer
            // row is blank.
            if (posts != null && posts.size() == 0) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
            } else if (loadState == LOAD_STATE.LOAD_END) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            }
            // Retry asks the load-more listener through onTryAgain. The listener is set again on
            // every footer bind.
            footerViewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onTryAgain();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(TAG, "getItemCount");
        // footerCount is 1, so the footer always sits at index posts.size(). An empty list still
        // yields one row: the footer.
        return posts.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(TAG, "getItemViewType");
        // Every position from posts.size() onward maps to the footer, which with a footerCount of
        // 1 is exactly the last position.
        if (posts != null && posts.size() > 0 && position < posts.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    /**
     * Holds the views of an all-posts card, looked up once at creation so that binds avoid
     * repeated findViewById calls.
     */
    class AllPostsViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView goodsImage;
        private final TextView subjectText;
        private final TextView dateText;
        private final TextView likesText;

        public AllPostsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            goodsImage = (ImageView) itemView.findViewById(R.id.community_goods_icon);
            subjectText = (TextView) itemView.findViewById(R.id.posts_subject_tv);
            dateText = (TextView) itemView.findViewById(R.id.posts_date_tv);
            likesText = (TextView) itemView.findViewById(R.id.posts_liked_num_tv);
        }

        public CardView getCardView() {
            return cardView;
        }

        public ImageView getGoodsImage() {
            return goodsImage;
        }

        public TextView getSubjectText() {
            return subjectText;
        }

        public TextView getDateText() {
            return dateText;
        }

        public TextView getLikesText() {
            return likesText;
        }
    }

    /**
     * Same views as AllPostsViewHolder, plus the label shown for posts whose isPass is neither "1"
     * nor "5".
     */
    class MyPostsViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView goodsImage;
        private final TextView subjectText;
        private final TextView dateText;
        private final TextView likesText;
        private final TextView notPassedText;

        public MyPostsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            goodsImage = (ImageView) itemView.findViewById(R.id.community_goods_icon);
            subjectText = (TextView) itemView.findViewById(R.id.posts_subject_tv);
            dateText = (TextView) itemView.findViewById(R.id.posts_date_tv);
            likesText = (TextView) itemView.findViewById(R.id.posts_liked_num_tv);
            notPassedText = (TextView) itemView.findViewById(R.id.posts_did_not_pass_tv);
        }

        public CardView getCardView() {
            return cardView;
        }

        public ImageView getGoodsImage() {
            return goodsImage;
        }

        public TextView getSubjectText() {
            return subjectText;
        }

        public TextView getDateText() {
            return dateText;
        }

        public TextView getLikesText() {
            return likesText;
        }

        public TextView getNotPassedText() {
            return notPassedText;
        }
    }

    /**
     * Inflated from goods_footerview, the same layout ReviewGoodsAdapter uses for its footer: an
     * indicator row, a retry row and its button.
     */
    class PostsFooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tryAgainContainer;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public PostsFooterViewHolder(View view) {
            super(view);
            tryAgainContainer = (LinearLayout) view.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) view.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) view.findViewById(R.id.footer_try_again_button);
        }

        public LinearLayout getTryAgainContainer() {
            return tryAgainContainer;
        }

        public LinearLayout getIndicatorContainer() {
            return indicatorContainer;
        }

        public Button getTryAgainButton() {
            return tryAgainButton;
        }
    }

    /**
     * Receives the tapped card view and the adapter position captured when that card was bound.
     */
    public interface OnPostClickListener {
        void onPostClick(View view, int position);
    }
}

/*
 * Lists a product's reviews as one header row with the average rating and review count, one row
 * per GoodsReviews, and a trailing footer row. Each review row parses JSON text held by the model:
 * a picture array becomes a horizontal strip of thumbnails that open DetailedImageActivity, and a
 * user object supplies the avatar and nickname. Tapping the row opens CommunityBuyerShowActivity
 * with the review. The header takes rating and reviewCount from their setters and the footer takes
 * its visibility from showFooter; none of the setters notify the RecyclerView, so the caller has
 * to.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.mode.GoodsReviews;
import com.valvato.app.sammydress.object.CircleTransform;
import com.valvato.app.sammydress.utils.DateFormatter;
import com.valvato.app.sammydress.view.activity.community.CommunityBuyerShowActivity;
import com.valvato.app.sammydress.view.activity.product.DetailedImageActivity;
import com.valvato.library.util.log.Logger;
import com.valvato.library.util.DensityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = GoodsReviewsAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<GoodsReviews> reviews;
    /**
     * One header and one footer, so the list has reviews.size() + 2 rows and review i sits at
     * position i + 1.
     */
    private int headerCount;
    private int footerCount;
    /**
     * False until set, so by default the footer binds as INVISIBLE; it still takes up its space in
     * the list.
     */
    private boolean showFooter;
    private LOAD_STATE loadState;
    private Resources resources;
    /**
     * Shown in the header both as stars and as text produced by Double.toString.
     */
    private double rating;
    private String reviewCount;

    public GoodsReviewsAdapter(Context context) {
        this.context = context;

        resources = context.getResources();
        reviews = new ArrayList<GoodsReviews>();
        headerCount = 1;
        footerCount = 1;
        loadState = LOAD_STATE.LOADING;
    }

    /**
     * Appends the given reviews after the existing ones; the footer row moves down by the same
     * count.
     */
    public void addReviews(ArrayList<GoodsReviews> pictures) {
        reviews.addAll(pictures);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        Logger.debug("reviewslength showFooter:" + showFooter);
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setLoadState(LOAD_STATE state) {
        this.loadState = state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Logger.debug(logTag, "onCreateViewHolder");
        // -2147483647: footer view, -2147483646: header view
        if (viewType == -2147483647) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            return new FooterViewHolder(footerView);
        } else if (viewType == -2147483646) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_review_header, parent, false);
            return new HeaderViewHolder(headerView);
        }

        // Any other view type, in practice Integer.MIN_VALUE, gets a review row.
        View reviewView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_review_item, parent, false);
        return new ReviewViewHolder(reviewView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Logger.debug(logTag, "onBindViewHolder");
        if (holder instanceof ReviewViewHolder) {
            ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
            // Subtracts one for the header at position 0, e.g. position 1 binds reviews.get(0).
            final GoodsReviews goodsReview = reviews.get(position - 1);
            final String userJson = goodsReview.getUserJsonObject();
            String picJson = goodsReview.getPicJsonArray();
            String content = goodsReview.getContent();
            String subject = goodsReview.getSubject();
            String time = goodsReview.getDate();

            // One size and margin object, with a fixed width and height from dimension resources
            // and 5dp on each side, is shared by every thumbnail in this row.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.review_item_width), resources.getDimensionPixelSize(R.dimen.review_item_height));
            params.setMargins(DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5), 0);

            // Text that is not a valid JSON array makes the constructor throw; the catch below
            // then hides the picture strip instead of failing the bind.
            try {
                JSONArray array = new JSONArray(picJson);
                if (array != null && array.length() > 0) {
                    viewHolder.getPicScroll().setVisibility(View.VISIBLE);
                    // Recycled holders still hold the previous review's thumbnails, so the strip
                    // is emptied before it is refilled.
                    viewHolder.getPicList().removeAllViews();

                    // Collects the large image of every picture in this review; each thumbnail's
                    // listener shares this list, so the viewer can page through all of them.
                    final ArrayList<GoodsPicture> pictures = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject gives null for an entry that is not an object; optString
                        // then throws, and the outer catch hides the strip.
                        JSONObject jsonObject = array.optJSONObject(i);
                        String bigImg = jsonObject.optString("big_img");
                        String smallImg = jsonObject.optString("small_img");
                        // The small image is loaded into the thumbnail, while the large one goes
                        // into the list handed to the viewer.
                        pictures.add(new GoodsPicture(bigImg));
                        ImageView imageView = new ImageView(context);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Picasso.with(context).load(smallImg).placeholder(R.drawable.ic_sammydress_big).into(imageView);
                        // The anonymous listener can only capture a final local, so the loop index
                        // is copied; tapping the third thumbnail opens the viewer at index 2.
                        final int itemIndex = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DetailedImageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("img_list", pictures);
                                bundle.putInt("position", itemIndex);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        viewHolder.getPicList().addView(imageView);
                    }
                } else {
                    viewHolder.getPicScroll().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.getPicScroll().setVisibility(View.GONE);
            }

            // Start empty so that if the user JSON fails to parse, the nickname stays blank and
            // the default avatar is used.
            String avatar = "";
            String nickname = "";
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                avatar = jsonObject.optString("avatar").trim();
                nickname = jsonObject.optString("author").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty avatar sets the grey icon directly, which also replaces any image left in a
            // recycled holder.
            if (!"".equals(avatar)) {
                Picasso.with(context).load(avatar).placeholder(R.drawable.ic_account_grey).transform(new CircleTransform()).into(viewHolder.getAvatar());
            } else {
                viewHolder.getAvatar().setImageResource(R.drawable.ic_account_grey);
            }

            long nowTime = System.currentTimeMillis();
            long lastTime = Long.valueOf(time).longValue();

            // The date string is read as seconds and multiplied by 1000 into milliseconds, e.g.
            // "90" becomes 90000; non-numeric text makes Long.valueOf throw, and no catch
            // surrounds this step.
            String lastTimeFormat = DateFormatter.format(context, Long.valueOf(time) * 1000);

            viewHolder.getNickname().setText(nickname);
            viewHolder.getContent().setText(content);
            viewHolder.getDate().setText(lastTimeFormat);

            viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommunityBuyerShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("current_reviews", goodsReview);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // The review's overall rating is narrowed to float because RatingBar takes a float.
            viewHolder.getRatingBar().setRating((float) goodsReview.getRateOverall());
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // INVISIBLE rather than GONE keeps the footer's height when it is hidden.
            footerViewHolder.getFooterView().setVisibility(showFooter ? View.VISIBLE : View.INVISIBLE);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.getRatingBar().setRating((float) rating);
            // The format string receives the rating as text, e.g. 4.5 becomes "4.5", together with
            // the reviewCount string as given.
            viewHolder.getCountView().setText(context.getString(R.string.review_number_format, Double.toString(rating), reviewCount));
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(logTag, "getItemCount");
        // Reviews plus header and footer, e.g. 3 reviews give 5 rows.
        return reviews.size() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(logTag, "getItemViewType");
        // Position 0 is the header, even when there are no reviews.
        if (position == 0) {
            return -2147483646;
        }

        // Positions past the last review are the footer, e.g. with 3 reviews 1 to 3 are reviews
        // and 4 is the footer; with no reviews every position after the header is treated as the
        // footer.
        boolean nofooterview = reviews == null || reviews.size() <= 0 || position > reviews.size();
        return nofooterview ? -2147483647 : Integer.MIN_VALUE;
    }

    /**
     * Looks up the review row's child views once when the holder is created, for reuse on every
     * bind.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout container;
        private final RatingBar ratingBar;
        private final HorizontalScrollView picScroll;
        private final LinearLayout picList;
        private final ImageView avatar;
        private final TextView nicknameView;
        private final TextView dateView;
        private final TextView contentView;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.review_item_container);
            ratingBar = (RatingBar) itemView.findViewById(R.id.review_item_rating);
            picScroll = (HorizontalScrollView) itemView.findViewById(R.id.review_pic_container);
            picList = (LinearLayout) itemView.findViewById(R.id.review_pic_horizontal_list);
            avatar = (ImageView) itemView.findViewById(R.id.avatar_circle_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.review_nickname_textview);
            dateView = (TextView) itemView.findViewById(R.id.review_date_textview);
            contentView = (TextView) itemView.findViewById(R.id.review_content_textview);
        }

        public LinearLayout getContainer() {
            return container;
        }

        public HorizontalScrollView getPicScroll() {
            return picScroll;
        }

        public LinearLayout getPicList() {
            return picList;
        }

        public ImageView getAvatar() {
            return avatar;
        }

        public RatingBar getRatingBar() {
            return ratingBar;
        }

        public TextView getNickname() {
            return nicknameView;
        }

        public TextView getDate() {
            return dateView;
        }

        public TextView getContent() {
            return contentView;
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the holder's root view, so the whole footer can be shown or hidden in one call.
         */
        private View footerView;
        private final LinearLayout tryAgainContainer;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView;
            tryAgainContainer = (LinearLayout) itemView.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) itemView.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) itemView.findViewById(R.id.footer_try_again_button);
        }

        public View getFooterView() {
            return footerView;
        }
    }

    /**
     * Holds the header's star bar and count text, which are filled from the adapter's rating and
     * reviewCount fields.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final RatingBar ratingBar;
        private final TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.goods_review_header_rating);
            countView = (TextView) itemView.findViewById(R.id.goods_review_header_number);
        }

        public RatingBar getRatingBar() {
            return ratingBar;
        }

        public TextView getCountView() {
            return countView;
        }
    }

    public enum LOAD_STATE {
        LOADING,
        LOAD_END,
        LOAD_FAILED
    }

}

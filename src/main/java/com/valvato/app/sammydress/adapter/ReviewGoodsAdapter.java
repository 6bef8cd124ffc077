/*
 * Feeds a RecyclerView with goods images followed by one footer row that mirrors the loading
 * state. getItemViewType sends positions below goods.size() to the image holder and the last
 * position to the footer. onBindViewHolder loads each image through Picasso from the URL that
 * Goods.getImageForScreen returns, and forwards taps to an ItemClickListener. Callers supply the
 * list and load state and must notify the RecyclerView of changes, since the adapter never does.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ReviewGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String TAG = "ReviewGoodsAdapter";

    /**
     * LOADING shows the footer indicator, LOAD_FAILED the retry row and LOAD_END neither, unless
     * the list is empty.
     */
    public static enum LOAD_STATE {
        LOADING,
        LOAD_END,
        LOAD_FAILED
    }

    private static final int TYPE_ITEM = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private Context context;
    private int itemHeight;
    private int footerCount; // 底部footer的数量
    private ArrayList<Goods> goods;
    private LOAD_STATE loadState;
    private int[] placeholderColors;
    /**
     * Optional; taps are dropped while it is null.
     */
    private ItemClickListener onGoodsClickListener;

    public ReviewGoodsAdapter(Context context) {
        this.context = context;
        goods = new ArrayList<Goods>();
        footerCount = 1;
        loadState = LOAD_STATE.LOADING;
        placeholderColors = new int[] {R.color.goods_item_bg_one, R.color.goods_item_bg_two,
                R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};
    }

    public ArrayList<Goods> getGoods() {
        return goods;
    }

    /**
     * Replaces the list reference. It must not be null, because getItemCount calls size() on it
     * unchecked.
     */
    public void setGoods(ArrayList<Goods> gs){
        goods = gs;
    }

    public void appendGoods(ArrayList<Goods> gs){
        goods.addAll(gs);
    }

    /**
     * Empties the current list in place, so a list obtained earlier from getGoods is emptied too.
     */
    public void clearGoods(){
        if (goods != null) {
            goods.clear();
        }
    }

    public void setOnGoodsClickListener(ItemClickListener onGoodsClickListener) {
        this.onGoodsClickListener = onGoodsClickListener;
    }

    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug(TAG, "onCreateViewHolder");
        //判断一下当前类型是否是FooterView
        if (viewType == TYPE_FOOTER) {
            // Unlike PostsStaggeredGridAdapter, this footer keeps its inflated layout params and
            // is not set to full span.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.goods_footerview, parent, false);
            return new ReviewFooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.review_goods_item, parent, false);
            return new ReviewGoodsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Logger.debug(TAG, "onBindViewHolder");
        if (holder instanceof ReviewGoodsViewHolder) {
            final ReviewGoodsViewHolder reviewHolder = (ReviewGoodsViewHolder) holder;
            // Only item positions reach this branch, so position indexes goods directly.
            String imageUrl = goods.get(position).getImageForScreen(context);

            Random random = new Random();
            // The placeholder is one of five color resource ids picked at random, and it can
            // change on each rebind.
            int colorIndex = random.nextInt(5);
            Logger.debug(TAG, "Home item height:" + itemHeight);
            // The listener is replaced on every bind and reports the position fixed at bind time.
            reviewHolder.getReviewContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGoodsClickListener != null) {
                        onGoodsClickListener.onItemClick(reviewHolder.getReviewContainer(), position);
                    }
                }
            });
            Picasso.with(context).load(imageUrl).placeholder(placeholderColors[colorIndex]).into(reviewHolder.getReviewImage());
        } else if (holder instanceof ReviewFooterViewHolder) {
            ReviewFooterViewHolder footerViewHolder = (ReviewFooterViewHolder) holder;
            // An empty list hides both footer parts whatever the state, which leaves a blank last
            // row.
            if (goods != null && goods.size() == 0) {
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
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(TAG, "getItemCount");
        // footerCount is 1, so the footer is always last, and an empty list still reports one row.
        return goods.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(TAG, "getItemViewType");
        // Every position from goods.size() onward is the footer.
        if (goods != null && goods.size() > 0 && position < goods.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    /**
     * Caches the tappable container and the image view of one goods row.
     */
    class ReviewGoodsViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout reviewContainer;
        private final ImageView reviewImage;

        public ReviewGoodsViewHolder(View itemView) {
            super(itemView);
            reviewContainer = (LinearLayout) itemView.findViewById(R.id.show_review_goods_container);
            reviewImage = (ImageView) itemView.findViewById(R.id.show_review_goods_iv);
        }

        public LinearLayout getReviewContainer() {
            return reviewContainer;
        }

        public ImageView getReviewImage() {
            return reviewImage;
        }
    }

    /**
     * Views from the goods_footerview layout: an indicator row, a retry row and the retry button.
     */
    class ReviewFooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tryAgainContainer;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public ReviewFooterViewHolder(View view) {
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
    }
}
